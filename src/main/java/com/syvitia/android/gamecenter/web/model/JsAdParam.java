package com.syvitia.android.gamecenter.web.model;

/**
 * An ad request from the page's JS (loadAd / showAd): ad type and unit, the game's own ad
 * position, the game and a timeout in seconds.
 */
public class JsAdParam {
    public String adType;
    public String adUnitId;
    public String cpUnitId;
    public String gameId;
    public int timeout;
}
