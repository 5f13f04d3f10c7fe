/*
 * Holds the fields of an ad request event and turns them into a Gson JsonObject:
 * getReportJsonObject adds each field under its snake_case key onto baseParam and returns that
 * same object.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject
import java.util.UUID

data class AdReportAdRequest(
        override var event: String? = "ad_request",
        var adId: String? = null,
        var uuid: UUID? = null,
        var instanceId: Long = 0,
        var adPlacementId: String? = null,
        var adPlatform: Int = 0,
        var adStep: String? = null,
        var adType: Int = 0
) : AdReport() {
    override fun getReportJsonObject(): JsonObject =
        baseParam.apply {
            addNoNullProperty("ad_id", adId)
            addNoNullProperty("uuid", uuid)
            // instanceId, adPlatform and adType are non-null and default to 0, so a 0 here can
            // mean unset.
            addNoNullProperty("instance_id", instanceId)
            addNoNullProperty("ad_placement_id", adPlacementId)
            addNoNullProperty("ad_platform", adPlatform)
            addNoNullProperty("ad_step", adStep)
            addNoNullProperty("ad_type", adType)
        }
}
