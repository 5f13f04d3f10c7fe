package com.syvitia.android.multi.admanager.config;

/**
 * The multi-network ad layer's config. Holds the ad pool config once the config answer sets it
 * (null until then).
 */
public class AdConfigManager {
    private static final AdConfigManager instance = new AdConfigManager();

    private volatile PoolConfig poolConfig;

    public static AdConfigManager getInstance() {
        return instance;
    }

    public PoolConfig getPoolConfig() {
        return poolConfig;
    }

    public void setPoolConfig(PoolConfig poolConfig) {
        this.poolConfig = poolConfig;
    }
}
