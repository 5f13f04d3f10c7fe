package com.pelrivik.android.base.coustom.widget.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView of the in-app browser pages: standard settings for web pages, and a listener for the
 * page title and load progress.
 */
public class BrowserWebView extends WebView {

    public interface WebLoadListener {
        void onReceivedTitle(String title);

        void onProgressChanged(int progress);
    }

    public BrowserWebView(Context context) {
        super(context);
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** JavaScript, DOM storage, zoom and wide viewport on, as the app's pages expect. */
    public void initWebSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    public void initSettings() {
        initWebSettings();
    }

    public void setWebViewOnLoadListener(final WebLoadListener listener) {
        if (listener == null) {
            setWebChromeClient(null);
            return;
        }
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onReceivedTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onProgressChanged(newProgress);
            }
        });
    }
}
