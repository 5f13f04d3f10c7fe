/*
 * Carries the request result for an ad waterfall level, holding only requestTime and status, which
 * buildParams adds after the shared fields from buildBaseParams. Each is sent when zero or more,
 * so unset values appear as 0 and a negative one leaves its key out.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * 广告层级请求状态上报
 *
 */
public class WaterfallRequestResultReport extends BaseAdReport {
    public long requestTime;
    public int status;

    {
        this.eventType = AdReportEnum.WATERFALL_REQUEST_RESULT;
    }

    @Override
    public AdReportEnum getEventType() {
        return eventType;
    }

    @Override
    public JsonObject buildParams() {
        JsonObject params = buildBaseParams();
        putParam(params, "request_time", requestTime);
        putParam(params, "status", status);
        return params;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    
}
