package com.jalvator.ads.optAdApi.bean;

/**
 * A load or show error: the SDK's code, the platform (source) that raised it and a message.
 */
public class OptAdError {
    private final int code;
    private final int platformId;
    private final String msg;

    public OptAdError(int code, int platformId, String msg) {
        this.code = code;
        this.platformId = platformId;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public int getPlatformId() {
        return platformId;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "OptAdError{code=" + code + ", platformId=" + platformId + ", msg='" + msg + "'}";
    }
}
