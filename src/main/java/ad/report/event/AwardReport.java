/*
 * Carries one reward event for an ad instance; the setters fill the fields and buildParams appends
 * them, with the award count, after the shared fields from buildBaseParams. Because putParam drops
 * only negative numbers and null or empty strings, an unset awardNum or adnId is sent as 0 while
 * an unset sceneName is omitted.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * 奖励广告上报
 *
 */
public class AwardReport extends BaseAdReport {
    public int adnId;
    public String sceneName;
    public int adType;
    public long instanceId;
    public int bidType;
    public int awardNum;

    {
        this.eventType = AdReportEnum.AD_AWARD;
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
        // A negative awardNum leaves the key out rather than being sent.
        putParam(params, "award_num", awardNum);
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

    public void setAwardNum(int awardNum) {
        this.awardNum = awardNum;
    }
}
