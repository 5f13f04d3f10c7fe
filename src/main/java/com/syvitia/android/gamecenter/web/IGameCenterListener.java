/*
 * Callbacks the JS bridge uses to hand close, third-party auth and open-page requests back to its
 * host.
 */
package com.syvitia.android.gamecenter.web;

import android.webkit.WebView;

import com.syvitia.android.gamecenter.web.model.WebViewOptions;

public interface IGameCenterListener {

    void onWebviewClose(WebView webView, String closeConfirmCallback);

    void onThirdOAuth(String name, IGameCenterJS iGameCenterJS);

    void onOpenWebview(String url, String jsonProperty, WebViewOptions webviewOptions);
}
