package com.syvitia.libs.base.http;

import android.content.Context;

import com.google.gson.JsonArray;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts statistics bodies as JSON; the answer arrives on OkHttp's thread through the callback.
 */
public class OkHttpUtility {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static void post(Context context, JsonArray body, String url, Callback callback) {
        post(url, body.toString(), callback);
    }

    public static void post(String url, String json, Callback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(callback);
    }

    /** The shared client, for callers that build their own requests. */
    public static OkHttpClient getClient() {
        return client;
    }
}
