/*
 * Carries a banner fill-refresh event holding four identifiers, instanceId, adnId, adType and
 * bidType, which the setters fill and buildParams appends after the shared fields from
 * buildBaseParams. Each is sent when zero or more, so one left unset reaches the payload as 0 and
 * a negative one is omitted.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * banner填充刷新上报
 *
 */
public class BannerFillRefreshReport extends BaseAdReport {
    public int adnId;
    public int adType;
    public long instanceId;
    public int bidType;

    {
        this.eventType = AdReportEnum.BANNER_FILL_REFRESH;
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
