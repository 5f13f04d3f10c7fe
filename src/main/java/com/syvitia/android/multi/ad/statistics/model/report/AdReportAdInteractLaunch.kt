/*
 * Reports an interact_launch event that adds nothing to the baseParam object it gets from
 * AdReport.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
data class AdReportAdInteractLaunch(
    override var event: String? = "interact_launch"
) : AdReport() {

    override fun getReportJsonObject(): JsonObject {
        val jsonObject = baseParam
        return jsonObject
    }
}
