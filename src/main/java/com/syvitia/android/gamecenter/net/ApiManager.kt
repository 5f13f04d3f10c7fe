/*
 * Exposes the offline-data endpoint as an RxJava Observable, using an ApiInterface created once
 * from the shared Retrofit instance on first access.
 */
package com.syvitia.android.gamecenter.net

import com.syvitia.android.gamecenter.net.model.OfflineModel
import com.pelrivik.android.base.net.model.ResponseModel

import io.reactivex.Observable

object ApiManager {
    private val apiInterface = RetrofitManager.getRetrofit().create(ApiInterface::class.java)

    fun getOfflineData(): Observable<ResponseModel<OfflineModel>> {
        return apiInterface.getOfflineData()
    }
}
