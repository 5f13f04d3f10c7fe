/*
 * Lists the kinds of request, consumption, click-rate and impression limits, each carrying a
 * lowercase key from getType, such as "request_retry_limited" for REQUEST_RETRY_LIMITED.
 */
package com.fenrovio.android.multi.admanager.wf;

public enum RequestLimitType {
    REQUEST_RETRY_LIMITED("request_retry_limited"),
    REQUEST_FREQUENCY_LIMITED("request_frequency_limited"),
    CONSUMPTION_RATE_LIMITED("consumption_rate_limited"),

    //点击限制
    CLICKRATE_EXCEED_LIMITED("clickrate_exceed_limited"),

    //展示限制
    IMPRESSION_FREQUENCY_LIMITED("impression_frequency_limited");
    private String type;

    RequestLimitType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
