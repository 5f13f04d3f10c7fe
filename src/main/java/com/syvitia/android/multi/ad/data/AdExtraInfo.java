package com.syvitia.android.multi.ad.data;

/**
 * Where an ad request came from in the ad strategy (country, strategy id and version, request id,
 * local config 1 / server config 0), copied onto its reports.
 */
public class AdExtraInfo {
    private String country;
    private long strategyId = -1L;
    private long strategyVersion = -1L;
    private String requestId;
    private int local = -1;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(long strategyId) {
        this.strategyId = strategyId;
    }

    public long getStrategyVersion() {
        return strategyVersion;
    }

    public void setStrategyVersion(long strategyVersion) {
        this.strategyVersion = strategyVersion;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }
}
