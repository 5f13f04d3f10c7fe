/*
 * Process-wide client for the browser endpoints. It builds on BaseDataManager, creates the
 * ApiInterface proxy from that Retrofit instance, and turns each request object into a JSON body
 * before calling the matching endpoint. A header interceptor can be supplied through the
 * companion, and response parsing uses DefaultJsonResponseBodyConverter.
 */
package com.cylerix.android.browser.net

import android.text.TextUtils
import com.cylerix.android.browser.net.model.BrowserGetHotwordsModel
import com.cylerix.android.browser.net.model.BrowserNavigationsModel
import com.cylerix.android.browser.net.model.BrowserSearchModel
import com.cylerix.android.browser.net.model.DefaultJsonResponseBodyConverter
import com.google.gson.Gson
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.net.BaseDataManager
import com.pelrivik.android.base.net.interceptor.HeaderInterceptor
import com.pelrivik.android.base.net.model.ResponseModel
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter

class DataManager : BaseDataManager(BaseApp.getInstance().getContext(), "https://api.example") {
    private val api: ApiInterface = retrofit.create(ApiInterface::class.java)

    /**
     * The single instance is created lazily on the first getInstance call, through JVM class
     * initialization of this holder.
     */
    private object DataManagerHolder {
        private val instance = DataManager()
        fun getInstance(): DataManager {
            return instance
        }
    }

    override fun getHeaderInterceptor(): HeaderInterceptor {
        // Returns a new plain HeaderInterceptor whenever none was set through setInterceptor.
        return interceptor ?: HeaderInterceptor()
    }

    companion object {
        private var interceptor: HeaderInterceptor? = null

        fun getInstance(): DataManager {
            return DataManagerHolder.getInstance()
        }

        fun setInterceptor(interceptor: HeaderInterceptor?) {
            this.interceptor = interceptor
        }
    }

    // 拉取联想词
     fun fetchHotwords() :Observable<BrowserGetHotwordsModel> {
        return api.postHotwords(toJsonBody(""))
    }
    // 拉取导航网址
     fun fetchNavigations() :Observable<BrowserNavigationsModel> {
        return api.postNavigations(toJsonBody(""))
    }
    // 搜索
    fun search(model: BrowserSearchModel?) :Observable<ResponseModel<Any>>{
        // A null model fails at once, before any request is built.
        model ?: throw NullPointerException()
        return api.postSearch(toJsonBody(model))
    }

    private fun toJsonBody(bodyObj: Any?): RequestBody {
        // A null or empty string becomes "{}", so fetchHotwords and fetchNavigations send an empty
        // JSON object; anything else is serialized by a new Gson.
        val body = if (bodyObj == null || (bodyObj is String && TextUtils.isEmpty(bodyObj)))
            "{}" else Gson()
            .toJson(bodyObj)
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)
    }

    override fun getConverterFactory(gson: Gson?): Converter.Factory? {
        return DefaultJsonResponseBodyConverter.create(gson)
    }
}
