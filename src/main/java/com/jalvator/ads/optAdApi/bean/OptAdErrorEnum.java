/*
 * Pairs each error the SDK raises itself with a fixed numeric code and a short message. The codes
 * are grouped by phase: 1001 to 1003 for init, 2001 to 2005 for loading and 3001 to 3009 for
 * showing, so the code alone tells the phase.
 */
package com.jalvator.ads.optAdApi.bean;

/**
 * Error codes the SDK itself raises (platform errors carry the platform's own code).
 */
public enum OptAdErrorEnum {
    ERROR_INIT_PLATFORM_APPLICATION(1001, "init needs an Application context"),
    ERROR_INIT_PLATFORM_NOT_SUPPORTED(1002, "platform not supported"),
    ERROR_NO_NETWORK(1003, "no network"),
    ERROR_LOAD_NO_CONFIG(2001, "no config for placement"),
    ERROR_LOAD_NO_SDK_INIT(2002, "sdk not initialised"),
    ERROR_LOAD_WF_NO_AD(2003, "waterfall has no ad"),
    ERROR_LOAD_CONTEXT_MUST_ACTIVITY(2004, "context must be an Activity"),
    ERROR_LOAD_TIME_OUT(2005, "load timed out"),
    ERROR_SHOW_ERROR_NO_AD(3001, "no ad to show"),
    ERROR_SHOW_ERROR_IS_NULL(3002, "ad is null"),
    ERROR_SHOW_ERROR_CALL_SHOW_ERROR(3003, "show call failed"),
    ERROR_SHOW_ERROR_BACKGROUND_SHOW(3004, "app is in background"),
    ERROR_SHOW_ERROR_NOT_LOAD(3005, "ad not loaded"),
    ERROR_SHOW_ERROR_NOT_INIT(3006, "sdk not initialised"),
    ERROR_SHOW_ERROR_IS_EXPIRED(3007, "ad expired"),
    ERROR_SHOW_ERROR_NOT_AVAILABLE(3008, "ad not available"),
    ERROR_SHOW_ERROR_TIME_OUT(3009, "show timed out");

    /**
     * Match errors on the code, not the message: 2002 and 3006 both carry "sdk not initialised"
     * and differ only in code.
     */
    private final int code;
    private final String msg;

    OptAdErrorEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
