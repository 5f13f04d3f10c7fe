package app.browser.net

import android.text.TextUtils
import com.cylerix.android.browser.net.model.BrowserGetHotwordsModel
import com.cylerix.android.browser.net.model.BrowserNavigationsModel
import com.cylerix.android.browser.net.model.BrowserSearchModel
import com.google.gson.Gson
import com.pelrivik.android.base.net.model.ResponseModel
import app.base.AppContextHolder
import app.base.net.BaseRepository
import app.base.net.interceptor.ApiInterceptor
import app.browser.net.converter.GsonFactory
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter

class BrowserRepository :
    BaseRepository(AppContextHolder.getInstance().context, "https://webapi.browser.example") {

    companion object {
        private var interceptor: ApiInterceptor? = null
        fun getInstance() = SingletonHolder.repository

        fun setInterceptor(apiInterceptor: ApiInterceptor?) {
            interceptor = apiInterceptor
        }
    }

    /**
     * Kotlin initializes this object on first access, so one repository is built per process when
     * getInstance is first called.
     */
    private object SingletonHolder {
        val repository = BrowserRepository()
    }

    override fun createInterceptor(): ApiInterceptor {
        // Uses the interceptor last given to setInterceptor at the time this is called, otherwise
        // a default ApiInterceptor.
        return interceptor ?: ApiInterceptor()
    }

    override fun createConverterFactory(gson: Gson?): Converter.Factory? = GsonFactory.create(gson)

    /**
     * Property initializers run after the base constructor, so mRetrofit must already be set by
     * then.
     */
    private val api = mRetrofit.create(BrowserApi::class.java)

    fun fetchNavigations(): Observable<BrowserNavigationsModel> {
        return api.getNavigations(toRequestBody(""))
    }

    fun fetchHotwords(): Observable<BrowserGetHotwordsModel> {
        return api.getHotwords(toRequestBody(""))
    }

    fun search(model: BrowserSearchModel?): Observable<ResponseModel<Any>> {
        // The model must be non-null; !! throws NullPointerException otherwise.
        return api.search(toRequestBody(model!!))
    }

    /**
     * Null or an empty string becomes "{}", so every endpoint always receives a JSON object;
     * anything else is serialized by Gson.
     */
    fun toRequestBody(any: Any?): RequestBody {
        val json = if (any == null || (any is String && TextUtils.isEmpty(any))) {
            "{}"
        } else {
            Gson().toJson(any)
        }
        val MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8")
        return RequestBody.create(MEDIA_TYPE, json)
    }
}
