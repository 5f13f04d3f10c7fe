/*
 * Builds the JSON payload for an ad price-comparison event. It starts from the parent report's
 * base parameters and turns each cached ad that carries data info into an entry with its id,
 * instance, platform, eCPM and load-success time. It then adds the event's own uuid, instance,
 * load time, placement and type fields.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvitia.android.multi.admanager.cache.UnlockViewCallback
import java.util.UUID

/**
 * 广告比价事件
 */
data class AdReportAdComparativePrice<T: UnlockViewCallback<*>>(
    override var event: String? = "ad_comparative_price",
    var uuid: UUID? = null,
    var adCacheList: List<T>? = null,
    var instanceId: Long = 0L,
    var loadAdSuccessTime: Long = 0L,
    var adPlacementId: String = "",
    var adType: Int = 0
) : AdReport() {

    override fun getReportJsonObject(): JsonObject {
        val eventParam = getBaseParam()
        // 缓存广告信息列表
        val adInfoList = JsonArray()
        adCacheList?.forEach { cache ->
            val adInfo = JsonObject()
            // Caches without adDataInfo are skipped, so ad_info_list can be shorter than
            // adCacheList.
            val adInfoBean = cache.adDataInfo ?: return@forEach
            adInfo.addProperty("ad_id", adInfoBean.adId)
            adInfo.addProperty("instance_id", adInfoBean.instanceId)
            adInfo.addProperty("ad_platform", adInfoBean.platformId)
            // The bid eCPM takes priority when bidInfo exists; otherwise the ad's own ecpm is
            // used.
            adInfoBean.bidInfo?.let {
                adInfo.addProperty("ad_ecpm", it.ecpm)
            } ?: adInfo.addProperty("ad_ecpm", adInfoBean.ecpm)
            adInfo.addProperty("ad_load_success_time", cache.loadSuccessTime)
            adInfoList.add(adInfo)
        }
        // The uuid is written as its string form, and null when unset.
        eventParam.addNoNullProperty("uuid", uuid?.toString())
        eventParam.addNoNullProperty("instance_id", instanceId)
        eventParam.addNoNullProperty("ad_load_success_time", loadAdSuccessTime)
        eventParam.addNoNullProperty("ad_placement_id", adPlacementId)
        eventParam.addNoNullProperty("ad_info_list", adInfoList)
        eventParam.addNoNullProperty("ad_type", adType)
        return eventParam
    }

}
