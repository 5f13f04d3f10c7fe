package com.syvitia.android.gamecenter.web.model;

/**
 * A purchase request from the page's JS and the result sent back through GC.payCallback.
 */
public class JsPayParam {
    public String productId;
    public Long userId;
    public String gameId;
    public String gameUserId;
    public String gameProductId;
    public String orderId;
    public String event;
    public String data;
}
