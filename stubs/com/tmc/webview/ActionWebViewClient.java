// Stand-in for the VUID SDK's web view (outside library): pages load in place.
package com.tmc.webview;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Stand-in for the VUID SDK web view's page client (an outside library): pages load in place. */
public class ActionWebViewClient extends WebViewClient {
    protected final Activity activity;

    public ActionWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
