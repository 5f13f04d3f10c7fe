/*
 * Sends a batch of events as a JSON POST through one shared OkHttp client. sendPostRequest checks
 * connectivity, builds the body with ADEventHttpBuild (using the channel's app id and key when a
 * channel is given), and enqueues the call, so the outcome reaches the caller's Callback
 * asynchronously. Failures that happen before any call exists are passed to that same callback
 * with a null Call, so callers handle every outcome in one place. getHttpClient creates the client
 * lazily on first use and then reuses it.
 */
package com.syvitia.android.ad.statistics;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.syvitia.android.ad.common.ADLibUtils;
import com.syvitia.android.ad.model.EventChannel;
import com.syvitia.common.DeviceUtil;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ADOkHttpUtility {

    private static final String TAG = "ADOkHttpUtility";

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient httpClient = null;

    private static ExecutorService dispatcherExecutor = null;

    public static void sendPostRequest(Context context, JsonArray events, String url,
                                       EventChannel eventChannel, Callback callback) {
        // A network type of 0 is treated as offline; with a null context the check is skipped and
        // the request is attempted anyway.
        if (context != null && DeviceUtil.getNetworkType(context) == 0) {
            callback.onFailure(null, new IOException("NetWorkError"));
            return;
        }
        String body;
        try {
            // build http body
            ADEventHttpBuild eventHttpBuild;
            if (eventChannel != null) {
                eventHttpBuild = new ADEventHttpBuild(context, eventChannel.app_id, eventChannel.app_key);
            } else {
                eventHttpBuild = new ADEventHttpBuild(context);
            }
            body = eventHttpBuild.buildBody(events);
        } catch (Exception e) {
            Log.e(TAG, "sendPostRequest Exception e : " + e.getMessage());
            // Body build errors are wrapped in an IOException, so the callback gets the same
            // failure type as for a network error.
            callback.onFailure(null, new IOException(e));
            return;
        }
        if (ADLibUtils.isDebug) {
            Log.e(TAG, "send body: " + body);
        }
        // build http request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, body));
        Request request = requestBuilder.build();
        getHttpClient().newCall(request).enqueue(callback);
    }

    public static OkHttpClient getHttpClient() {
        if (ADOkHttpUtility.httpClient == null) {
            synchronized (ADOkHttpUtility.class) {
                if (ADOkHttpUtility.httpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    Dispatcher dispatcher = new Dispatcher();
                    builder.dispatcher(dispatcher);
                    // timeouts: 10s, 25s, 25s
                    builder.connectTimeout(10, TimeUnit.SECONDS);
                    builder.readTimeout(25, TimeUnit.SECONDS);
                    builder.writeTimeout(25, TimeUnit.SECONDS);
                    // When an executor has been set, this dispatcher replaces the default one set
                    // above, so calls run on that executor.
                    if (ADOkHttpUtility.dispatcherExecutor != null) {
                        builder.dispatcher(new Dispatcher(ADOkHttpUtility.dispatcherExecutor));
                    }
                    ADOkHttpUtility.httpClient = builder.build();
                }
            }
        }
        return ADOkHttpUtility.httpClient;
    }
}
