/*
 * Carries a register event with no fields of its own; buildParams returns the shared payload from
 * buildBaseParams unchanged.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * 注册上报
 *
 */
public class RegisterReport extends BaseAdReport {
    {
        this.eventType = AdReportEnum.REGISTER;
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
