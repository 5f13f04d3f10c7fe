/*
 * Carries a session event with a type, session id and duration, added by buildParams after the
 * shared fields from buildBaseParams. A null or empty sessionId is left out, and type and
 * sessionDuration are sent when zero or more, so an unset duration reports as 0.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * 会话上报
 *
 */
public class SessionReport extends BaseAdReport {
    public int type;
    public String sessionId;
    public long sessionDuration;

    {
        this.eventType = AdReportEnum.SESSION;
    }

    @Override
    public AdReportEnum getEventType() {
        return eventType;
    }

    @Override
    public JsonObject buildParams() {
        JsonObject params = buildBaseParams();
        putParam(params, "type", type);
        putParam(params, "session_id", sessionId);
        putParam(params, "session_duration", sessionDuration);
        return params;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionDuration(long sessionDuration) {
        this.sessionDuration = sessionDuration;
    }
}
