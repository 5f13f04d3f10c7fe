/*
 * Builds the JSON report of a server-to-server bid round. The request string, placement and
 * request time go onto AdReport's base parameters, and each entry of bidInfoMap becomes one object
 * in response_array.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import android.util.LongSparseArray
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvitia.android.multi.bid.BidConfig

data class AdReportS2SBid(
        override var event: String? = "",
        var adPlacementId: String? = null,
        var requestString: String = "",
        var bidInfoMap: LongSparseArray<BidConfig>? = null,
        var time: Long = 0)
    : AdReport() {
    override fun getReportJsonObject(): JsonObject {
        val jsonObject = super.getBaseParam()
        addNoNullProperty(jsonObject, "request_string", requestString)
        addNoNullProperty(jsonObject, "ad_placement_id", adPlacementId)
        addNoNullProperty(jsonObject, "request_time", time)
        // The array is built even when bidInfoMap is null or empty, and in that case an empty
        // array is passed on.
        val jsonArray = JsonArray()
        bidInfoMap?.apply {
            // Entries are read by index, so keyAt and valueAt follow ascending key order. For
            // example, keys 7 and 3 give the object with instance_id 3 first.
            for (i in 0 until size()) {
                val jsonObjectParam = JsonObject()
                val bidConfig = valueAt(i)
                jsonObjectParam.addProperty("instance_id", keyAt(i))
                jsonObjectParam.addProperty("", bidConfig.price)
                // These calls use Gson's addProperty directly, so a null value here is written as
                // JSON null instead of being skipped.
                jsonObjectParam.addProperty("currency", bidConfig.currency)
                jsonObjectParam.addProperty("payLoad", bidConfig.payLoad)
                jsonArray.add(jsonObjectParam)
            }
        }
        addNoNullProperty(jsonObject, "response_array", jsonArray)
        return jsonObject
    }
}
