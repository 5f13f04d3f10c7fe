/*
 * Carries the outcome of showing one ad instance, with its identifiers, show time, status and
 * price data; the setters fill the fields and buildParams adds them after the shared fields from
 * buildBaseParams. Its keys are those of the banner show report plus show_time and status. Strings
 * are omitted when null or empty and numbers when negative, so unset int and long fields go out as
 * 0.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * 唤起结果上报
 *
 */
public class ShowResultReport extends BaseAdReport {
    public int adnId;
    public String sceneName;
    public int adType;
    public long instanceId;
    public int bidType;
    public long showTime;
    public int status;
    public double revenue;//此笔交易的价格
    public String currency;// 此笔交易的货币
    public int precision;//价格精度
    public String requestId;

    {
        this.eventType = AdReportEnum.SHOW_RESULT;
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
        // showTime defaults to 0 and is then sent as 0, not omitted.
        putParam(params, "show_time", showTime);
        putParam(params, "status", status);
        // revenue passes putParam's sign test on its long value, so 0.0 and -0.5 are sent while
        // -1.0 is dropped.
        putParam(params, "revenue", revenue);
        putParam(params, "currency", currency);
        putParam(params, "precision", precision);
        // requestId comes from setRequestId; left null it adds no key.
        putParam(params, "request_id", requestId);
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

    public void setStatus(int status) {
        this.status = status;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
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

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
