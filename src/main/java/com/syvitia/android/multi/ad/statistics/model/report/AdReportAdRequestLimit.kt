/*
 * Models one ad_request_limit statistics event as a mutable data class. Callers set the ad
 * identifiers and limit fields, then call getReportJsonObject, which starts from the object
 * returned by getBaseParam and passes each field to addNoNullProperty under its snake_case key.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject

/**
 * 上报广告请求被限制情况
 */
data class AdReportAdRequestLimit(
    override var event: String? ="ad_request_limit",
    // 可为空，ad_id 广告统计标识。
    var adId : String? = null,
    // 必填，instance_id 广告实例hashCode，用于内部统计。
    var instanceId : Long =0,
    // 必填，ad_placement_id 广告位标识。
    var adPlacementId : String ="",
    // 必填，ad_platform 广告平台。
    var adPlatform : Int =0,
    // 必填，ad_type 广告类型。
    var adType : Int =0,
    // 必填，request_limit_type 请求限制类型
    var requestLimitType : String ="",
    // 必填，limit_status 限制状态。
    var limitStatus : Int =0
) :AdReport(){

    override fun getReportJsonObject(): JsonObject  {
        val jsonObject = getBaseParam()

        // adId is the only nullable field here; the other fields keep their defaults of 0 or an
        // empty string when left unset and are passed as those values.
        addNoNullProperty(jsonObject, "ad_id", adId)
        addNoNullProperty(jsonObject, "instance_id", instanceId)
        addNoNullProperty(jsonObject, "ad_placement_id", adPlacementId)
        addNoNullProperty(jsonObject, "ad_platform", adPlatform)
        addNoNullProperty(jsonObject, "ad_type", adType)
        addNoNullProperty(jsonObject, "request_limit_type", requestLimitType)
        addNoNullProperty(jsonObject, "limit_status", limitStatus)

        return jsonObject
    }
}
