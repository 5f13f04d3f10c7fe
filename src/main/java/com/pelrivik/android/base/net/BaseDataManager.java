/*
 * Builds one OkHttpClient and one Retrofit per instance, in the constructor. The client carries
 * the subclass's header interceptor and fixed timeouts. Retrofit adds the subclass's converter and
 * an RxJava 2 call adapter so service methods can return Rx types, and subclasses create their
 * services from the protected retrofit field.
 */
package com.pelrivik.android.base.net;

import android.content.Context;

import com.google.gson.Gson;
import com.pelrivik.android.base.net.interceptor.HeaderInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit for one backend address. Subclasses pick the header interceptor and the
 * converter; both are asked for while this constructor runs.
 */
public abstract class BaseDataManager {
    protected Context context;
    protected Retrofit retrofit;

    /**
     * Both hooks run during this super constructor, before any subclass fields are initialised, so
     * overrides must not depend on them; Retrofit also rejects a baseUrl whose path lacks a
     * trailing slash.
     */
    public BaseDataManager(Context context, String baseUrl) {
        this.context = context;
        // 15 s to connect and 30 s for each read or write.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(getHeaderInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(getConverterFactory(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Default is the Gson converter over the plain Gson built in the constructor.
     */
    protected Converter.Factory getConverterFactory(Gson gson) {
        return GsonConverterFactory.create(gson);
    }

    public HeaderInterceptor getHeaderInterceptor() {
        return new HeaderInterceptor();
    }
}
