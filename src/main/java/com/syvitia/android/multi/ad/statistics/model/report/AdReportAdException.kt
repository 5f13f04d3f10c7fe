package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject
import java.util.UUID

/**
 * 广告中间层异常上报
 * @param adPlatform 广告平台
 * @param adType 广告类型
 * @param placementId 广告的placementId
 * @param uuid 广告的UUID
 * @param instanceId 广告实例ID
 * @param errorCode 错误码
 * @param errorMsg 错误信息
 * @param errorPosition 发生错误的位置
 * @param stack 堆栈信息
 */
data class AdReportAdException(
    override var event: String? = "ad_exception",
    var placementId: String? = null,
    var adPlatform: Int = 0,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var errorCode: Int = 0,
    var errorMsg: String? = null,
    var errorPosition: String? = null,
    var stack: String? = null,
    var adType: Int = 0
    ): AdReport() {
    override fun getReportJsonObject(): JsonObject {
        // apply writes these keys into baseParam itself and returns that same object.
        return baseParam.apply {
            addNoNullProperty("ad_platform", adPlatform)
            // uuid is converted to a string here only when present, so a null uuid stays null
            // and is skipped.
            addNoNullProperty("uuid", uuid?.toString())
            addNoNullProperty("instance_id", instanceId)
            addNoNullProperty("ad_placement_id", placementId)
            addNoNullProperty("error_code", errorCode)
            addNoNullProperty("error_msg", errorMsg)
            addNoNullProperty("error_position", errorPosition)
            addNoNullProperty("stack", stack)
            addNoNullProperty("ad_type", adType)
        }
    }
}
