package com.syvitia.android.gamecenter.net

import android.content.Context

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.syvitia.android.gamecenter.GameCenterEnvironment
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.OkHttpClient

import retrofit2.Retrofit

object RetrofitManager {

    private val retrofit: Retrofit

    private val baseUrl: String

    init {
        // The base URL is chosen once, on first use; a later change of environment does not affect
        // it.
        baseUrl = if (GameCenterEnvironment.getInstance().isTestEnvironment()) "http://10.0.3.156:12322/api/" else "https://api.service.example/api/"
        val builder = OkHttpClient.Builder()
                .a(true)

                .a(GameHeaderInterceptor())

                .a(HttpLogInterceptor())
                .b(10, TimeUnit.SECONDS)
                .d(10, TimeUnit.SECONDS)
                .c(10, TimeUnit.SECONDS)
                .cache(createCache(GameCenterEnvironment.getInstance().context))

        retrofit = Retrofit.Builder()
                .client(builder.build())
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.a())
                .addConverterFactory(ShareResponseBodyConverter(createGson()))
                .build()
    }

    private fun createGson(): Gson {
        val builder = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        return builder.create()
    }

    fun getRetrofit(): Retrofit {
        return retrofit
    }

    private fun createCache(context: Context): Cache {
        // The cache lives in the app cache directory and holds at most 10 * 1024 * 1024 =
        // 10,485,760 bytes.
        return Cache(context.cacheDir, (10 * 1024 * 1024).toLong())
    }

}
