package com.syvitia.android.multi.admanager.config;

/** The ad pool config: pool_test is the A/B group of the ad pool, sent with every ad report. */
public class PoolConfig {
    private int pool_test;

    public int getPoolTest() {
        return pool_test;
    }
}
