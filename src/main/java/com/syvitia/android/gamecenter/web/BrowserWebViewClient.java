package com.syvitia.android.gamecenter.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links in the game center's WebView and hands other links (market, mail, phone) to the
 * apps that open them.
 */
class BrowserWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || WebUtil.isHttpUrl(url)) {
            return false;
        }
        WebUtil.openUrl(view.getContext(), url);
        return true;
    }
}
