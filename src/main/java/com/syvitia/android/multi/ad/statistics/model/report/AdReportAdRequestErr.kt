/*
 * Holds a failed ad request event, which is the request fields plus two error codes and a message,
 * and writes them onto baseParam. When a message is present, the event also gets an error_position
 * from the rule that AdErrMatcherProvider returns for adPlatform.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject
import com.syvitia.android.multi.ad.view.show.AdErrMatcherProvider
import java.util.Locale
import java.util.UUID

data class AdReportAdRequestErr(
        override var event: String? = "ad_request_err",
        var adId: String? = null,
        var uuid: UUID? = null,
        var instanceId: Long = 0,
        var adPlacementId: String? = null,
        var adPlatform: Int = 0,
        var adStep: String? = null,
        var adType: Int = 0,
        var adErrCode: Int = 0,
        var adThirdErrCode: Int = 0,
        var adErrMsg: String? = null
) : AdReport() {
    override fun getReportJsonObject(): JsonObject =
        baseParam.apply {
            addNoNullProperty("ad_id", adId)
            addNoNullProperty("uuid", uuid)
            addNoNullProperty("instance_id", instanceId)
            addNoNullProperty("ad_placement_id", adPlacementId)
            addNoNullProperty("ad_platform", adPlatform)
            addNoNullProperty("ad_step", adStep)
            addNoNullProperty("ad_type", adType)
            // Both error codes default to 0, so an unset code looks the same as a real 0.
            addNoNullProperty("ad_err_code", adErrCode)
            addNoNullProperty("ad_third_err_code", adThirdErrCode)
            addNoNullProperty("ad_err_msg", adErrMsg)
            // Platform rule maps the lowercased error message to a position; empty when no rule or no match
            adErrMsg?.let {
                // Locale.ROOT makes the lowercasing independent of the device language, so rule
                // matching does not change with the user's locale.
                addNoNullProperty("error_position", AdErrMatcherProvider.getRule(adPlatform)?.getRequestErrPosition(it.lowercase(Locale.ROOT)) ?: "")
            }
        }
}
