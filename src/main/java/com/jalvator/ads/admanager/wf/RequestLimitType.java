package com.jalvator.ads.admanager.wf;

/**
 * Kind of limit that held back a request; reported with the request-limit event.
 */
public enum RequestLimitType {
    REQUEST_FREQUENCY_LIMITED(1),
    REQUEST_RETRY_LIMITED(2),
    IMPRESSION_FREQUENCY_LIMITED(3),
    CONSUMPTION_RATE_LIMITED(4);

    private final int value;

    RequestLimitType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
