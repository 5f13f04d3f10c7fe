package com.syvitia.android.gamecenter.net

import com.pelrivik.android.base.net.model.ResponseModel
import com.syvitia.android.gamecenter.net.model.OfflineModel

import io.reactivex.Observable

import retrofit2.http.POST

/**
 * The game center API (base URL in RetrofitManager); requests carry GameHeaderInterceptor's
 * signed headers.
 */
interface ApiInterface {
    /** Where the game center's offline package can be downloaded. */
    @POST("offline")
    fun getOfflineData(): Observable<ResponseModel<OfflineModel>>
}
