/*
 * Click event report: getReportJsonObject takes the shared base JSON and appends the click's ad
 * identifiers, source step, type and click time under snake_case keys.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject
import java.util.UUID

/**
 * As a data class, its equals and hashCode cover only these constructor fields, not inherited ones
 * such as timestamp.
 */
internal data class AdReportAdClick(
        override var event: String? = "ad_click",
        var adId: String? = null,
        var uuid: UUID? = null,//uuid
        var instanceId: Long = 0,//instance Id
        var adPositionId: String? = null,//广告位置id
        var adPlacementId: String? = null,//广告标识
        var adPlatform: Int = 0,//平台
        var adUsingCacheUnitId: String? = null,//缓存广告id
        var adStep: String? = null,//加载步骤
        var adType: Int = 0,
        var adClickTime: Long = 0,//点击时间
) : AdReport() {

    override fun getReportJsonObject(): JsonObject {
        return getBaseParam().apply {
            addNoNullProperty(this, "ad_id", adId)
            // The UUID falls to the string branch, so it is sent as its text form.
            addNoNullProperty(this, "uuid", uuid)
            addNoNullProperty(this, "instance_id", instanceId)
            addNoNullProperty(this, "ad_position_id", adPositionId)
            addNoNullProperty(this, "ad_placement_id", adPlacementId)
            addNoNullProperty(this, "ad_platform", adPlatform)
            addNoNullProperty(this, "ad_using_cache_unit_id", adUsingCacheUnitId)
            addNoNullProperty(this, "ad_step", adStep)
            // Int fields such as adType are always sent, including 0.
            addNoNullProperty(this, "ad_type", adType)
            addNoNullProperty(this, "ad_click_time", adClickTime)
        }
    }

}
