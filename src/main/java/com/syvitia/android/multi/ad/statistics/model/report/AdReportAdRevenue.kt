/*
 * Builds the JSON payload for an ad_revenue event. getReportJsonObject takes the object from
 * getBaseParam and, through addNoNullProperty under snake_case keys, adds the ad's identity,
 * placement, step and type, then the revenue amount with its currency and precision.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject
import java.util.UUID

data class AdReportAdRevenue(
    override var event: String? = "ad_revenue",
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    var adUsingCacheUnitId: String? = null,
    var adStep: String? = null,
    var adType: Int = 0,
    var revenue: Double = 0.0,
    var currency: String? = null,
    var precision: Int = 0
) :
    AdReport() {
    override fun getReportJsonObject(): JsonObject {
        val baseParam = getBaseParam()
        addNoNullProperty(baseParam, "ad_id", adId)
        addNoNullProperty(baseParam, "uuid", uuid)
        addNoNullProperty(baseParam, "instance_id", instanceId)
        addNoNullProperty(baseParam, "ad_placement_id", adPlacementId)
        addNoNullProperty(baseParam, "ad_platform", adPlatform)
        addNoNullProperty(baseParam, "ad_step", adStep)
        addNoNullProperty(baseParam, "ad_type", adType)
        // revenue is passed as a Double, so the default 0.0 still goes to addNoNullProperty, as do
        // a zero precision and a zero ad type.
        addNoNullProperty(baseParam, "revenue", revenue)
        addNoNullProperty(baseParam, "currency", currency)
        addNoNullProperty(baseParam, "precision", precision)
        return baseParam
    }
}
