/*
 * Builds the JSON payload of a "manager_ad_show" report. getReportJsonObject starts from the base
 * parameters supplied by AdReport and adds each ad field under a snake_case key through
 * addNoNullProperty.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject
import java.util.UUID

data class AdReportManagerAdShow(
        override var event: String? = "manager_ad_show",
        var adShow: Int = 0,
        var adPlacementId: String? = null,
        var adPlatform: Int = 0,
        var adPositionId: String? = null,
        var adType: Int = 0,
        var adStep: String? = null,
        var uuid: UUID? = null,
        var adId: String? = null,
        var instanceId: Long = 0,
) : AdReport() {
    override fun getReportJsonObject(): JsonObject {
        val jsonObject = super.getBaseParam()
        // adShow, adPlatform, adType and instanceId are non-null numbers, so their default 0 is
        // passed along like any value that was set.
        addNoNullProperty(jsonObject, "ad_show", adShow)
        addNoNullProperty(jsonObject, "ad_placement_id", adPlacementId)
        addNoNullProperty(jsonObject, "ad_platform", adPlatform)
        addNoNullProperty(jsonObject, "ad_position_id", adPositionId)
        addNoNullProperty(jsonObject, "ad_type", adType)
        addNoNullProperty(jsonObject, "ad_step", adStep)
        // uuid is handed over as a UUID object, not a string, so addNoNullProperty decides how it
        // is written.
        addNoNullProperty(jsonObject, "uuid", uuid)
        addNoNullProperty(jsonObject, "", adId)
        addNoNullProperty(jsonObject, "instance_id", instanceId)
        return jsonObject
    }
}
