/*
 * Models the report sent when an ad is clicked: it holds the ad's identifiers, platform, step,
 * type and request, fill and click times. getReportJsonObject adds these to the fields from
 * AdReport's baseParam. The event name defaults to sdk_ad_click and logLevel defaults to 2.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject

data class AdReportSdkAdClick(
    override var event: String? = "sdk_ad_click",
    var adId: String? = null,
    var adAppId: String? = null,
    var adPositionId: String? = null,
    var adPlacementId: String? = null,
    var adPlatform: String? = null,
    var adUsingCacheUnitId: String? = null,
    var adStep: String? = null,
    var adType: Int = 0,
    var adRequestTime: Long = 0,
    var adFilledTime: Long = 0,
    var adClickTime: Long = 0,
    override var logLevel: Int = 2,
) : AdReport() {
    /**
     * Adds eleven snake_case properties to baseParam and returns it. adType and the three times
     * are non-null and default to 0, so an unset value is passed as 0, not null.
     */
    override fun getReportJsonObject(): JsonObject {
        val jsonObject = baseParam
        jsonObject.addNoNullProperty("ad_id", adId)
        jsonObject.addNoNullProperty("ad_app_id", adAppId)
        jsonObject.addNoNullProperty("ad_position_id", adPositionId)
        jsonObject.addNoNullProperty("ad_placement_id", adPlacementId)
        jsonObject.addNoNullProperty("ad_platform", adPlatform)
        jsonObject.addNoNullProperty("ad_using_cache_unit_id", adUsingCacheUnitId)
        jsonObject.addNoNullProperty("ad_step", adStep)
        jsonObject.addNoNullProperty("ad_type", adType)
        jsonObject.addNoNullProperty("ad_request_time", adRequestTime)
        jsonObject.addNoNullProperty("ad_filled_time", adFilledTime)
        jsonObject.addNoNullProperty("ad_click_time", adClickTime)
        return jsonObject
    }
}
