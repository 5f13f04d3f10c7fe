/*
 * Report for the return from an ad click, built like the click report on the base JSON, with how
 * long the click lasted added as return_for_click_time.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject

internal data class AdReportAdClickReturn(
        override var event: String? = "ad_click_return",
        var adId: String? = null,
        var adAppId: String? = null,
        var adPositionId: String? = null,
        var adPlacementId: String? = null,
        var adPlatform: String? = null,
        var adUsingCacheUnitId: String? = null,//实际使用的广告单元id
        var adStep: String? = null,//这条广告是哪里获取的
        var adType: Int = 0,
        var returnForClickTime: Long = 0,//返回的点击时长
) : AdReport() {

    override fun getReportJsonObject(): JsonObject {
        return getBaseParam().apply {
            addNoNullProperty(this, "ad_id", adId)
            // Gson replaces an existing key, so a non-empty adAppId overrides the base ad_app_id,
            // while a null or empty one keeps the base value.
            addNoNullProperty(this, "ad_app_id", adAppId)
            addNoNullProperty(this, "ad_position_id", adPositionId)
            addNoNullProperty(this, "ad_placement_id", adPlacementId)
            // adPlatform is a String here, so an empty platform is left out.
            addNoNullProperty(this, "ad_platform", adPlatform)
            addNoNullProperty(this, "ad_using_cache_unit_id", adUsingCacheUnitId)
            addNoNullProperty(this, "ad_step", adStep)
            addNoNullProperty(this, "ad_type", adType)
            addNoNullProperty(this, "return_for_click_time", returnForClickTime)
        }
    }

}
