/*
 * Describes a "load_ad_result" statistics event, holding load timing, status and instance data,
 * and builds a Gson JsonObject from it on top of the base parameters that AdReport supplies.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject

import java.util.UUID

data class AdReportLoadAdResult(
    override var event: String? = "load_ad_result",
    var adId: String? = null,
    var uuid: UUID? = null,
    var adPlacementId: String? = null,
    //广告平台
    var adPlatform: Int = 0,
    //预加载缓存单元id
    var adUsingCacheUnitId: String? = null,

    var adStep: String? = null,
    //广告类型
    var adType: Int = 0,
    //加载时长
    var loadTime: Long = 0,
    //预加载渠道状态
    var status: Int = 0,
    //渠道实体id
    var instanceId: Long = 0L,

    var firstLoadedAdDataTime:Long = 0L
) : AdReport() {
    /**
     * Most keys are snake_case forms of the property names. loadTime, instanceId and
     * firstLoadedAdDataTime are Long values that default to 0.
     */
    override fun getReportJsonObject(): JsonObject {
        val json = getBaseParam()
        json.addNoNullProperty("ad_id", adId)
        json.addNoNullProperty("uuid", uuid)
        json.addNoNullProperty("ad_placement_id", adPlacementId)
        json.addNoNullProperty("ad_platform", adPlatform)
        json.addNoNullProperty("ad_step", adStep)
        json.addNoNullProperty("ad_type", adType)
        json.addNoNullProperty("load_time", loadTime)
        json.addNoNullProperty("status", status)
        json.addNoNullProperty("instance_id", instanceId)
        // The key here is "first_loaded_ad_time", not a snake_case form of the property name
        // firstLoadedAdDataTime, so anything that reads the report must use this key.
        json.addNoNullProperty("first_loaded_ad_time", firstLoadedAdDataTime)
        return json
    }
}
