/*
 * Static WebView helpers. configure applies the settings the pages rely on, and addJsInterface
 * registers the bridge object. evaluateJS and evaluateJSWithCallback post page script to the main
 * looper, while the scheme checks and openUrl route links out of the WebView. destroyWebView tears
 * a WebView down. The two runnables hold the WebView and script until their posted run, so scripts
 * reach the page in the order they were posted.
 */
package com.syvitia.android.gamecenter.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.android.gamecenter.GameCenter;
import com.syvitia.common.BuildCfg;

public class WebUtil {
    /**
     * Prefixes compared against the lowercased URL; ftp is counted among the HTTP-style links
     * here.
     */
    private static final String[] HTTP_SCHEMES = {"http://", "https://", "ftp://"};
    /**
     * Non-web schemes handed to other apps: store links, mail and phone.
     */
    private static final String[] MARKET_SCHEMES = {"market://", "mailto:", "tel:"};
    /**
     * Shared main-looper handler; WebView methods must run on the UI thread, so every script
     * evaluation is posted here.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    @SuppressLint("SetJavaScriptEnabled")
    static void configure(WebView webView, boolean useWindowFeature, boolean isDebug) {
        WebSettings webSettings = webView.getSettings();
        // setWebContentsDebuggingEnabled is static, so isDebug switches remote debugging for every
        // WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(isDebug);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Network images stay blocked until something later calls setBlockNetworkImage(false).
        webSettings.setBlockNetworkImage(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 多窗口的问题
        webSettings.setSupportMultipleWindows(useWindowFeature);

        // 设置启动 javascript
        webSettings.setJavaScriptEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Mixed content mode and third-party cookie settings exist only from API 21, hence the
        // guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();
    }

    /**
     * 移除WebView的查询框桥接
     * Removes the searchBoxJavaBridge_ interface from the WebView
     */
    private static boolean removeSearchBoxBridge(WebView webView) {
        boolean hasRemoved = false;
        // Removes the bridge only on API 11 through 16; the return value reports whether the
        // removal ran.
        if (isAtLeastApi11() && !isAtLeastApi17()) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            hasRemoved = true;
        }
        return hasRemoved;
    }

    /**
     * Determine if Android is at API 11 or higher.
     */
    private static boolean isAtLeastApi11() {
        return Build.VERSION.SDK_INT >= 11;
    }

    /**
     * Determine if Android is at API 17 or higher.
     */
    private static boolean isAtLeastApi17() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean isHttpUrl(String url) {
        for (String scheme : HTTP_SCHEMES) {
            if (url.toLowerCase().startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    public static boolean openUrl(Context context, String uriStr) {
        if (context != null && !TextUtils.isEmpty(uriStr)) {
            try {
                Uri uri = Uri.parse(uriStr);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, so it is added only in that case.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                // Any failure, such as no app able to handle the URI, returns false instead of
                // throwing.
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isMarketUrl(String url) {
        for (String scheme : MARKET_SCHEMES) {
            // Same case-insensitive prefix test as isHttpUrl; for example, TEL:123 returns true.
            if (url.toLowerCase().startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    public static void evaluateJS(WebView webView, String js) {
        if (webView == null) {
            return;
        }
        // Always posted, even from the main thread, so the script runs after the current message;
        // a null WebView is ignored.
        MAIN_HANDLER.post(new EvaluateJsRunnable(webView, js));
    }

    private static class EvaluateJsRunnable implements Runnable {
        private final WebView webView;
        private final String js;

        EvaluateJsRunnable(WebView webView, String js) {
            this.webView = webView;
            this.js = js;
        }

        @Override
        public void run() {
            // evaluateJavascript exists from API 19. Before that, or when it throws
            // IllegalStateException, the script goes to loadUrl instead. The result is only logged
            // in debug builds.
            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    webView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (BuildCfg.DEBUG) {
                                Log.d("evaluateJS", "script: " + js + " : " + value);
                            }
                        }
                    });
                } catch (IllegalStateException e) {
                    webView.loadUrl(js);
                }
            } else {
                webView.loadUrl(js);
            }
        }
    }

    public static void evaluateJSWithCallback(WebView webView, String js, JSCallBack callback) {
        if (webView == null) {
            return;
        }
        MAIN_HANDLER.post(new EvaluateJsWithCallbackRunnable(webView, js, callback));
    }

    private static class EvaluateJsWithCallbackRunnable implements Runnable {
        private final WebView webView;
        private final String js;
        private final JSCallBack callback;

        EvaluateJsWithCallbackRunnable(WebView webView, String js, JSCallBack callback) {
            this.webView = webView;
            this.js = js;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // There is no API check here, unlike EvaluateJsRunnable. callback must be
                // non-null: it receives the script's result, or null if evaluateJavascript throws.
                webView.evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d("evaluateJSWithData", "script: " + js + " : " + value);
                        callback.onResult(value);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(null);
            }
        }
    }

    /**
     * Receives the value from evaluateJavascript, delivered on the main thread.
     */
    public interface JSCallBack {
        void onResult(String result);
    }

    static void addJsInterface(WebView webView, Object object, String name) {
        // Below API 17 the object is not registered at all; only the searchBoxJavaBridge_ removal
        // runs.
        if (isAtLeastApi17()) {
            webView.addJavascriptInterface(object, name);
        } else {
            removeSearchBoxBridge(webView);
        }
    }

    static void destroyWebView(WebView webView) {
        if (webView != null) {
            try {
                webView.removeAllViews();
                // The WebView is taken out of its parent before destroy(), which expects it
                // detached. Any error during teardown is printed and swallowed.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.onPause();
                // GameCenter.clearCacheFiles decides whether disk cache files are cleared along
                // with the in-memory cache.
                webView.clearCache(GameCenter.clearCacheFiles);
                webView.destroyDrawingCache();
                webView.clearHistory();
                // Fresh default clients replace the old ones, so the WebView no longer refers to
                // them when it is destroyed.
                webView.setWebViewClient(new WebViewClient());
                webView.setWebChromeClient(new WebChromeClient());
                webView.destroy();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
