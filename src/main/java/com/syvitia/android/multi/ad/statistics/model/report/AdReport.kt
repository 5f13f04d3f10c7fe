/*
 * Base class for ad statistics events that are reported as Gson JSON. A subclass sets its event
 * name and fields, and setExtraInfo copies shared ad context from an AdExtraInfo.
 * getReportJsonObject then builds the payload by starting from getBaseParam and adding the
 * subclass's own keys through addNoNullProperty. That helper leaves out null values and empty
 * strings, so the JSON carries only the fields that were set.
 */
package com.syvitia.android.multi.ad.statistics.model.report

import android.text.TextUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.syvitia.android.multi.ad.data.AdExtraInfo
import com.syvitia.android.multi.admanager.config.AdConfigManager
import com.syvitia.android.ad.IGGAds

abstract class AdReport {

    open var logLevel: Int = 3
    open var event: String? = null

    var country: String? = ""
    open var strategyId: Long = -1L
    open var strategyVersion: Long = -1L
    var requestId: String? = ""
    var isLocal: Int = -1
    /**
     * Taken when the report object is created, not when it is serialized.
     */
    open var timestamp: Long = System.currentTimeMillis()

    abstract fun getReportJsonObject(): JsonObject

    @Suppress("UNCHECKED_CAST")
    fun <T> getDes(): T? {

        return this as? T
    }

    /**
     * Numbers and booleans are always written, so defaults such as strategyId -1 or isLocal -1
     * still appear, while an empty country "" is skipped.
     */
    protected open fun addNoNullProperty(jsonObject: JsonObject, key: String?, value: Any?) {
        value?.run {
            when (this) {
                is String -> {
                    if (TextUtils.isEmpty(this)) {
                        return
                    }
                    jsonObject.addProperty(key, this)
                }
                is Number -> jsonObject.addProperty(key, this)
                is Boolean -> jsonObject.addProperty(key, this)
                is Char -> {
                    if (TextUtils.isEmpty(this.toString())) {
                        return
                    }
                    jsonObject.addProperty(key, this)
                }
                is JsonElement -> jsonObject.add(key, this)
                else -> jsonObject.addProperty(key, this.toString())
            }
        }
    }

    /** addNoNullProperty on the given object, for the subclasses' apply blocks. */
    protected fun JsonObject.addNoNullProperty(key: String?, value: Any?) = addNoNullProperty(this, key, value)

    /** A fresh getBaseParam() each time it is read. */
    protected val baseParam: JsonObject
        @JvmName("baseParamJson") get() = getBaseParam()

    /**
     * 上报信息的基础参数
     */
    open fun getBaseParam(): JsonObject {
        val json = JsonObject().apply {
            // Unlike addNoNullProperty, Gson's addProperty writes a null event or app id as JSON
            // null instead of leaving the key out.
            addProperty("event", event)
            addProperty("timestamp", timestamp)
            addProperty(
                "ad_app_id", IGGAds.getIGGAds().getAdHeadParam()?.getAd_app_id()
            )
            val poolConfig = AdConfigManager.getInstance().poolConfig
            // pool_test is present only when a pool config has been loaded.
            if (poolConfig != null) {
                addProperty("pool_test", poolConfig.getPoolTest())
            }
        }

        addNoNullProperty(json, "country", country)
        addNoNullProperty(json, "strategy_id", strategyId)
        addNoNullProperty(json, "strategy_version", strategyVersion)
        addNoNullProperty(json, "request_id", requestId)
        addNoNullProperty(json, "is_local", isLocal)
        return json
    }

    fun setExtraInfo(extra: AdExtraInfo?) {
        // A null extra leaves the current values untouched.
        if (extra != null) {
            country = extra.country
            strategyId =
                    extra.strategyId
            strategyVersion = extra.strategyVersion
            requestId = extra.requestId
            isLocal = extra.local
        }
    }

}
