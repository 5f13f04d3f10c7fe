package com.syvitia.android.gamecenter.web.model;

/**
 * One ad request in flight and the event sent back to the page through GC.adCallback.
 */
public class JsModel {
    public int adType;
    public String gameId;
    public String cpUnitId;
    public String adUnitId;
    public int unitId;
    public String event;
    public String data;
    public transient boolean isTimeout;

    public JsModel(int adType, String gameId, String cpUnitId, String adUnitId, int unitId) {
        this.adType = adType;
        this.gameId = gameId;
        this.cpUnitId = cpUnitId;
        this.adUnitId = adUnitId;
        this.unitId = unitId;
    }
}
