/*
 * Carries a should-show check for a scene together with a cacheSize, added after the shared fields
 * from buildBaseParams. An empty cache is still reported as cache_size 0, while a null or empty
 * sceneName is omitted.
 */
package ad.report.event;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

/**
 * 是否要展示该广告
 *
 */
public class ShouldShowReport extends BaseAdReport {
    public String sceneName;
    public int cacheSize;

    {
        this.eventType = AdReportEnum.SHOULD_SHOW;
    }

    @Override
    public AdReportEnum getEventType() {
        return eventType;
    }

    @Override
    public JsonObject buildParams() {
        JsonObject params = buildBaseParams();
        putParam(params, "scene_name", sceneName);
        putParam(params, "cache_size", cacheSize);
        return params;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }
}
