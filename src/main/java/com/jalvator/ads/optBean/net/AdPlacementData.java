/*
 * Remote config of one placement, nested in levels. A placement holds rules, and each rule holds
 * matchers, a load setting, groups, an extra-info object and an instanceIds string. Every class is
 * a mutable holder with setters. Nothing here evaluates matchers or chooses between rules.
 */
package com.jalvator.ads.optBean.net;

import com.jalvator.ads.ad.data.GroupData;
import lib.ads.core.stat.extra.AdExtraInfo;
import java.util.List;

/**
 * Remote config of one placement: its ad type and rules.
 */
public class AdPlacementData {

    private String placementId;
    private int adType;
    /**
     * Rules keep the order the setter was given. Nothing here sorts them or removes duplicates.
     */
    private List<AdPlacementRule> rules;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public List<AdPlacementRule> getRules() {
        return rules;
    }

    public void setRules(List<AdPlacementRule> rules) {
        this.rules = rules;
    }

    /** One rule of a placement: when it applies (matchers) and its groups of instances. */
    public static class AdPlacementRule {
        /**
         * AdBidReq.Metadata has ruleId and abtId fields of the same long type.
         */
        private long ruleId;
        private long abtId;
        /**
         * A single String, separate from the groups list. Nothing here parses it or checks it
         * against groups.
         */
        private String instanceIds;
        private List<GroupData> groups;
        private List<AdPlacementMatcher> matchers;
        private AdRuleSetting setting;
        /**
         * Held per rule and may be null if never set.
         */
        private AdExtraInfo adExtraInfo;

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

        public String getInstanceIds() {
            return instanceIds;
        }

        public void setInstanceIds(String instanceIds) {
            this.instanceIds = instanceIds;
        }

        public List<GroupData> getGroups() {
            return groups;
        }

        public void setGroups(List<GroupData> groups) {
            this.groups = groups;
        }

        public List<AdPlacementMatcher> getMatchers() {
            return matchers;
        }

        public void setMatchers(List<AdPlacementMatcher> matchers) {
            this.matchers = matchers;
        }

        public AdRuleSetting getSetting() {
            return setting;
        }

        public void setSetting(AdRuleSetting setting) {
            this.setting = setting;
        }

        public AdExtraInfo getAdExtraInfo() {
            return adExtraInfo;
        }

        public void setAdExtraInfo(AdExtraInfo adExtraInfo) {
            this.adExtraInfo = adExtraInfo;
        }
    }

    /** One condition of a rule, e.g. dimension "network", op "eq" or "in". */
    public static class AdPlacementMatcher {
        private String dimension;
        private String op;
        /**
         * Every matcher has both value, a single operand, and values, a list. Nothing here ties
         * either one to a given op, so either may be null.
         */
        private String value;
        private List<String> values;

        public String getDimension() {
            return dimension;
        }

        public void setDimension(String dimension) {
            this.dimension = dimension;
        }

        public String getOp() {
            return op;
        }

        public void setOp(String op) {
            this.op = op;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public List<String> getValues() {
            return values;
        }

        public void setValues(List<String> values) {
            this.values = values;
        }
    }

    /** Load settings of a rule: strategy mode (ControllerData), cache size and floor preloading. */
    public static class AdRuleSetting {
        private int strategyMode;
        /**
         * Every setting is an int that defaults to 0. A cacheCount or floorPreloadInterval that
         * was never set reads as 0 and cannot be told apart from an explicit 0.
         */
        private int cacheCount;
        private int floorPreload;
        private int floorPreloadInterval;
        private int binaryConfig;

        public int getStrategyMode() {
            return strategyMode;
        }

        public void setStrategyMode(int strategyMode) {
            this.strategyMode = strategyMode;
        }

        public int getCacheCount() {
            return cacheCount;
        }

        public void setCacheCount(int cacheCount) {
            this.cacheCount = cacheCount;
        }

        public int getFloorPreload() {
            return floorPreload;
        }

        public void setFloorPreload(int floorPreload) {
            this.floorPreload = floorPreload;
        }

        public int getFloorPreloadInterval() {
            return floorPreloadInterval;
        }

        public void setFloorPreloadInterval(int floorPreloadInterval) {
            this.floorPreloadInterval = floorPreloadInterval;
        }

        public int getBinaryConfig() {
            return binaryConfig;
        }

        public void setBinaryConfig(int binaryConfig) {
            this.binaryConfig = binaryConfig;
        }
    }
}
