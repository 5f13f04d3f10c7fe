/*
 * Defines the fields and JSON assembly shared by the report events: each subclass sets eventType
 * in an instance initializer, callers may fill rule and placement data via copyFrom, and a
 * subclass's buildParams starts from buildBaseParams and adds its own keys through putParam.
 * putParam drops nulls, empty strings and negative numbers, so the -1 defaults below mean the key
 * is left out.
 */
package ad.report.event;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvator.ads.ad.statistics.model.AdReportEnum;

import lib.ads.core.stat.extra.AdExtraInfo;
import app.ads.config.AdSdkManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 数据上报基类，定义基本内容，供子类拓展
 *
 */
public abstract class BaseAdReport {
    public AdReportEnum eventType;
    /**
     * The -1 defaults on localConfig, ruleId, abtId and placementAdType keep those keys out of the
     * payload until a non-negative value is set.
     */
    public int localConfig = -1;// 本地策略
    public long timestamp;// 发生时间（时间戳）
    public long ruleId = -1;
    public long abtId = -1;
    public String placementTag = "";
    public int placementAdType = -1;

    public void setLocalConfig(int localConfig) {
        this.localConfig = localConfig;
    }

    public int getLocalConfig() {
        return localConfig;
    }

    {
        // Set at construction, so the reported time is when the object was made, not when it is
        // built into JSON or sent.
        timestamp = System.currentTimeMillis();
    }

    public abstract AdReportEnum getEventType();

    /**
     * On null nothing changes; otherwise all five fields are overwritten, including a localConfig
     * set earlier through setLocalConfig.
     */
    public final void copyFrom(AdExtraInfo resource) {
        if (resource != null) {
            this.ruleId = resource.getRuleId();
            this.abtId = resource.getAbtId();
            this.placementAdType = resource.getPlacementAdType();
            this.localConfig = resource.getLocalConfig();
            this.placementTag = resource.getPlacementTag();
        }
    }

    public abstract JsonObject buildParams();

    public JsonObject buildBaseParams() {
        JsonObject params = new JsonObject();
        // event, timestamp and ad_app_id are added directly rather than through putParam, so these
        // keys are always present; Gson writes a null value as a JSON null.
        params.addProperty("event", eventType != null ? eventType.getEventName() : null);
        params.addProperty("timestamp", timestamp);
        params.addProperty("ad_app_id", AdSdkManager.getInstance().getSdkConfig() != null ? AdSdkManager.getInstance().getSdkConfig().getAppId() : null);
        putParam(params, "rule_id", ruleId);// >=0
        putParam(params, "abt_id", abtId);// >=0
        putParam(params, "placement_ad_type", placementAdType);// >=0
        putParam(params, "local_config", localConfig);// >=0
        // A tag like "banner_12" gives placement_id 12; an empty tag or a non-numeric tail gives
        // -1, and the key is dropped.
        putParam(params, "placement_id", parsePlacementId(placementTag));// >=0
        return params;
    }

    /**
     * 解析占位所在Id
     */
    public int parsePlacementId(String placementTag) {
        if (TextUtils.isEmpty(placementTag)) {
            return -1;
        }
        // With no underscore lastIndexOf is -1, so the whole tag is parsed: "42" gives 42.
        String placementId = placementTag.substring(placementTag.lastIndexOf("_") + 1);
        int parsePlacementId = -1;
        try {
            parsePlacementId = Integer.parseInt(placementId);
        } catch (Exception e) {
            parsePlacementId = -1;
        }
        return parsePlacementId;
    }

    /**
     * Adds the key only for a non-null value passing its type check: strings must be non-empty,
     * numbers non-negative, booleans and JsonElements always pass, and other objects are sent as
     * their toString text.
     */
    public void putParam(@NotNull JsonObject params, @NotNull String key, @Nullable Object param) {
        if (param != null) {
            if (param instanceof String) {
                String value = (String) param;
                if (!TextUtils.isEmpty(value)) {
                    params.addProperty(key, value);
                }
            } else if (param instanceof Number) {
                Number value = (Number) param;
                // The sign test uses longValue(), so a double like 0.4 counts as 0 and is kept. A
                // long is judged by its full value.
                if (value.longValue() >= 0) {
                    params.addProperty(key, value);
                }
            } else if (param instanceof Boolean) {
                Boolean value = (Boolean) param;
                params.addProperty(key, value);
            } else if (param instanceof Character) {
                String value = param.toString();
                if (!TextUtils.isEmpty(value)) {
                    params.addProperty(key, (Character) param);
                }
            } else if (param instanceof JsonElement) {
                params.add(key, (JsonElement) param);
            } else {
                params.addProperty(key, param.toString());
            }
        }
    }

}
