/*
 * Carries an SDK initialization event whose only extra field is initializeStatus, added after the
 * shared fields from buildBaseParams. The status is sent when zero or more, including the default
 * 0, and omitted when negative.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * SDK初始化上报
 *
 */
public class InitializeReport extends BaseAdReport {
    public int initializeStatus;

    {
        this.eventType = AdReportEnum.INITIALIZE;
    }

    @Override
    public AdReportEnum getEventType() {
        return eventType;
    }

    @Override
    public JsonObject buildParams() {
        JsonObject params = buildBaseParams();
        putParam(params, "initialize_status", initializeStatus);
        return params;
    }

    public void setInitializeStatus(int initializeStatus) {
        this.initializeStatus = initializeStatus;
    }
}
