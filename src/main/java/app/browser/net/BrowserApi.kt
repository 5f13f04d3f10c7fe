/*
 * Declares the Retrofit endpoints of the browser service, which BrowserRepository turns into an
 * implementation. Each call is a POST with a JSON body and returns an RxJava Observable of the
 * parsed response; the leading slash resolves each path against the host root.
 */
package app.browser.net

import com.cylerix.android.browser.net.model.BrowserGetHotwordsModel
import com.cylerix.android.browser.net.model.BrowserNavigationsModel
import com.pelrivik.android.base.net.model.ResponseModel
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface BrowserApi {

    @POST("/browser/navigations")
    fun getNavigations(@Body requestBody: RequestBody?): Observable<BrowserNavigationsModel>

    @POST("/browser/getHotwords")
    fun getHotwords(@Body requestBody: RequestBody?): Observable<BrowserGetHotwordsModel>

    @POST("/browser/search")
    fun search(@Body requestBody: RequestBody?): Observable<ResponseModel<Any>>
}
