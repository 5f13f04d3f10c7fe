/*
 * Maps each report event constant to its wire name, which is the constant's name in lower case.
 */
package com.jalvator.ads.ad.statistics.model;

/**
 * Ad report events; the event name goes into the "event" field of each report.
 */
public enum AdReportEnum {
    AD_AWARD("ad_award"),
    AD_CLICK("ad_click"),
    BANNER_FILL_REFRESH("banner_fill_refresh"),
    BANNER_SHOW_REFRESH("banner_show_refresh"),
    CUSTOMER_CHANNEL("customer_channel"),
    ENQUIRY_PRICE_RESULT("enquiry_price_result"),
    ENQUIRY_PRICE_WIN("enquiry_price_win"),
    INITIALIZE("initialize"),
    INSTANCE_REQUEST_STATUS("instance_request_status"),
    INTERACT_LAUNCH("interact_launch"),
    PING_BACK("ping_back"),
    REGISTER("register"),
    SESSION("session"),
    SHOULD_SHOW("should_show"),
    SHOW_REQUEST("show_request"),
    SHOW_RESULT("show_result"),
    UPDATE_CONFIG("update_config"),
    UPDATE_VERSION("update_version"),
    WATERFALL_REQUEST_RESULT("waterfall_request_result");

    /**
     * Set once per constant; changing a string changes what reports carry even though the constant
     * name stays the same.
     */
    private final String eventName;

    AdReportEnum(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
