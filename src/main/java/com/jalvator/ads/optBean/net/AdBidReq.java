/*
 * Request body for server-side bidding. Metadata is attached once per request, while bids holds
 * one entry per instance. Metadata's ruleId and abtId have the same long types as the fields of
 * AdPlacementData.AdPlacementRule, and it also carries the placementId next to the device and app
 * fields. Every class here is a plain mutable holder with no checks, and unset numbers read as 0.
 */
package com.jalvator.ads.optBean.net;

import java.util.List;

/**
 * Server-side bid request of one placement rule.
 */
public class AdBidReq {

    /**
     * Null until set. Nothing in this class creates a Metadata by default.
     */
    private Metadata metadata;
    /**
     * Holds one BidData per instance. The list may be null or empty because nothing sets a
     * default.
     */
    private List<BidData> bids;

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public List<BidData> getBids() {
        return bids;
    }

    public void setBids(List<BidData> bids) {
        this.bids = bids;
    }

    /** One instance bidding, with its slot size. */
    public static class BidData {
        /**
         * Kept next to the numeric instanceId. Nothing here checks one against the other.
         */
        private String buyerUid;
        private long instanceId;
        private String placementKey;
        /**
         * width and height belong to each bid, so two entries in one request can carry different
         * sizes. Both stay 0 unless set.
         */
        private int width;
        private int height;

        public String getBuyerUid() {
            return buyerUid;
        }

        public void setBuyerUid(String buyerUid) {
            this.buyerUid = buyerUid;
        }

        public long getInstanceId() {
            return instanceId;
        }

        public void setInstanceId(long instanceId) {
            this.instanceId = instanceId;
        }

        public String getPlacementKey() {
            return placementKey;
        }

        public void setPlacementKey(String placementKey) {
            this.placementKey = placementKey;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /** Device and app data sent with a bid request. */
    public static class Metadata {
        /**
         * test is an int, not a boolean, and is 0 when unset. coppa further down has the same
         * shape.
         */
        private int test;
        private String ifa;
        private String make;
        private String model;
        /**
         * w and h belong to the request metadata, apart from the width and height on each BidData.
         */
        private int w;
        private int h;
        private String appv;
        private String osv;
        /**
         * apiLevel is held as an int while osv is a String, and both are kept side by side.
         */
        private int apiLevel;
        private String bundle;
        private String carrier;
        private String mccmnc;
        private String connectiontype;
        private int coppa;
        /**
         * placementId, ruleId and abtId tie the request to one placement rule. ruleId and abtId
         * have the same long types as the fields of AdPlacementRule.
         */
        private String placementId;
        private long ruleId;
        private long abtId;

        public int getTest() {
            return test;
        }

        public void setTest(int test) {
            this.test = test;
        }

        public String getIfa() {
            return ifa;
        }

        public void setIfa(String ifa) {
            this.ifa = ifa;
        }

        public String getMake() {
            return make;
        }

        public void setMake(String make) {
            this.make = make;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }

        public String getAppv() {
            return appv;
        }

        public void setAppv(String appv) {
            this.appv = appv;
        }

        public String getOsv() {
            return osv;
        }

        public void setOsv(String osv) {
            this.osv = osv;
        }

        public int getApiLevel() {
            return apiLevel;
        }

        public void setApiLevel(int apiLevel) {
            this.apiLevel = apiLevel;
        }

        public String getBundle() {
            return bundle;
        }

        public void setBundle(String bundle) {
            this.bundle = bundle;
        }

        public String getCarrier() {
            return carrier;
        }

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        public String getMccmnc() {
            return mccmnc;
        }

        public void setMccmnc(String mccmnc) {
            this.mccmnc = mccmnc;
        }

        public String getConnectiontype() {
            return connectiontype;
        }

        public void setConnectiontype(String connectiontype) {
            this.connectiontype = connectiontype;
        }

        public int getCoppa() {
            return coppa;
        }

        public void setCoppa(int coppa) {
            this.coppa = coppa;
        }

        public String getPlacementId() {
            return placementId;
        }

        public void setPlacementId(String placementId) {
            this.placementId = placementId;
        }

        public long getRuleId() {
            return ruleId;
        }

        public void setRuleId(long ruleId) {
            this.ruleId = ruleId;
        }

        public long getAbtId() {
            return abtId;
        }

        public void setAbtId(long abtId) {
            this.abtId = abtId;
        }
    }
}
