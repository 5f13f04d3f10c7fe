/*
 * Keeps a local table of texts keyed by language and key. Each text comes from a server map of
 * language to (key → text), or from a bundled JSON asset when the server sends nothing and the
 * table is empty. updateLanguageConfig starts the fetch with UpdateCompleteCallback. That callback
 * starts AdsGarbageHelper and AppCachePathHelper updates once the fetch ends, whether it succeeded
 * or failed. Only success records the update time in KeyValueStore. Rows are written through the
 * single shared MulteLanguageDaoHelper.
 */
package app.ads.interstitial

import android.text.TextUtils
import android.util.ArrayMap
import java.io.ByteArrayOutputStream
import app.base.AppContextHolder
import com.cylerix.android.keepsafe.util.LocalManageUtil
import com.cylerix.android.keepsafe.util.AdsGarbageHelper
import com.cylerix.android.keepsafe.util.AppCachePathHelper
import com.pelrivik.android.base.utils.TimeUtil
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.data.local.helper.MulteLanguageDaoHelper
import com.cylerix.android.keepsafe.data.model.MulteLanguageConfig
import com.pelrivik.android.base.utils.L
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.cylerix.android.keepsafe.data.DataManager

object MultiLanguageConfigHelper {

    //保留泛型类型供解析使用
    private class LanguageConfigType :
        TypeReference<ArrayMap<String, ArrayMap<String, String>>>()

    private var daoHelper: MulteLanguageDaoHelper = MulteLanguageDaoHelper()

    interface Callback {
        fun onComplete()
    }

    /**
     * The lock covers only subscribing. The fetch itself runs later on an io thread, outside the
     * lock.
     */
    @Synchronized
    fun updateLanguageConfig() {
        L.b("MulteLanguageConfigHelper  getSelectLanguage - start()： ${LocalManageUtil.getLanguageCode(AppContextHolder.getInstance().getContext())}")
        KeyValueStore.getInstance().getString("last_update_multe_language_config_time", "")
        try {
            // Exceptions thrown while building the chain are swallowed, so the completion callback
            // is not called in that case.
            loadRemoteConfig(UpdateCompleteCallback())
        } catch (e: Throwable) {
        }

        L.b("MulteLanguageConfigHelper  - start() 开始更新配置 ")
    }

    fun loadRemoteConfig(callback: Callback?) {
        try {
            // No observeOn is applied, so the result handlers and the callback run on the thread
            // that emits, not on the main thread.
            DataManager.getInstance().getMultiLanguageConfig()
                .map { response -> processResponse(response) }
                .subscribeOn(Schedulers.io())
                .subscribe(
                    Consumer { result -> onConfigLoaded(callback, result) },
                    Consumer { throwable -> onConfigFailed(callback, throwable) }
                )
        } catch (e: Throwable) {

        }
    }

    private fun processResponse( response: ArrayMap<String, ArrayMap<String, String>>): Boolean {
        // An empty response with an empty table loads the asset. An empty response when rows
        // already exist is saved as it is and inserts nothing.
        val configData = if (response.size == 0 && getDaoHelper().queryMulteLanguageCount() == 0L) {
            loadLocalConfig()
        } else {
            response
        }
        saveLanguageConfig(configData)
        // Always returns true. An exception thrown while saving reaches onConfigFailed as an error
        // instead.
        return true
    }

    private fun onConfigLoaded(callback: Callback?, result: Boolean?) {
        // The callback runs before the update time is written.
        callback?.onComplete()
        KeyValueStore.getInstance().putStringMmkv(
            "last_update_multe_language_config_time",
            TimeUtil.nowDateTime()
        )
        L.b("MulteLanguageConfigHelper  getMulteLanguageConfig  result :$result")
    }

    private fun onConfigFailed(callback: Callback?, throwable: Throwable) {
        // The asset is used only when the table is empty. Rows that already exist are kept as they
        // are.
        if (getDaoHelper().queryMulteLanguageCount() == 0L) {
            val localConfig = loadLocalConfig()
            saveLanguageConfig(localConfig)
        }
        callback?.onComplete()
        L.b("MulteLanguageConfigHelper  getMulteLanguageConfig  err:${throwable.message}")
    }

    private fun loadLocalConfig(): ArrayMap<String, ArrayMap<String, String>>? {
        try {
            val inputStream =
                AppContextHolder.getInstance().context.assets.open("app_cache_type_language_config.json")
            val stringBuffer = ByteArrayOutputStream()
            // Copies the asset in 4 KB chunks until read returns -1. The use block closes the
            // stream.
            val byteArray = ByteArray(1024 * 4)
            inputStream.use {
                var count = inputStream.read(byteArray)
                while (count != -1) {
                    stringBuffer.write(byteArray, 0, count)
                    count = inputStream.read(byteArray)
                }
            }
            // Parses the text as UTF-8. A missing asset or bad JSON is printed, and the method
            // returns null, which saveLanguageConfig ignores.
            val config: ArrayMap<String, ArrayMap<String, String>>? = JSON.parseObject(
                stringBuffer.toString("UTF-8"),
                LanguageConfigType()
            )
            return config
                .also { L.b("AdsGarbageHelper  getLocalMulteLanguageConfig : $it") }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Existing values are never overwritten. A row is inserted only when the loop's language's
     * value for that key is missing or "unknow". The check uses the loop's language, not the
     * selected language.
     */
    private fun saveLanguageConfig(configData: ArrayMap<String, ArrayMap<String, String>>?) {
        if (configData == null) return
        val selectLanguage: String = LocalManageUtil.getLanguageCode(AppContextHolder.getInstance().getContext())
        for ((language, configs) in configData) {
            for ((key, value) in configs) {
                val sLanguage: String = daoHelper.queryByMulteLanguageKey(language, key)
                if (!isInvalidLanguage(sLanguage)) {
                    continue
                }
                val bean = MulteLanguageConfig()
                bean.setLanguage(language)
                bean.setKey(key)
                bean.setValue(value)
                daoHelper.insertMulteLanguage(bean)
            }
        }
    }

    /**
     * An empty string or exactly "unknow" gives true. Any other text gives false, including
     * "unknown".
     */
    fun isInvalidLanguage(sLanguage: String): Boolean {
        return TextUtils.isEmpty(sLanguage) || sLanguage == "unknow"
    }

    class UpdateCompleteCallback : Callback {
        /**
         * Runs on both success and failure of loadRemoteConfig, so these updates start even when
         * the fetch fails.
         */
        override fun onComplete() {
            AdsGarbageHelper.getInstance().startUpdate()
            AppCachePathHelper.getInstance()
                .startUpdate()
        }
    }

    /**
     * Returns the one instance created when this object is initialised.
     */
    fun getDaoHelper(): MulteLanguageDaoHelper {
        return daoHelper
    }

}
