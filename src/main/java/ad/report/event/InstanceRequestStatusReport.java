/*
 * Carries the request status of one ad instance: its identifiers, the request time and a status
 * code, filled through setters and appended by buildParams after the shared fields from
 * buildBaseParams. Each value is sent when zero or more, so fields never set go out as 0, and a
 * negative value leaves its key out.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * 每个实例的请求状态
 *
 */
public class InstanceRequestStatusReport extends BaseAdReport {
    public int adnId;
    public int adType;
    public long instanceId;
    public int bidType;
    public long requestTime;
    public int status;

    {
        this.eventType = AdReportEnum.INSTANCE_REQUEST_STATUS;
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
        // requestTime is sent as given; nothing here relates it to the base timestamp.
        putParam(params, "request_time", requestTime);
        putParam(params, "status", status);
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

}
