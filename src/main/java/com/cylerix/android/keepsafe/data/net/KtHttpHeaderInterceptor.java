package com.cylerix.android.keepsafe.data.net;

import com.cylerix.android.keepsafe.util.CommonUtils;
import com.pelrivik.android.base.net.interceptor.HeaderInterceptor;

import okhttp3.Request;

/**
 * Adds the app's device and user facts (CommonUtils.buildMetadataJson) as the "metadata" header.
 */
public class KtHttpHeaderInterceptor extends HeaderInterceptor {
    @Override
    protected void addHeaders(Request.Builder builder) {
        super.addHeaders(builder);
        builder.header("metadata", CommonUtils.buildMetadataJson());
    }
}
