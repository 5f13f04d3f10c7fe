package com.jalvator.ads.ad.data;

/**
 * Show cap: at most limit shows per interval seconds; once reached, shows are blocked for blockDuration seconds.
 */
public class ShowFrequencyInterval {

    private int interval;
    private int limit;
    private long blockDuration;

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

    public long getBlockDuration() {
        return blockDuration;
    }

    public void setBlockDuration(long blockDuration) {
        this.blockDuration = blockDuration;
    }
}
