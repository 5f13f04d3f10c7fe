/*
 * Builds the delayed-fill event report, whose event name defaults to ad_delay_show. fromFillReport
 * copies the shared fields of an earlier AdReportAdFilled into this object, including the
 * inherited strategyId and country. getReportJsonObject then writes those fields on top of the
 * base parameters. Call fromFillReport before building the JSON, or the constructor defaults are
 * reported instead.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject
import java.util.UUID

/**
 * 广告延迟填充事件
 */
data class AdReportAdDelayFilled(
    override var event: String? = "ad_delay_show",
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0L,
    var adPositionId: String? = null,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    var adStep: String? = null,
    var adType: Int = 0,
    var adFilledTime: Long = 0L,
    var revenue: Double = 0.0,
    var currency: String? = null,
    var precision: Int = 0
) : AdReport() {

    /**
     * 通过之前广告填充事件构建
     */
    fun fromFillReport(adReport: AdReportAdFilled): AdReportAdDelayFilled {
        // The event name is not copied, so this report keeps its own ad_delay_show value.
        strategyId = adReport.strategyId
        country = adReport.country
        adId = adReport.adId
        uuid = adReport.uuid
        instanceId = adReport.instanceId
        adPositionId = adReport.adPositionId
        adPlacementId = adReport.adPlacementId
        adPlatform = adReport.adPlatform
        adStep = adReport.adStep
        adType = adReport.adType
        adFilledTime = adReport.adFilledTime
        revenue = adReport.revenue
        currency = adReport.currency
        precision = adReport.precision
        // Returns the same receiver after changing it in place, so the call can be chained onto a
        // constructor.
        return this
    }

    override fun getReportJsonObject(): JsonObject {
        val eventParam = getBaseParam()
        eventParam.addNoNullProperty("ad_id", adId)
        eventParam.addNoNullProperty("ad_platform", adPlatform)
        eventParam.addNoNullProperty("uuid", uuid)
        eventParam.addNoNullProperty("instance_id", instanceId)
        eventParam.addNoNullProperty("ad_position_id", adPositionId)
        eventParam.addNoNullProperty("ad_placement_id", adPlacementId)
        eventParam.addNoNullProperty("ad_step", adStep)
        eventParam.addNoNullProperty("ad_type", adType)
        eventParam.addNoNullProperty("ad_filled_time", adFilledTime)
        // Revenue, currency and precision are reported exactly as the fill report gave them, with
        // no conversion.
        eventParam.addNoNullProperty("revenue", revenue)
        eventParam.addNoNullProperty("currency", currency)
        eventParam.addNoNullProperty("precision", precision)
        // country and strategy_id are inherited fields, set by fromFillReport or directly by the
        // caller.
        eventParam.addNoNullProperty("country", country)
        eventParam.addNoNullProperty("strategy_id", strategyId)
        return eventParam
    }

}
