package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject
import java.util.UUID

/**
 * 广告填充事件上报
 * @param adId 广告ID
 * @param adPositionId 广告位ID
 * @param uuid 广告单元标识
 * @param instanceId 广告实例ID
 * @param adPlacementId 广告placementId
 * @param adPlatform 广告平台
 * @param adStep 广告上报进度
 * @param adType 广告类型
 * @param adFilledTime 广告填充时间
 * @param revenue 广告收益
 * @param currency 货币类型
 * @param precision 收益数据精度
 * @param forecastLevel 预估级别
 */
data class AdReportAdFilled(
    override var event: String? = "ad_filled",
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var adPositionId: String? = null,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    var adStep: String? = null,
    var adType: Int = 0,
    var adFilledTime: Long = 0,
    var revenue: Double = 0.0,
    var currency: String? = null,
    var precision: Int = 0,
    var forecastLevel: Int = 0
) : AdReport() {

    override fun getReportJsonObject(): JsonObject {
        // apply adds these keys to baseParam itself and returns that same object.
        return baseParam.apply {
            addNoNullProperty("ad_id", adId)
            // adPlatform, adType, adFilledTime, revenue, precision and forecastLevel are
            // non-nullable, so they always pass a value here, 0 when never set.
            addNoNullProperty("ad_platform", adPlatform)
            // The UUID object is passed as is, unlike ad_exception, which passes uuid.toString().
            addNoNullProperty("uuid", uuid)
            addNoNullProperty("instance_id", instanceId)
            addNoNullProperty("ad_position_id", adPositionId)
            addNoNullProperty("ad_placement_id", adPlacementId)
            addNoNullProperty("ad_step", adStep)
            addNoNullProperty("ad_type", adType)
            addNoNullProperty("ad_filled_time", adFilledTime)
            addNoNullProperty("revenue", revenue)
            addNoNullProperty("currency", currency)
            addNoNullProperty("precision", precision)
            addNoNullProperty("forecast_level", forecastLevel)
        }
    }
}
