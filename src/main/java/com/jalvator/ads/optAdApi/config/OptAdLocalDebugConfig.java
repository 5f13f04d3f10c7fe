package com.jalvator.ads.optAdApi.config;

import java.util.List;

/**
 * Local debug overrides read from a JSON file: debug and log switches, and per-network on/off.
 */
public class OptAdLocalDebugConfig {
    private boolean debug;
    private boolean enableLog;
    private List<ItemConfig> itemConfigs;

    public boolean isDebug() {
        return debug;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public List<ItemConfig> getItemConfigs() {
        return itemConfigs;
    }

    public static class ItemConfig {
        private int adPlatformId;
        private boolean enable;

        public int getAdPlatformId() {
            return adPlatformId;
        }

        public boolean isEnable() {
            return enable;
        }
    }
}
