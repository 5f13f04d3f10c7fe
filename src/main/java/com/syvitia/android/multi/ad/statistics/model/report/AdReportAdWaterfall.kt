/*
 * Builds the waterfall event report: the JSON from getBaseParam plus one waterfall_msg key holding
 * the free-form process message.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject

/**
 * 过程统计上传
 */
data class AdReportAdWaterfall(
    override var event: String? = "waterfall",

    /**
     * 过程信息
     */
    var waterfallMsg: String? = null
) : AdReport() {

    override fun getReportJsonObject(): JsonObject {
        val mReportJson = getBaseParam()

        this.addNoNullProperty(mReportJson, "waterfall_msg", waterfallMsg)

        return mReportJson
    }
}
