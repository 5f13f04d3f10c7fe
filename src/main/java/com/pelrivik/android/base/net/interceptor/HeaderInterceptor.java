package com.pelrivik.android.base.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers each backend request carries. Subclasses add their own in addHeaders.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        addHeaders(builder);
        return chain.proceed(builder.build());
    }

    protected void addHeaders(Request.Builder builder) {
        builder.header("Content-Type", "application/json; charset=utf-8");
    }
}
