/*
 * Placeholder browser provider: both open calls do nothing, with or without a header interceptor.
 */
package com.android.skyunion.component.service;

import android.content.Context;

import com.pelrivik.android.base.net.interceptor.HeaderInterceptor;

public class EmptyBrowserProvider implements IBrowserProvider{

    @Override
    public void openBrowser(Context context) {

    }

    @Override
    public void openBrowserWithInterceptor(Context context, HeaderInterceptor interceptor) {

    }
}
