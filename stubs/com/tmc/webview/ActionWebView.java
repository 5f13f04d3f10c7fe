// Stand-in for the VUID SDK's web view (outside library): a WebView with the registered JS bridges.
package com.tmc.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the VUID SDK's web view (an outside library): a WebView that takes the JS bridges
 * and the page client registered before it is created.
 */
public class ActionWebView extends WebView {
    private static final Map<String, Object> BRIDGES = new LinkedHashMap<>();
    private static ActionWebViewClient webClient;

    public static void registerBridge(String name, Object bridge) {
        BRIDGES.put(name, bridge);
    }

    public static void setWebClient(ActionWebViewClient client) {
        webClient = client;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public ActionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        for (Map.Entry<String, Object> bridge : BRIDGES.entrySet()) {
            addJavascriptInterface(bridge.getValue(), bridge.getKey());
        }
        if (webClient != null) {
            setWebViewClient(webClient);
        }
    }
}
