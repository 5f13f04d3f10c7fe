/*
 * Builds the JSON payload for an ad_request_upgrade event. The caller sets the fields, then
 * getReportJsonObject starts from the object returned by getBaseParam and adds each field under a
 * snake_case key through addNoNullProperty.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject
import java.util.UUID

/**
 * Number fields default to 0 and adPlacementId to an empty string, so any field left unset still
 * reaches addNoNullProperty with these defaults.
 */
data class AdReportAdRequestUpgrade(
    override var event: String? = "ad_request_upgrade",
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var adPlacementId: String = "",
    var adPlatform: Int = 0,
    var adType: Int = 0,
    var upgrade: Int = 0,
    var levelAdId: String? = null,
    var levelInstanceId: Long = 0L,
    var levelAdPlatform: Int = 0
) : AdReport() {
    override fun getReportJsonObject(): JsonObject {
        val baseParam = getBaseParam()
        addNoNullProperty(baseParam, "ad_id", adId)
        // On a null uuid, the safe call gives a null rather than the text "null", so a null is
        // passed here.
        addNoNullProperty(baseParam, "uuid", uuid?.toString())
        addNoNullProperty(baseParam, "instance_id", instanceId)
        addNoNullProperty(baseParam, "ad_placement_id", adPlacementId)
        addNoNullProperty(baseParam, "ad_platform", adPlatform)
        addNoNullProperty(baseParam, "ad_type", adType)

        // The upgrade flag and the level_ fields come after the ad's own fields and describe a
        // second ad id, instance and platform.
        addNoNullProperty(baseParam, "upgrade", upgrade)
        addNoNullProperty(baseParam, "level_ad_id", levelAdId)
        addNoNullProperty(baseParam, "level_instance_id", levelInstanceId)
        addNoNullProperty(baseParam, "level_ad_platform", levelAdPlatform)
        return baseParam
    }
}
