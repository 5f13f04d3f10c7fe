/*
 * Carries a banner impression event with its price data; the setters fill the fields and
 * buildParams adds them after the shared fields from buildBaseParams. The strings sceneName,
 * currency and requestId are sent only when non-null and non-empty, and numbers only when not
 * negative, so unset int fields go out as 0.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * banner曝光上报
 *
 */
public class BannerShowRefreshReport extends BaseAdReport {
    public int adnId;
    public String sceneName;
    public int adType;
    public long instanceId;
    public int bidType;
    public double revenue;//此笔交易的价格
    public String currency;// 此笔交易的货币
    public int precision;//价格精度
    public String requestId;

    {
        this.eventType = AdReportEnum.BANNER_SHOW_REFRESH;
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
        // revenue is a double, so in putParam's sign test a value such as -0.5 truncates to 0 and
        // is still sent, while -1.5 is dropped.
        putParam(params, "revenue", revenue);
        putParam(params, "currency", currency);
        // An unset precision is sent as 0, since only negative numbers are dropped.
        putParam(params, "precision", precision);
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

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }
}
