/*
 * Carries a show request for one ad instance in a scene; the setters fill instanceId, adnId,
 * adType, bidType and sceneName, and buildParams appends them after the shared fields from
 * buildBaseParams. Numbers are sent when zero or more, so unset ones appear as 0, and sceneName is
 * left out when null or empty.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * 广告展示请求上报
 *
 */
public class ShowRequestReport extends BaseAdReport {
    public int adnId;
    public String sceneName;
    public int adType;
    public long instanceId;
    public int bidType;

    {
        this.eventType = AdReportEnum.SHOW_REQUEST;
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
        putParam(params, "scene_name", sceneName);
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

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

}
