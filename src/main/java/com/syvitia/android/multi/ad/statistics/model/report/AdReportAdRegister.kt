/*
 * Reports a register event, adding registerType under the key register_type to baseParam from
 * AdReport.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
data class AdReportAdRegister(
    override var event: String? = "register",
    var registerType: Int = -1
) : AdReport() {
    override fun getReportJsonObject(): JsonObject {
        val jsonObject = baseParam
        addNoNullProperty(
            jsonObject,
            "register_type",
            registerType
        )
        return jsonObject
    }
}
