/*
 * Names the kinds of host app the game center can run in.
 */
package com.syvitia.android.gamecenter.configenum;

public enum AppType {
    /**
     * 商家自己的app
     */
    BUSINESS_APP,
    /**
     * demo 项目
     */
    CP_DEMO,
    IGG_DEMO,
    /**
     * 游戏中心
     */
    GC_APP
}
