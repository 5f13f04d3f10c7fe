/*
 * Builds the ad_show_failed event report: getReportJsonObject takes the JSON from getBaseParam,
 * adds four ad keys to it and returns it.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject

/**
 * 广告展示阶段失败埋点
 */
data class AdReportAdShowFailed(
    override var event: String? = "ad_show_failed",

    /**
     * 广告位ID
     */
    var adPositionId: String? = null,

    /**
     * 三方广告ID
     */
    var adPlacementId: String? = null,

    /**
     * 广告类型
     */
    var adType: Int = 0,

    /**
     * 展示失败原因 0:load过程中引起的销毁 1:load -> show 之间引起的销毁
     */
    var adFailedReason: Int = AD_SHOW_FAILED_BY_LOAD
) : AdReport() {

    override fun getReportJsonObject(): JsonObject {
        val mReportJson = getBaseParam()

        // Keys are snake_case forms of the property names, and the nullable ids are handed to
        // addNoNullProperty as they are.
        this.addNoNullProperty(mReportJson, "ad_position_id", adPositionId)
        this.addNoNullProperty(mReportJson, "ad_placement_id", adPlacementId)
        this.addNoNullProperty(mReportJson, "ad_type", adType)
        // Meant to hold a companion constant: 0 for destruction during load, or 1 for destruction
        // between load and show. The default is 0, and other Int values are not checked.
        this.addNoNullProperty(mReportJson, "ad_failed_reason", adFailedReason)

        return mReportJson
    }

    companion object {
        /**
         * load过程中引起的销毁
         */
        const val AD_SHOW_FAILED_BY_LOAD = 0

        /**
         * load -> show 之间引起的销毁
         */
        const val AD_SHOW_FAILED_BY_DESTROY = 1
    }
}
