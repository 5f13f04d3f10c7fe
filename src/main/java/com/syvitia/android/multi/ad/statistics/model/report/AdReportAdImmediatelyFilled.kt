/*
 * Models an ad-filled report whose event name defaults to ad_immediately_show. It turns its fields
 * into a Gson JsonObject. getReportJsonObject starts from baseParam, inherited from AdReport, and
 * adds each field under a snake_case key through addNoNullProperty.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import androidx.annotation.Keep
import com.google.gson.JsonObject
import java.util.UUID

@Keep
data class AdReportAdImmediatelyFilled(
    override var event: String? = "ad_immediately_show",
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0,//广告出现的唯一id
    var adPositionId: String? = null,//广告源后台广告id
    var adPlacementId: String? = null,//广告位id
    var adPlatform: Int = 0,//广告平台策略id
    var adStep: String? = null,//广告的哪一步策略
    var adType: Int = 0,//广告类型
    var adFilledTime: Long = 0,// 广告填充时间;
    var revenue: Double = 0.0,//广告价值
    var currency: String? = null,//货币单位
    var precision: Int = 0 //广告价值精确度
) : AdReport() {
    /**
     * Every property except event is added. The Int, Long and Double fields cannot be null, so
     * they are passed even when left at their default of 0.
     */
    override fun getReportJsonObject(): JsonObject {
        val jsonObject = baseParam
        addNoNullProperty(jsonObject, "ad_id", adId)
        addNoNullProperty(jsonObject, "ad_platform", adPlatform)
        addNoNullProperty(jsonObject, "uuid", uuid)
        addNoNullProperty(
            jsonObject,
            "instance_id",
            instanceId
        )
        addNoNullProperty(
            jsonObject,
            "ad_position_id",
            adPositionId
        )
        addNoNullProperty(
            jsonObject,
            "ad_placement_id",
            adPlacementId
        )
        addNoNullProperty(jsonObject, "ad_step", adStep)
        addNoNullProperty(jsonObject, "ad_type", adType)
        addNoNullProperty(
            jsonObject,
            "ad_filled_time",
            adFilledTime
        )
        addNoNullProperty(jsonObject, "revenue", revenue)
        addNoNullProperty(jsonObject, "currency", currency)
        addNoNullProperty(jsonObject, "precision", precision)
        return jsonObject
    }
}
