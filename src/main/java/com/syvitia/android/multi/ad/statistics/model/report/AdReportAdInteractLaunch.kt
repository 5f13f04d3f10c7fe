package com.syvitia.android.multi.ad.statistics.model.report

import androidx.annotation.Keep
import com.google.gson.m_2

@Keep
data class AdReportAdInteractLaunch(
    override var event: String? = "interact_launch"
) : AdReport() {

    /**
     * This report adds no fields of its own beyond baseParam.
     */
    override fun getReportJsonObject(): m_2 {
        val jsonObject = baseParam
        return jsonObject
    }
}
