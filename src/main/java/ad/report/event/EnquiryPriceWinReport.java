/*
 * Carries a bidding win event for one ad instance, holding instanceId, adnId, adType and bidType;
 * the setters fill them and buildParams appends them after the shared fields from buildBaseParams.
 * Each is sent when zero or more, so any left unset appears as 0 while a negative value drops its
 * key.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * Bidding询价胜出上报
 *
 */
public class EnquiryPriceWinReport extends BaseAdReport {
    public int adnId;
    public int adType;
    public long instanceId;
    public int bidType;

    {
        this.eventType = AdReportEnum.ENQUIRY_PRICE_WIN;
    }

    @Override
    public AdReportEnum getEventType() {
        return eventType;
    }

    @Override
    public JsonObject buildParams() {
        JsonObject params = buildBaseParams();
        putParam(params, "instance_id", instanceId);
        putParam(params, "adn_id", adnId);
        putParam(params, "ad_type", adType);
        putParam(params, "bid_type", bidType);
        return params;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    public void setAdnId(int adnId) {
        this.adnId = adnId;
    }

}
