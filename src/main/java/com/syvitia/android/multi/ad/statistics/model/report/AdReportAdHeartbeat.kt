/*
 * Heartbeat report whose JSON payload is just the base parameters.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject

/**
 * 心跳上报
 */
data class AdReportAdHeartbeat(
    override var event: String? = "heartbeat"
) : AdReport() {
    override fun getReportJsonObject(): JsonObject {
        // Unlike the other reports, no event-specific fields are added onto baseParam.
        return baseParam
    }
}
