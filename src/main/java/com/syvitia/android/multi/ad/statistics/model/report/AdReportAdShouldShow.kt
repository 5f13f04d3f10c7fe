/*
 * Builds the JSON payload for a "should_show" ad event: the data class holds placement, position,
 * ad type and several size counts, and getReportJsonObject copies each of them onto the object
 * returned by getBaseParam under snake_case keys.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject

data class AdReportAdShouldShow(
        override var event: String? = "should_show",
        var placementId: String? = null,
        var adPositionId: String? = null,
        var adType: Int = 0,
        var cacheSize: Int = 0,
        var singleUseSize: Int = 0,
        var currentUseSize: Int = 0,
        var otherUseSize: Int = 0,
        var loadingSize: Int = 0,
        var intervalTime: Int = Int.MAX_VALUE
) : AdReport() {

    override fun getReportJsonObject(): JsonObject {
        return getBaseParam().apply {
            addNoNullProperty("ad_position_id", adPositionId)
            addNoNullProperty("ad_placement_id", placementId)
            addNoNullProperty("ad_type", adType)
            addNoNullProperty("cache_size", cacheSize)
            addNoNullProperty("single_use_size", singleUseSize)
            addNoNullProperty("current_use_size", currentUseSize)
            addNoNullProperty("other_use_size", otherUseSize)
            addNoNullProperty("loading_size", loadingSize)
            // intervalTime defaults to Int.MAX_VALUE, so a report built without setting it sends
            // 2147483647 here rather than 0.
            addNoNullProperty("interval_time", intervalTime)
        }
    }
}
