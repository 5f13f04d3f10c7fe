/*
 * Two-level holder: tags sits at the top level next to a nested Dimensions object, and every value
 * is set through a plain setter with no checks. The business fields in Dimensions have the same
 * types as those in OptAdSdkConfig, and customs has the same Map<String, String> type as
 * customDimensions there.
 */
package com.jalvator.ads.optBean.net;

import java.util.List;
import java.util.Map;

/**
 * Ad config request: the dimensions the server matches rules on, and the tags of the app.
 */
public class AdConfigReq {

    /**
     * Null until set. Nothing here creates a Dimensions by default.
     */
    private Dimensions dimensions;
    private List<String> tags;

    public Dimensions getDimensions() {
        return dimensions;
    }

    public void setDimensions(Dimensions dimensions) {
        this.dimensions = dimensions;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /** Matching dimensions: custom ones, network, days since install, ad tracking limit and business values. */
    public static class Dimensions {
        private Map<String, String> customs;
        private String network;
        /**
         * An int that is 0 when unset. Read as a day count, an unset value looks the same as an
         * install made today.
         */
        private int installInterval;
        /**
         * An int, not a boolean, and 0 when unset.
         */
        private int lmt;
        private int businessLevel;
        private double businessConsumeAmount;

        public Map<String, String> getCustoms() {
            return customs;
        }

        public void setCustoms(Map<String, String> customs) {
            this.customs = customs;
        }

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public int getInstallInterval() {
            return installInterval;
        }

        public void setInstallInterval(int installInterval) {
            this.installInterval = installInterval;
        }

        public int getLmt() {
            return lmt;
        }

        public void setLmt(int lmt) {
            this.lmt = lmt;
        }

        public int getBusinessLevel() {
            return businessLevel;
        }

        public void setBusinessLevel(int businessLevel) {
            this.businessLevel = businessLevel;
        }

        public double getBusinessConsumeAmount() {
            return businessConsumeAmount;
        }

        public void setBusinessConsumeAmount(double businessConsumeAmount) {
            this.businessConsumeAmount = businessConsumeAmount;
        }
    }
}
