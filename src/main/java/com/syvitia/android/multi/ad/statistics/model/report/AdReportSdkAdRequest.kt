/*
 * Builds the JSON payload for an ad request event. The data class holds the request's identifiers
 * and defaults to event name sdk_ad_request and logLevel 2. Its getReportJsonObject override takes
 * the object from getBaseParam, then hands each field to addNoNullProperty under a snake_case key.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject

/**
 * @Des: ad request
 */
data class AdReportSdkAdRequest(
    override var event: String? = "sdk_ad_request",
    var adId: String? = null,
    var adAppId: String? = null,
    var adPositionId: String? = null,
    var adPlacementId: String? = null,
    var adPlatform: String? = null,
    var adUsingCacheUnitId: String? = null,
    var adStep: String? = null,
    var adType: Int = 0,

    override var logLevel: Int = 2
) : AdReport() {

    override fun getReportJsonObject(): JsonObject {
        val jsonObject = getBaseParam()
        addNoNullProperty(jsonObject, "ad_id", adId)
        addNoNullProperty(jsonObject, "ad_app_id", adAppId)
        addNoNullProperty(jsonObject, "ad_position_id", adPositionId)
        addNoNullProperty(jsonObject, "ad_placement_id", adPlacementId)
        addNoNullProperty(jsonObject, "ad_platform", adPlatform)
        addNoNullProperty(jsonObject, "ad_using_cache_unit_id", adUsingCacheUnitId)
        addNoNullProperty(jsonObject, "ad_step", adStep)
        // adType is a non-null Int, so its value, 0 by default, reaches the helper even when no
        // type was set.
        addNoNullProperty(jsonObject, "ad_type", adType)

        return jsonObject
    }

}
