/*
 * Retrofit declaration of three POST endpoints of the browser backend: navigation links, suggested
 * hot words and search. Each takes an optional raw request body and returns an RxJava Observable
 * of the parsed reply.
 */
package com.cylerix.android.browser.net

import com.cylerix.android.browser.net.model.BrowserGetHotwordsModel
import com.cylerix.android.browser.net.model.BrowserNavigationsModel
import com.pelrivik.android.base.net.model.ResponseModel
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiInterface {
    // 导航
    @POST("/browser/navigations")
    fun postNavigations(@Body body: RequestBody?): Observable<BrowserNavigationsModel>
    // 推荐热词
    @POST("/browser/getHotwords")
    fun postHotwords(@Body body: RequestBody?): Observable<BrowserGetHotwordsModel>
    // 搜索
    @POST("/browser/search")
    fun postSearch(@Body body: RequestBody?): Observable<ResponseModel<Any>>
}
