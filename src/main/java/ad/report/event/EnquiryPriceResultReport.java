/*
 * Carries the result of one bidding price enquiry for an ad instance: its identifiers, request
 * time, status and ecpm, filled through setters and appended by buildParams after the shared
 * fields from buildBaseParams. Numbers are sent only when not negative, so unset fields go out as
 * 0.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * Bidding询价结果上报
 *
 */
public class EnquiryPriceResultReport extends BaseAdReport {
    public int adnId;
    public int adType;
    public long instanceId;
    public int bidType;
    public long requestTime;
    public int status;
    public double ecpm;

    {
        this.eventType = AdReportEnum.ENQUIRY_PRICE_RESULT;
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
        putParam(params, "request_time", requestTime);
        // Only a status of 0 or more is sent; a negative status leaves the key out.
        putParam(params, "status", status);
        // ecpm goes through the same long-based sign test, so the default 0.0 is sent, as is -0.5.
        putParam(params, "ecpm", ecpm);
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

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }
}
