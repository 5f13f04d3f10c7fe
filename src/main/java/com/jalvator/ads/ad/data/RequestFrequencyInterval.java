package com.jalvator.ads.ad.data;

/**
 * Request cap of an instance, ADN or the whole SDK: at most limit loads per interval seconds.
 */
public class RequestFrequencyInterval {

    private int interval;
    private int limit;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
