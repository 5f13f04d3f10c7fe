/*
 * Carries a config update event with no fields of its own, so buildParams returns just the shared
 * payload from buildBaseParams.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * 更新配置上报
 *
 */
public class UpdateConfigReport extends BaseAdReport {
    {
        this.eventType = AdReportEnum.UPDATE_CONFIG;
    }

    @Override
    public AdReportEnum getEventType() {
        return eventType;
    }

    @Override
    public JsonObject buildParams() {
        return buildBaseParams();
    }
}
