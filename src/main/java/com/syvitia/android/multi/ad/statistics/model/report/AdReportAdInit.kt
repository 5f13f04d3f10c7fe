/*
 * Reports the result of initializing an ad platform under the event ad_initialize, adding
 * adPlatform and initializeStatus onto baseParam from AdReport.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
data class AdReportAdInit(
    override var event: String? = "ad_initialize",
    var adPlatform: Int = 0,
    var initializeStatus: Int = 0
) : AdReport() {
    override fun getReportJsonObject(): JsonObject {
        val jsonObject = baseParam
        addNoNullProperty(jsonObject, "ad_platform", adPlatform)
        addNoNullProperty(
            jsonObject,
            "initialize_status",
            initializeStatus
        )
        return jsonObject
    }
}
