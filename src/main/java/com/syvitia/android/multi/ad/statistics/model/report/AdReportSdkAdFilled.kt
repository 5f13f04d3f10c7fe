/*
 * Models the report sent when an ad is filled. It carries the same ad identifiers, platform, step,
 * type, request time and fill time as the click report, and adds the ad's eCPM value in place of a
 * click time. getReportJsonObject adds these to the fields from AdReport's baseParam. The event
 * name defaults to sdk_ad_filled and logLevel defaults to 2.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject

data class AdReportSdkAdFilled(override var event: String? = "sdk_ad_filled",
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
                               var ecpmValue: Double = 0.0,
                               override var logLevel: Int = 2) : AdReport() {
    /**
     * Uses the same keys as AdReportSdkAdClick for the ten shared fields, with ecpm_value in place
     * of ad_click_time. The object returned is the one from baseParam with these properties added.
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
        jsonObject.addNoNullProperty("ecpm_value", ecpmValue)
        return jsonObject
    }
}
