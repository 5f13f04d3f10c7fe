/*
 * Builds the cache_expire_exclude report for a cached ad dropped on expiry: getReportJsonObject
 * adds eight ad keys to the getBaseParam JSON and returns it.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject
import java.util.UUID

/**
 * 缓存过期广告丢弃埋点
 */
data class AdReportCacheExpireExclude(
    override var event: String? = "cache_expire_exclude",

    /**
     * 广告ID
     */
    var adId: String? = null,

    /**
     * 广告实例唯一标识
     */
    var uuid: UUID? = null,

    /**
     * 实例ID
     */
    var instanceId: Long = 0,

    /**
     * 广告位ID
     */
    var adPlacementId: String? = null,

    /**
     * 广告平台
     */
    var adPlatform: Int = 0,

    /**
     * 广告阶段
     */
    var adStep: String? = null,

    /**
     * 广告类型
     */
    var adType: Int = 0,

    /**
     * 错误信息
     */
    var adErrMsg: String? = null
) : AdReport() {

    override fun getReportJsonObject(): JsonObject {
        val mReportJson = getBaseParam()

        this.addNoNullProperty(mReportJson, "ad_id", adId)
        // uuid is passed as a UUID object, not a string, so how it is written depends on how
        // addNoNullProperty handles a UUID.
        this.addNoNullProperty(mReportJson, "uuid", uuid)
        // instanceId, adPlatform and adType are non-null with a default of 0, so they are passed
        // on every call, even when never set.
        this.addNoNullProperty(mReportJson, "instance_id", instanceId)
        this.addNoNullProperty(mReportJson, "ad_placement_id", adPlacementId)
        this.addNoNullProperty(mReportJson, "ad_platform", adPlatform)
        this.addNoNullProperty(mReportJson, "ad_step", adStep)
        this.addNoNullProperty(mReportJson, "ad_type", adType)
        this.addNoNullProperty(mReportJson, "ad_err_msg", adErrMsg)

        return mReportJson
    }
}
