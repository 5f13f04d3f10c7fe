/*
 * Builds one Retrofit instance when the object is first used, so GameCenterEnvironment must
 * already hold a context and its environment flag. Requests pass through a header interceptor and
 * the logger, and use RxJava2 call adapters and a JSON converter built on Gson.
 */
package com.syvitia.android.gamecenter.net

import android.content.Context

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.syvitia.android.gamecenter.GameCenterEnvironment
import com.cylerix.android.browser.net.model.DefaultJsonResponseBodyConverter
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.OkHttpClient

import retrofit2.Retrofit

object RetrofitManager {

    private val retrofit: Retrofit

    private val baseUrl: String

    init {
        baseUrl = GameCenterEnvironment.host(if (GameCenterEnvironment.getInstance().isTestEnvironment()) "http://10.0.3.156:12322/api/" else "https://api.service.example/api/")
        // Interceptors run in the order added, so the logger sees headers added by
        // GameHeaderInterceptor. Connect, read and write each have a 10 second timeout.
        val builder = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)

                .addInterceptor(GameHeaderInterceptor())

                .addInterceptor(HttpLogInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .cache(createCache(GameCenterEnvironment.getInstance().context))

        retrofit = Retrofit.Builder()
                .client(builder.build())
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(DefaultJsonResponseBodyConverter.create(createGson()))
                .build()
    }

    private fun createGson(): Gson {
        // Maps camelCase fields to snake_case JSON keys, e.g. gameName to game_name.
        val builder = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        return builder.create()
    }

    fun getRetrofit(): Retrofit {
        return retrofit
    }

    private fun createCache(context: Context): Cache {
        // 10 * 1024 * 1024 gives a 10,485,760-byte response cache in the app cache directory.
        return Cache(context.cacheDir, (10 * 1024 * 1024).toLong())
    }

}
