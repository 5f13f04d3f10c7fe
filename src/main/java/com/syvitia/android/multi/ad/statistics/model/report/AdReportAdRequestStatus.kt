/*
 * Models one ad_request_status statistics event, which records the outcome and duration of a
 * single ad request, as a mutable data class. Callers fill in the properties, then call
 * getReportJsonObject. It builds on getBaseParam's object and passes ten fields to
 * addNoNullProperty under snake_case keys.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject
import java.util.UUID

/**
 * 上报广告请求状态信息
 */
data class AdReportAdRequestStatus(
    override var event: String? = "ad_request_status",
    //可为空，ad_id	广告统计标识。
    var adId : String? =null,
    //uuid	广告统计标识，用于上报广告加载信息。
    var uuid : UUID? = null,
    //必填，instance_id	广告实例 hashCode，用于内部统计。
    var instanceId : Long = 0,
    //ad_placement_id	广告位标识。
    var adPlacementId : String? = null,
    //必填，ad_platform	广告平台。
    var adPlatform : Int = 0,
    //ad_source	广告源
    var adSource : String? = null,
    //ad_step	广告步骤。
    var adStep : String? = null,
    //必填，ad_type	广告类型。
    var adType : Int = 0,
    //必填，ad_request_time	广告请求时长
    var adRequestTime : Long = 0,
    //必填，request_status	广告请求状态。
    var requestStatus : Int = 0
):AdReport() {

    override fun getReportJsonObject(): JsonObject  {
        val jsonObject = getBaseParam()

        addNoNullProperty(jsonObject, "ad_id", adId)
        // uuid is handed over as a UUID object rather than a String, so its JSON form depends on
        // the addNoNullProperty variant that accepts it.
        addNoNullProperty(jsonObject, "uuid", uuid)
        addNoNullProperty(jsonObject, "instance_id", instanceId)
        addNoNullProperty(jsonObject, "ad_placement_id", adPlacementId)
        addNoNullProperty(jsonObject, "ad_platform", adPlatform)
        addNoNullProperty(jsonObject, "ad_source", adSource)
        addNoNullProperty(jsonObject, "ad_step", adStep)
        addNoNullProperty(jsonObject, "ad_type", adType)
        // adRequestTime carries no unit in this class and is passed as 0 unless the caller sets
        // it.
        addNoNullProperty(jsonObject, "ad_request_time", adRequestTime)
        addNoNullProperty(jsonObject, "request_status", requestStatus)
        return jsonObject
    }

}
