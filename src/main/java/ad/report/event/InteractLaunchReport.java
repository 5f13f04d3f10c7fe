/*
 * Carries an interaction launch event with no fields of its own, so its payload is exactly what
 * buildBaseParams produces.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * 交互启动上报
 *
 */
public class InteractLaunchReport extends BaseAdReport {
    {
        this.eventType = AdReportEnum.INTERACT_LAUNCH;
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
