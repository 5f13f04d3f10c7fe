/*
 * Plain bean for one network's part of the remote config, with one getter and setter per field and
 * no checks. Its request, retry, show-frequency and consumption fields have the same types as
 * those in GlobalConfig. Besides these, it holds the network id, its sdk key and its cpm value
 * weights.
 */
package com.jalvator.ads.ad.data;

import java.util.Map;

/**
 * Remote config of one ad network (ADN).
 */
public class AdnData {

    private int adnId;
    private String sdkKey;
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
    /**
     * Weights stored as doubles under string keys; GlobalConfig has no such field.
     */
    private Map<String, Double> cpmValueWeights;

    public int getAdnId() {
        return adnId;
    }

    public void setAdnId(int adnId) {
        this.adnId = adnId;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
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

    public Map<String, Double> getCpmValueWeights() {
        return cpmValueWeights;
    }

    public void setCpmValueWeights(Map<String, Double> cpmValueWeights) {
        this.cpmValueWeights = cpmValueWeights;
    }
}
