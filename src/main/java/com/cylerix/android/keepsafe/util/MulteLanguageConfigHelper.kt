/*
 * Keeps the local multi-language table filled. It fetches the remote config, falls back to the
 * bundled asset when both the remote result and the database are empty, and inserts only entries
 * the database lacks. startUpdate runs this and, once the fetch ends either way, starts the
 * ad-garbage and app-cache-path updates. The database work runs on the RxJava io scheduler, and
 * the listener is called on both success and error.
 */
package com.cylerix.android.keepsafe.util

import android.text.TextUtils
import android.util.ArrayMap
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.android.skyunion.language.LocalManageUtil
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.data.local.helper.MulteLanguageDaoHelper
import com.cylerix.android.keepsafe.data.model.MulteLanguageConfig
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.TimeUtil
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.InputStream

object MulteLanguageConfigHelper {
    val multeLanguageDaoHelper = MulteLanguageDaoHelper()

    /**
     * 开始更新多语言配置表
     */
    fun startUpdate() {
        // The lock covers only setting up the subscription; the fetch and the database writes run
        // later on another thread.
        synchronized(this) {
            L.log("MulteLanguageConfigHelper  getSelectLanguage - start()： ${LocalManageUtil.getSelectedLanguageModel().uploadLocal}")
            SPHelper.getInstance().getString("last_update_multe_language_config_time", "")
            fetchMulteLanguageConfig(object : OnGetListening {
                override fun onComplete() {
                    AdsGarbageHelper.getInstance().startUpdate()

                    AppCachePathHelper.getInstance().startUpdate()
                }
            })
            L.log("MulteLanguageConfigHelper  - start() 开始更新配置 ")
        }
    }

    /**
     * 获取云端多语言配置表
     */
    fun fetchMulteLanguageConfig(listening: OnGetListening?) {
        val manager = DataManager.getInstance()
        // No observeOn is applied, so the callbacks below run on the thread the chain emits on.
        manager.multiLanguageConfig
                .map { multeLanguageResponse ->

                    var map: ArrayMap<String, ArrayMap<String, String>>? = multeLanguageResponse
                    // A non-empty remote map is saved as is. An empty one, with rows already
                    // stored, saves nothing because the loop has no entries.
                    if (multeLanguageResponse.size == 0 && multeLanguageDaoHelper.queryMulteLanguageCount() == 0L) { // 如果返回为空且数据库为没数据, 则读取本地assets
                        map = getLocalConfig()

                    }
                    saveConfig(map)
                    true
                }
                .subscribeOn(Schedulers.io())
                .subscribe(
                        Consumer<Boolean> { response ->
                            listening?.onComplete()

                            // The timestamp is written only on success, after the listener has
                            // run.
                            SPHelper.getInstance().putStringMmkv("last_update_multe_language_config_time", TimeUtil.nowDate())
                            L.log("MulteLanguageConfigHelper  getMulteLanguageConfig  result :$response")
                        },
                        Consumer<Throwable> { throwable ->
                            if (multeLanguageDaoHelper.queryMulteLanguageCount() == 0L) {
                                val localConfig = getLocalConfig()
                                saveConfig(localConfig)
                            }

                            listening?.onComplete()
                            L.log("MulteLanguageConfigHelper  getMulteLanguageConfig  err:" + throwable.message)
                        }
                )
    }

    /**
     * 保存配置到数据库
     */
    private fun saveToDatabase(map: ArrayMap<String, ArrayMap<String, String>>) {
        // Presence is checked for each map language key. Rows are written under that same
        // language key.
        for ((key, value) in map) {
            val multeLanguages = value
            // 遍历键值对
            val multeLanguageIter = multeLanguages.iterator()
            while (multeLanguageIter.hasNext()) {
                val multeLanguage = multeLanguageIter.next()
                val mulKey = multeLanguage.key
                val mulValue = multeLanguage.value

                // 当前语言没配置或未设置过,则写入数据库
                var s = multeLanguageDaoHelper.queryByMulteLanguageKey(key, mulKey)
                // If the key is missing for this language, this language's value for that
                // key is inserted.
                if (isMissingTranslation(s)) {
                    val multeLanguageConfig = MulteLanguageConfig()
                    multeLanguageConfig.language = key
                    multeLanguageConfig.key = mulKey
                    multeLanguageConfig.value = mulValue
                    // 像数据表插入数据
                    multeLanguageDaoHelper.insertMulteLanguage(multeLanguageConfig)
                }
            }
        }
    }

    /**
     * 保存配置
     */
    private fun saveConfig(map: ArrayMap<String, ArrayMap<String, String>>?) {
        // 配置更新到数据库
        map?.let { saveToDatabase(it) }
    }

    private fun isMissingTranslation(s: String) = (TextUtils.isEmpty(s) || s == "unknow")

    /**
     * 读取本地assets下的配置文件
     */
    private fun getLocalConfig(): ArrayMap<String, ArrayMap<String, String>>? {
        try {
            // The asset is parsed into the same language-to-key-to-value shape as the remote
            // response.
            var inputStream: InputStream = BaseApp.getInstance().context.assets.open("app_cache_type_language_config.json")
            var writer: StringBuffer = StringBuffer()
            val buffer: ByteArray = ByteArray(1024 * 4)
            val bytes = ByteArrayOutputStream()
            inputStream.use { stream ->
                var len = stream.read(buffer)
                while (len != -1) {
                    bytes.write(buffer, 0, len)
                    len = stream.read(buffer)
                }
            }
            // Kotlin's String(ByteArray) decodes as UTF-8. The whole file is first read in 4 KB
            // chunks, and use closes the stream.
            writer.append(String(bytes.toByteArray()))
            val json = writer.toString()
            val typeRef = object : TypeReference<ArrayMap<String, ArrayMap<String, String>>>() {}
            // fastjson needs the anonymous TypeReference to keep the nested ArrayMap generic types
            // at runtime.
            val assetConfig = JSON.parseObject(json, typeRef)
            L.log("AdsGarbageHelper  getLocalMulteLanguageConfig : $assetConfig")
            return assetConfig
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any read or parse error ends here with null, which saveConfig ignores.
        return null
    }

    interface OnGetListening {
        /**
         * Called after success and after error alike, so it signals that the fetch ended, not that
         * it succeeded.
         */
        fun onComplete()
    }
}
