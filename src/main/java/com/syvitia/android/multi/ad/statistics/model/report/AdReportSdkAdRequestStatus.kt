/*
 * Builds the JSON payload for an ad request status event, defaulting to event name
 * sdk_ad_request_status and logLevel 2. getReportJsonObject starts from the object given by
 * getBaseParam. It passes each field to addNoNullProperty under a snake_case key, adding the
 * request time and status after the same request fields.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject

/**
 * @Des: ad request status
 */
data class AdReportSdkAdRequestStatus(
    override var event: String? = "sdk_ad_request_status",
    var adId: String? = null,
    var adAppId: String? = null,
    var adPositionId: String? = null,
    var adSource: String? = null,
    var adPlacementId: String? = null,
    var adPlatform: String? = null,
    var adUsingCacheUnitId: String? = null,
    var adStep: String? = null,
    var adType: Int = 0,
    var adRequestTime: Long = 0L,
    var requestStatus: Int = 0,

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
        addNoNullProperty(jsonObject, "ad_type", adType)
        // adType, adRequestTime and requestStatus are non-null with 0 defaults, so each reaches
        // the helper on every call even when never set.
        addNoNullProperty(jsonObject, "ad_request_time", adRequestTime)
        addNoNullProperty(jsonObject, "request_status", requestStatus)

        return jsonObject
    }

}
