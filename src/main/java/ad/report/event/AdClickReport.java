/*
 * Carries one ad click event: callers fill the fields through the setters, and buildParams adds
 * them after the shared fields from buildBaseParams to make the JSON payload. Unset int and long
 * fields go out as 0, because putParam drops only negative numbers, while a null or empty
 * sceneName is left out.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * 广告点击上报
 *
 */
public class AdClickReport extends BaseAdReport {
    public int adnId;
    public String sceneName;
    public int adType;
    public long instanceId;
    public int bidType;
    public long clickTime;

    {
        // Sets the event type that buildBaseParams reads when it writes the event name;
        // getEventType returns this same field.
        this.eventType = AdReportEnum.AD_CLICK;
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
        putParam(params, "ad_click_time", clickTime);
        putParam(params, "scene_name", sceneName);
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

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }
}
