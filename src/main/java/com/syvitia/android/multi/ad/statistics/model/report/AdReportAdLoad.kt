/*
 * Reports an ad load under the event ad_load, adding placement id, ad type, the is_activity flag
 * and uuid onto baseParam from AdReport.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import androidx.annotation.Keep
import com.google.gson.JsonObject
import java.util.UUID

@Keep
data class AdReportAdLoad(
    override var event: String? = "ad_load",
    var adPlacementId: String? = null,
    var adType: Int = 0,
    var isActivity: Int = 0, //是否有广告activity
    var uuid: UUID? = null
) : AdReport() {
    override fun getReportJsonObject(): JsonObject {
        val jsonObject = baseParam
        addNoNullProperty(
            jsonObject,
            "ad_placement_id",
            adPlacementId
        )
        addNoNullProperty(jsonObject, "ad_type", adType)
        addNoNullProperty(jsonObject, "is_activity", isActivity)
        addNoNullProperty(jsonObject, "uuid", uuid)
        return jsonObject
    }
}
