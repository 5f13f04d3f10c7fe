package com.android.skyunion.component.service;

import android.content.Context;

import com.pelrivik.android.base.net.interceptor.HeaderInterceptor;

/**
 * Browser feature contract. The interceptor variant lets the caller add extra headers to web
 * requests.
 */
public interface IBrowserProvider {

    /**
     * 打开浏览器 不需要请求头
     * @param context context
     */
    void openBrowser(Context context);

    /**
     *
     * 打开浏览器 需要向web 请求头添加 额外添加参数
     * @param context context
     * @param addInterceptor interceptor
     */
    void openBrowserWithInterceptor(Context context, HeaderInterceptor addInterceptor);

}
