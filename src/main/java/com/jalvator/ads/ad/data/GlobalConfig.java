/*
 * Plain bean with one getter and setter per field and no checks. It holds the same request, retry,
 * show-frequency and consumption fields as AdnData, with the same types, plus a list of network
 * ids for test mode. Every field stays null until it is set.
 */
package com.jalvator.ads.ad.data;

import java.util.List;
import java.util.Map;

/**
 * SDK-wide part of the remote ad config; the fallback of the per-ADN and per-instance limits.
 */
public class GlobalConfig {

    /**
     * Ids stored as integers, the same type as AdnData's adnId.
     */
    private List<Integer> testModeAdnId;
    private RequestFrequencyInterval requestFrequencyInterval;
    /**
     * Retry intervals, stored as integer values under string keys.
     */
    private Map<String, Integer> requestRetryInterval;
    /**
     * Show-frequency rules, one ShowFrequencyInterval per string key.
     */
    private Map<String, ShowFrequencyInterval> showFrequencyIntervalMap;
    /**
     * Consumption rules under string keys; each ConsumptionConfig pairs an impression rate with a
     * success threshold.
     */
    private Map<String, ConsumptionConfig> consumptionConfig;

    public List<Integer> getTestModeAdnId() {
        return testModeAdnId;
    }

    public void setTestModeAdnId(List<Integer> testModeAdnId) {
        this.testModeAdnId = testModeAdnId;
    }

    public RequestFrequencyInterval getRequestFrequencyInterval() {
        return requestFrequencyInterval;
    }

    public void setRequestFrequencyInterval(RequestFrequencyInterval requestFrequencyInterval) {
        this.requestFrequencyInterval = requestFrequencyInterval;
    }

    public Map<String, Integer> getRequestRetryInterval() {
        return requestRetryInterval;
    }

    public void setRequestRetryInterval(Map<String, Integer> requestRetryInterval) {
        this.requestRetryInterval = requestRetryInterval;
    }

    public Map<String, ShowFrequencyInterval> getShowFrequencyIntervalMap() {
        return showFrequencyIntervalMap;
    }

    public void setShowFrequencyIntervalMap(Map<String, ShowFrequencyInterval> showFrequencyIntervalMap) {
        this.showFrequencyIntervalMap = showFrequencyIntervalMap;
    }

    public Map<String, ConsumptionConfig> getConsumptionConfig() {
        return consumptionConfig;
    }

    public void setConsumptionConfig(Map<String, ConsumptionConfig> consumptionConfig) {
        this.consumptionConfig = consumptionConfig;
    }
}
