/*
 * Process-wide client for the browser endpoints, built on BaseDataManager with the app context and
 * DataManager.baseUrl. One lazily created instance serves all callers. Each fetch wraps its
 * argument in a JSON body through toRequestBody and returns the BrowserApi Observable
 * unsubscribed, leaving threading to the caller. Headers come from the interceptor kept in the
 * companion, with a default HeaderInterceptor as the fallback.
 */
package app.browser.net

import android.text.TextUtils
import com.cylerix.android.browser.net.model.BrowserGetHotwordsModel
import com.cylerix.android.browser.net.model.BrowserNavigationsModel
import com.cylerix.android.browser.net.model.BrowserSearchModel
import com.google.gson.Gson
import com.pelrivik.android.base.net.model.ResponseModel
import app.base.AppContextHolder
import com.pelrivik.android.base.net.BaseDataManager
import com.pelrivik.android.base.net.interceptor.HeaderInterceptor
import com.cylerix.android.browser.net.model.DefaultJsonResponseBodyConverter
import com.cylerix.android.keepsafe.data.DataManager
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter

class BrowserRepository :
    BaseDataManager(AppContextHolder.getInstance().context, DataManager.baseUrl) {

    companion object {
        /**
         * Shared by every instance and read in getHeaderInterceptor, so it has to be set before
         * that method runs to have any effect.
         */
        private var interceptor: HeaderInterceptor? = null
        /**
         * SingletonHolder is initialized on first access, so the repository and its Retrofit
         * service are created on the first getInstance call, not at class load.
         */
        fun getInstance() = SingletonHolder.repository

        fun setInterceptor(apiInterceptor: HeaderInterceptor?) {
            interceptor = apiInterceptor
        }
    }

    private object SingletonHolder {
        val repository = BrowserRepository()
    }

    override fun getHeaderInterceptor(): HeaderInterceptor {
        // With no interceptor set, a new default one is made on each call.
        return interceptor ?: HeaderInterceptor()
    }

    override fun getConverterFactory(gson: Gson?): Converter.Factory? = DefaultJsonResponseBodyConverter.create(gson)

    /**
     * Property initializers run after the base constructor, so retrofit must already be set by
     * then.
     */
    private val api = retrofit.create(BrowserApi::class.java)

    fun fetchNavigations(): Observable<BrowserNavigationsModel> {
        return api.getNavigations(toRequestBody(""))
    }

    fun fetchHotwords(): Observable<BrowserGetHotwordsModel> {
        return api.getHotwords(toRequestBody(""))
    }

    fun search(model: BrowserSearchModel?): Observable<ResponseModel<Any>> {
        // A null model throws NullPointerException here, before any request is made.
        return api.search(toRequestBody(model!!))
    }

    fun toRequestBody(any: Any?): RequestBody {
        // Null or an empty string becomes the empty object "{}". Anything else goes through Gson,
        // so the string "abc" would be sent as the JSON string literal "\"abc\"" rather than as an
        // object.
        val json = if (any == null || (any is String && TextUtils.isEmpty(any))) {
            "{}"
        } else {
            Gson().toJson(any)
        }
        val MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8")
        return RequestBody.create(MEDIA_TYPE, json)
    }
}
