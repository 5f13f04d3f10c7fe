package com.jalvator.ads.ad.data;

/**
 * Load strategy modes of a placement rule (rule.getSetting().getStrategyMode()).
 */
public class ControllerData {
    public static final int STRATEGY_MODE_WATERFALL = 1;
    public static final int STRATEGY_MODE_MIX = 2;
    public static final int STRATEGY_MODE_MIX_LITE = 3;
}
