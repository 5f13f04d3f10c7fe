/*
 * Builds the JSON payload for an "ad_show_err" event: the data class carries the error message and
 * codes, ad identity, platform and step, and getReportJsonObject adds them to the base parameters.
 * It also derives an error_position field from the message through the matching rule for
 * adPlatform.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import com.google.gson.JsonObject
import com.syvitia.android.multi.ad.view.show.AdErrMatcherProvider
import java.util.Locale
import java.util.UUID

data class AdReportAdShowErr(
        override var event: String? = "ad_show_err",
        var adErrMsg: String? = null,
        var adId: String? = null,
        var uuid: UUID? = null,
        var instanceId: Long = 0,
        var adPlacementId: String? = null,
        var adPlatform: Int = 0,
        var adType: Int = 0,
        var adErrCode: Int = 0,
        var adStep: String? = null,
        var adPositionId: String? = null,
        var adThirdErrCode: Int = 0
) : AdReport() {

    override fun getReportJsonObject(): JsonObject {
        return getBaseParam().apply {
            addNoNullProperty("ad_err_msg", adErrMsg)
            addNoNullProperty("ad_platform", adPlatform)
            addNoNullProperty("ad_type", adType)
            addNoNullProperty("ad_err_code", adErrCode)
            addNoNullProperty("ad_third_err_code", adThirdErrCode)

            // error_position is added only when adErrMsg is non-null.
            adErrMsg?.let {
                // Lowercasing with Locale.ROOT keeps the text given to the rule the same on any
                // device language. An empty string is used when the platform has no rule or the
                // rule returns null.
                val errPosition = AdErrMatcherProvider.getRule(adPlatform)?.getRequestErrPosition(it.lowercase(Locale.ROOT)) ?: ""
                addNoNullProperty("error_position", errPosition)
            }

            addNoNullProperty("ad_id", adId)
            addNoNullProperty("uuid", uuid)
            addNoNullProperty("ad_step", adStep)
            addNoNullProperty("instance_id", instanceId)
            addNoNullProperty("ad_placement_id", adPlacementId)
            addNoNullProperty("ad_position_id", adPositionId)
        }
    }
}
