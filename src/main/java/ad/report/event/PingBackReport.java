/*
 * Carries a ping-back event for one ad instance with its revenue and request id; setters fill the
 * fields and buildParams adds them after the shared fields from buildBaseParams. No bid type,
 * currency or precision is sent. Null or empty strings are omitted, and numbers are sent only when
 * their long value is not negative.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * ping back上报
 *
 */
public class PingBackReport extends BaseAdReport {
    public int adnId;
    public String sceneName;
    public int adType;
    public long instanceId;
    public double revenue;//此笔交易的价格
    public String requestId;

    {
        this.eventType = AdReportEnum.PING_BACK;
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
        putParam(params, "scene_name", sceneName);
        // A revenue of 0.0, the default, is still sent.
        putParam(params, "revenue", revenue);
        putParam(params, "request_id", requestId);
        return params;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAdnId(int adnId) {
        this.adnId = adnId;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
