/*
 * Builds the JSON payload for the "ad_stop_preload" report, describing ads that were ready and ads
 * still loading when preloading stops. The base object from getBaseParam is extended with one
 * array per list and two counts of entries whose platformId is 4. Both lists are serialized the
 * same way, and neither list is modified.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvitia.android.multi.ad.data.AdDataInfo

/**
 * 退出预加载
 **/
data class AdReportStopPreLoadEvent(
    override var event: String? = "ad_stop_preload",
    var availableList: List<AdDataInfo>? = null,
    var loadingList: List<AdDataInfo>? = null,
) : AdReport() {

    /**
     * 构建上传数据对象
     **/
    override fun getReportJsonObject(): JsonObject {
        // Every field below is added to this base object, and the same object is returned.
        val baseParam = this.getBaseParam()
        var availableAdmobCount = 0
        var loadingAdmobCount = 0

        // When the list is null or empty, the loop is skipped and an empty, non-null JsonArray is
        // passed to addNoNullProperty.
        val availableArray = JsonArray()
        if (!availableList.isNullOrEmpty()) {
            availableList?.let {
                for (availableItem in it) {
                    val adObjectCache = JsonObject().apply {
                        this.addProperty("ad_id", availableItem.adId)
                        this.addProperty("instance_id", availableItem.instanceId)
                        this.addProperty("ad_platform", availableItem.platformId)
                        this.addProperty("ad_ecpm", availableItem.ecpm)
                        this.addProperty("ad_placement_id", availableItem.placementId)
                        this.addProperty("ad_type", availableItem.controllerDataAdType)
                    }
                    // A list with platformIds 4, 2, 4 yields three objects here and an
                    // availableAdmobCount of 2.
                    availableArray.add(adObjectCache)
                    // 平台 4：AdMob
                    if (availableItem.platformId == 4) {
                        availableAdmobCount++
                    }
                }
            }
        }
        baseParam.addNoNullProperty("ad_available_list", availableArray)

        val loadingArray = JsonArray()
        if (!loadingList.isNullOrEmpty()) {
            loadingList?.let {
                for (loadingItem in it) {
                    val adObjectLoading = JsonObject().apply {
                        this.addProperty("ad_id", loadingItem.adId)
                        this.addProperty("instance_id", loadingItem.instanceId)
                        this.addProperty("ad_platform", loadingItem.platformId)
                        this.addProperty("ad_ecpm", loadingItem.ecpm)
                        this.addProperty("ad_placement_id", loadingItem.placementId)
                        this.addProperty("ad_type", loadingItem.controllerDataAdType)
                    }
                    loadingArray.add(adObjectLoading)
                    // The loading list is counted by the same platformId 4 rule, kept separate
                    // from the available count.
                    if (loadingItem.platformId == 4) {
                        loadingAdmobCount++
                    }
                }
            }
        }
        // Gson's JsonObject keeps insertion order, so these counts are serialized between the two
        // arrays.
        baseParam.addNoNullProperty("ad_available_admob_count", availableAdmobCount)
        baseParam.addNoNullProperty("ad_loading_admob_count", loadingAdmobCount)
        baseParam.addNoNullProperty("ad_loading_list", loadingArray)

        return baseParam
    }

}
