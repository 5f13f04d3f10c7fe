/*
 * Carries a user channel event with two optional strings, mediaSource and returnValue, which
 * buildParams adds after the shared fields from buildBaseParams. Either one is omitted when null
 * or empty.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * 用户渠道
 *
 */
public class CustomerChannelReport extends BaseAdReport {
    public String mediaSource;
    public String returnValue;

    {
        this.eventType = AdReportEnum.CUSTOMER_CHANNEL;
    }

    @Override
    public AdReportEnum getEventType() {
        return eventType;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
    }

    @Override
    public JsonObject buildParams() {
        JsonObject params = buildBaseParams();
        putParam(params, "media_source", mediaSource);
        // The JSON key is return, not the field name returnValue.
        putParam(params, "return", returnValue);
        return params;
    }
}
