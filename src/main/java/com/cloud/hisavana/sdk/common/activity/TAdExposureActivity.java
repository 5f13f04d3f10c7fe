/*
 * Shows an ad landing page in a WebView and picks the page from the intent extras: an offline
 * creative (an HTML resource fetched in the background, or an index.html already unzipped into the
 * cache), an ad click URL rewritten with tracking data, a URL passed in by a relaunch of this same
 * activity, or the ad-choice URL. Store links are handed to the market app and the activity then
 * finishes. Page JavaScript calls a bridge registered under "login" off the main thread. Each
 * bridge method packs its arguments into a Bundle and posts a Message to uiHandler, which
 * dispatches on the CONTENT_ codes to activity methods on the main thread. The web client, chrome
 * client and bridge share webView, adsDto, backEnabled, pageTitle and the clipboard state, and
 * onCreate registers the bridge and web client before the layout holding wv_webview is inflated.
 */
package com.cloud.hisavana.sdk.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.resource.ResourceCache.ResourceReader;
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.ViewJson;
import com.cloud.hisavana.sdk.logging.AdLogger;
import com.cloud.hisavana.sdk.manager.tracking.AdEventReporter;
import com.cloud.hisavana.sdk.util.file.CacheDirs;
import com.cloud.hisavana.sdk.util.file.UrlHashing;
import com.cloud.hisavana.sdk.util.file.OfflineResponses;
import vuid.core.sdk.api.VuidManager;
import com.cloud.tmc.vuid.callback.JsBridge;
import com.cloud.tmc.vuid.callback.TokenCallback;
import com.cloud.tmc.vuid.util.ClipboardUtil;
import com.cloud.tmc.vuid.util.UiUtil;
import com.cloud.tmc.vuid.util.StatusBarUtil;
import com.tmc.webview.ActionWebView;
import com.tmc.webview.ActionWebViewClient;

import app.config.AppContext;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class TAdExposureActivity extends Activity {
    /**
     * Message codes for uiHandler. Several also serve as Bundle keys through String.valueOf, so
     * OFFLINE_CONTENT_READY stores its HTML under the key "1" and CONTENT_SET_STATUS_BAR stores
     * its color under "5".
     */
    private static final int OFFLINE_CONTENT_READY = 1;
    private static final int CONTENT_VUID_TOKEN_SUCCESS = 2;
    private static final int CONTENT_GO_BACK = 3;
    private static final int CONTENT_COPY = 4;
    private static final int CONTENT_SET_STATUS_BAR = 5;
    private static final int CONTENT_OPEN_NEW_WINDOW = 6;
    private static final int CONTENT_SHARE_BY_SCHEMA = 7;
    private static final int CONTENT_NATIVE_TASK = 8;
    private ProgressBar progressBar;
    private ActionWebView webView;
    /**
     * Read in onPageFinished and reset to false there. While it is false, the progress bar is
     * hidden after every finished page.
     */
    private boolean pageFinished = false;
    /**
     * Starts true and is only ever set to false, by setupNativeHeader when a URL carries
     * isBackPage=false. From then on the back key, the header back button and the JS goBack all
     * finish the activity instead of walking WebView history.
     */
    private boolean backEnabled = true;
    /**
     * Set in initWebView just before loading starts. shouldInterceptRequest subtracts it from the
     * current time to report offline load times.
     */
    private long startTime;
    private AdsDTO adsDto;
    private FrameLayout titleLayout;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Code handed to the clipboard by listenClipboard. The clipboard listener compares the
     * clipboard text against it before running copyScript.
     */
    String copiedCode = "";
    String copyScript = "";
    /**
     * Filled by onReceivedTitle and copied into the header title in onPageFinished. It stays ""
     * until a usable title arrives.
     */
    private String pageTitle = "";

    /**
     * Bound to the main looper, so bridge calls that arrive on a JavaScript thread are turned into
     * main-thread work on the views and the WebView.
     */
    private final ActivityHandler uiHandler = new ActivityHandler(this, Looper.getMainLooper());

    /**
     * Static, and holds the activity only weakly, so messages still queued cannot keep a finished
     * activity alive.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<TAdExposureActivity> activityRef;

        public ActivityHandler(TAdExposureActivity activity, Looper looper) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            TAdExposureActivity activity = activityRef.get();
            // The activity has already been collected, so the message is dropped.
            if (activity == null) return;

            switch (msg.what) {
                case OFFLINE_CONTENT_READY:
                    activity.showOfflineContent(msg);
                    break;
                case CONTENT_VUID_TOKEN_SUCCESS:
                    activity.notifyTokenSuccess();
                    break;
                case CONTENT_GO_BACK:
                    activity.goBackOrFinish();
                    break;
                case CONTENT_COPY:
                    activity.handleCopyCode(msg);
                    break;
                case CONTENT_SET_STATUS_BAR:
                    activity.applyStatusBarColor(msg);
                    break;
                case CONTENT_OPEN_NEW_WINDOW:
                    activity.handleOpenNewWebView(msg);
                    break;
                case CONTENT_SHARE_BY_SCHEMA:
                    activity.shareBySchema(msg);
                    break;
                case CONTENT_NATIVE_TASK:
                    activity.dispatchNativeTask(msg);
                default:
                    break;
            }
        }
    }

    @Nullable
    private String buildClickUrl(DownUpPointBean pointBean, AdsDTO adsDto) {
        String url = adsDto == null ? "" : adsDto.getClickUrl();
        if (adsDto == null || TextUtils.isEmpty(adsDto.getClickUrl())) {
            AdLogger.getInstance().log("ssp_track", "processServerClickUrl --> null == url || null == pointBean");
            return "";
        }

        if (null != pointBean && com.cloud.hisavana.sdk.common.tracking.TrackingManager.shouldProcessUrl(adsDto.getClickUrl())) {
            AdLogger.getInstance().log("ssp_track", "TrackingManager --> processUrl --> pointBean = " + pointBean.toString());
            url = com.cloud.hisavana.sdk.common.tracking.TrackingManager.processUrl(pointBean, adsDto, true)
                    + com.cloud.hisavana.sdk.common.tracking.TrackingManager.getUrlSuffix(adsDto);
        }

        return url;
    }

    /**
     * Reached through CONTENT_VUID_TOKEN_SUCCESS after the token callback succeeds. It calls the
     * page's global tokenSuccess() function, which must exist on the loaded page for anything to
     * happen.
     */
    private void notifyTokenSuccess() {
        AdLogger.getInstance().log("ssp", "javascript:tokenSuccess");
        if (null != webView) {
            webView.loadUrl("javascript:tokenSuccess()");
        }
    }

    /**
     * Type 1 opens the URL in a new instance of this activity, type 2 sends a VIEW intent in a new
     * task, and type 3 goes through UiUtil.openSchemaUrl. Any other type does nothing. Launch
     * failures, such as no app matching the intent, are only logged.
     */
    private void runNativeAction(int nativeDoTaskDumpUrlType, String nativeDoTaskUrl) {
        try {
            if (nativeDoTaskDumpUrlType == 1) {
                startFromVuid(this, nativeDoTaskUrl);
            } else if (nativeDoTaskDumpUrlType == 2) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(nativeDoTaskUrl);
                intent.setData(content_url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (nativeDoTaskDumpUrlType == 3) {
                UiUtil.openSchemaUrl(TAdExposureActivity.this, nativeDoTaskUrl);
            }
        } catch (Exception e) {
            AdLogger.getInstance().log("ssp", Log.getStackTraceString(e));
        }
    }


    /**
     * Runs on the main thread with the result of OfflineHtmlLoader. The base URL is the remote
     * resource URL, so relative links in the HTML resolve against it. A missing HTML string or
     * base URL, or a WebView that has already gone, finishes the activity.
     */
    private void showOfflineContent(Message msg) {
        Bundle msgData = msg.getData();
        if (null == msgData) {
            return;
        }
        String html = msgData.getString(String.valueOf(msg.what));
        String baseUrl = msgData.getString("load_offline_H5_res");
        if (TextUtils.isEmpty(html) || TextUtils.isEmpty(baseUrl)) {
            finish();
            return;
        }
        if (null != webView) {
            webView.loadDataWithBaseURL(baseUrl,
                    html, "text/html; charset=UTF-8", "UTF-8", null);
        } else {
            finish();
        }
    }

    /**
     * Uses the remote res URL first, loaded asynchronously, then the zipRes URL served from the
     * local cache. Without either, or without offline data at all, the activity finishes and no
     * click is reported. The click URL is reported only after a load has been started, so the
     * async HTML may arrive after the report.
     */
    private void loadOfflineAd(DownUpPointBean pointBean) {
        if (null == adsDto) {
            finish();
            return;
        }
        ViewJson viewJsonData = adsDto.getViewJsonData();
        if (null == viewJsonData || null == viewJsonData.getOffline()) {
            finish();
            return;
        } else if (!TextUtils.isEmpty(viewJsonData.getOffline().getRes())) {
            String remoteZipUrl = viewJsonData.getOffline().getRes();
            loadOfflineHtmlAsync(remoteZipUrl);
        } else if (!TextUtils.isEmpty(viewJsonData.getOffline().getZipRes())) {
            String zipUrl = viewJsonData.getOffline().getZipRes();
            Long adCreativeId = adsDto.getAdCreativeId();
            loadLocalZipPage(zipUrl, adCreativeId);
        } else {
            finish();
            return;
        }

        String url = buildClickUrl(pointBean, adsDto);
        AdEventReporter.reportClickUrl(url);
    }

    private void loadLocalZipPage(String zipUrl, Long creativeId) {
        // The path is cache root, then offline_zip, then the hash of the zip URL, then index.html.
        // The file must already exist, because nothing is downloaded or unzipped here, and a
        // missing file finishes the activity.
        String localCacheFile = CacheDirs.getCacheRoot(AppContext.getInstance().getContext())
                + File.separator + "offline_zip" + File.separator
                + UrlHashing.hash(zipUrl) + File.separator + "index.html";

        File indexHtmlFile = new File(localCacheFile);
        if (indexHtmlFile.exists()) {
            webView.loadUrl(Uri.fromFile(indexHtmlFile).toString());
        } else {
            finish();
        }
    }


    /**
     * 开始监听剪切板
     *
     * @param copiedCode 复制的code
     * @param callbackJs 回调函数名
     */
    private void listenClipboard(String copiedCode, String callbackJs) {
        try {

            this.copiedCode = copiedCode;
            this.copyScript = callbackJs;
            // The listener is added before setText, so the clipboard change caused by this very
            // write is what fires it.
            ClipboardUtil.addListener(clipboardListener);
            ClipboardUtil.setText(copiedCode);
        } catch (Exception e) {
            AdLogger.getInstance().log("ssp", Log.getStackTraceString(e));
        }
    }

    /**
     * A one-shot listener. On the first clipboard change it runs the page callback only if the
     * clipboard still holds copiedCode and a callback name was given, then removes itself either
     * way.
     */
    ClipboardManager.OnPrimaryClipChangedListener clipboardListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            try {
                if (!copiedCode.isEmpty() && copiedCode.equals(ClipboardUtil.getText())
                        && null != copyScript && !copyScript.isEmpty()
                        && null != webView) {
                    // 粘贴板出现修改，执行回调函数
                    webView.loadUrl("javascript:" + copyScript + "()");
                }
                // Removed after every change, whether or not the callback ran, so one copyCode
                // call gives at most one callback.
                ClipboardUtil.removeListener(this);
            } catch (Exception e) {
                AdLogger.getInstance().log("ssp", Log.getStackTraceString(e));
            }
        }
    };

    /**
     * Target of the JS goBack bridge call. It uses the same rule as the back key: go back in
     * history if allowed and possible, otherwise close.
     */
    private void goBackOrFinish() {
        if (null != webView && backEnabled && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * The bridge stores the code under "copy_code_code" and the callback name under
     * "copy_code_js". Both are passed on as they are, even when null.
     */
    private void handleCopyCode(Message msg) {
        Bundle msgData = msg.getData();
        if (null == msgData) {
            return;
        }
        String code = msgData.getString("copy_code_code");
        String callback = msgData.getString("copy_code_js");
        try {
            listenClipboard(code, callback);
        } catch (Exception e) {
            AdLogger.getInstance().log("ssp", Log.getStackTraceString(e));
        }
    }


    private void loadOfflineHtmlAsync(String zipUrl) {
        // The HTML is read on the executor's background thread, and the result comes back to
        // showOfflineContent as an OFFLINE_CONTENT_READY message.
        sdk.ads.core.util.thread.TaskExecutor.getInstance().execute(new OfflineHtmlLoader(uiHandler, zipUrl));
    }

    /**
     * Static, and holds the handler only weakly, so a slow read does not keep the activity
     * reachable.
     */
    private static class OfflineHtmlLoader implements Runnable {
        private final WeakReference<Handler> handlerRef;
        private final String url;

        private OfflineHtmlLoader(Handler handler, String url) {
            this.handlerRef = new WeakReference<>(handler);
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // Any failure here, in reading or converting, is only logged. No message is sent
                // and the activity is not finished from this path.
                String response = CacheDirs.readToString(ResourceReader.read(url, true));
                Message message = Message.obtain();
                message.what = OFFLINE_CONTENT_READY;
                Bundle bundle = new Bundle();
                bundle.putString(String.valueOf(OFFLINE_CONTENT_READY), response);
                bundle.putString("load_offline_H5_res", url);
                message.setData(bundle);
                Handler handler = handlerRef.get();
                // The handler is gone, so the fetched HTML is discarded.
                if (handler == null) return;
                handler.sendMessage(message);
            } catch (Exception e) {
                AdLogger.getInstance().log(Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Besides configuring the WebView, this method reads the intent and decides which page to
     * load. It finishes early when there is no intent, or when there is neither an ad nor a
     * relaunch flag.
     */
    private void initWebView() {
        webView = findViewById(R.id.wv_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 percent and reappears for any lower progress value if it
                // was hidden. This also undoes a hide made by setupNativeHeader once the next page
                // starts loading.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title is kept only if it is not empty and is not part of the current URL, so a
                // title that is just the host or path of the page is ignored and the previous
                // title stays.
                if (title != null && !title.isEmpty() && view.getUrl() != null && !view.getUrl().contains(title)) {
                    pageTitle = title;
                }
            }
        });

        if (getIntent() == null) {
            finish();
            return;
        }
        Serializable serializableData = getIntent().getSerializableExtra("tag_ad_bean");

        // An extra of any other type is treated the same as a missing ad.
        if (serializableData instanceof AdsDTO) {
            adsDto = (AdsDTO) serializableData;
        } else {
            adsDto = null;
        }

        boolean isAdClick = getIntent().getBooleanExtra("isAdClick", false);
        boolean isLoadFromVuid = getIntent().getBooleanExtra("is_from_vuid", false);
        // A relaunch from startFromVuid carries no ad, so it is the one case allowed to continue
        // with adsDto null.
        if (null == adsDto && !isLoadFromVuid) {
            finish();
            return;
        }
        startTime = System.currentTimeMillis();
        DownUpPointBean pointBean =
                (DownUpPointBean) getIntent().getSerializableExtra("pointBean");
        // For offline ads, a store click URL leaves at once. Otherwise the header flags are read
        // from the click URL before the offline page is loaded.
        if (null != adsDto && adsDto.isOfflineAd()) {
            String url = adsDto.getClickUrl();
            if (handleMarketLink(url)) return;
            setupNativeHeader(url);
            loadOfflineAd(pointBean);
        } else {
            // The click is reported before the branch, so it is sent whether the page then loads
            // the click URL or the ad-choice URL.
            String url = buildClickUrl(pointBean, adsDto);
            AdEventReporter.reportClickUrl(url);
            if (isAdClick) {
                String urlClick = adsDto.getClickUrl();
                if (TextUtils.isEmpty(urlClick)) {
                    return;
                }
                if (handleMarketLink(urlClick)) return;

                urlClick = buildClickUrl(pointBean, adsDto);
                Map<String, String> loadUrlHeader = new HashMap<>();
                // Extra request header sent only with the click URL load.
                loadUrlHeader.put("Accept-Timezone", "UTC");
                try {
                    // Installs the token callback before the page loads, so a token success can
                    // call back into this page.
                    requestToken(urlClick);
                } catch (Exception e) {
                    AdLogger.getInstance().log("ssp", Log.getStackTraceString(e));
                }
                webView.loadUrl(urlClick, loadUrlHeader);
                AdLogger.getInstance().log("webview--","TAdExposureActivity url == "+urlClick);
            } else {
                // Relaunch path: an empty from_vuid_url leaves nothing to show, so the activity
                // closes.
                if (isLoadFromVuid) {
                    String from_vuid_url = getIntent().getStringExtra("from_vuid_url");
                    if (null != from_vuid_url && !from_vuid_url.isEmpty()) {
                        try {
                            requestToken(from_vuid_url);
                        } catch (Exception e) {
                            AdLogger.getInstance().log("ssp", Log.getStackTraceString(e));
                        }
                        webView.loadUrl(from_vuid_url);
                    } else {
                        finish();
                    }
                } else {
                    // Neither a click nor a relaunch, so the ad-choice URL of the ad is shown.
                    webView.loadUrl(adsDto.getAdChoiceClickUrl());
                }
            }
        }
    }

    /**
     * The page supplies the color string. Color.parseColor accepts forms such as #RRGGBB or
     * #AARRGGBB, and anything it rejects throws and is only logged. A dark color switches the
     * status bar icon mode through UiUtil.isDarkColor before the color itself is applied.
     */
    private void applyStatusBarColor(Message msg) {
        Bundle msgData = msg.getData();
        if (null == msgData) {
            return;
        }
        String color = msgData.getString(String.valueOf(CONTENT_SET_STATUS_BAR));
        try {
            int c = Color.parseColor(color);
            boolean isDarkColor = UiUtil.isDarkColor(c);
            StatusBarUtil.setStatusBarMode(TAdExposureActivity.this, isDarkColor);
            StatusBarUtil.setStatusBarColor(getWindow(), c);
        } catch (Exception e) {
            AdLogger.getInstance().log("ssp", Log.getStackTraceString(e));
        }
    }

    /**
     * Requests nothing itself: it installs a TokenCallback on VuidManager, and the URL is only
     * checked for emptiness. Success posts CONTENT_VUID_TOKEN_SUCCESS to the main thread, while an
     * error is only logged. Each call replaces the previous callback, and onDestroy clears it.
     */
    private void requestToken(String from_vuid_url) {
        if (null == from_vuid_url || from_vuid_url.isEmpty()) {
            return;
        }
        try {
            VuidManager.INSTANCE.setTokenCallback(new TokenCallback() {
                @Override
                public void onSuccess() {
                    uiHandler.sendEmptyMessage(CONTENT_VUID_TOKEN_SUCCESS);
                }

                @Override
                public void onError(int code, @Nullable String message) {
                    AdLogger.getInstance().log("ssp", "javascript:tokenError");
                }
            });
        } catch (Exception e) {
            AdLogger.getInstance().log("ssp", Log.getStackTraceString(e));
        }
    }


    private void registerJsBridge() {
        ActionWebView.registerBridge("login", new JsBridge() {
            @JavascriptInterface
            public void shareBySchemaUrl(String shareUrl) {
                if (shareUrl.isEmpty()) {
                    return;
                }
                Message message = Message.obtain();
                message.what = CONTENT_SHARE_BY_SCHEMA;

                Bundle bundle = new Bundle();
                bundle.putString(String.valueOf(CONTENT_SHARE_BY_SCHEMA), shareUrl);
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }

            @JavascriptInterface
            public void setStatusBarColor(String color) {
                Message message = Message.obtain();
                message.what = CONTENT_SET_STATUS_BAR;

                Bundle bundle = new Bundle();
                bundle.putString(String.valueOf(CONTENT_SET_STATUS_BAR), color);
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }

            @JavascriptInterface
            public void openNewWebView(String url) {
                // Empty URLs are dropped here, before any message is posted.
                if (url.isEmpty()) return;
                Message message = Message.obtain();
                message.what = CONTENT_OPEN_NEW_WINDOW;

                Bundle bundle = new Bundle();
                bundle.putString(String.valueOf(CONTENT_OPEN_NEW_WINDOW), url);
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }

            @JavascriptInterface
            public void copyCode(String copiedCode, String callbackFunName) {
                // Posted to the main thread, because the clipboard listener and the later JS
                // callback use the WebView.
                Message message = Message.obtain();
                message.what = CONTENT_COPY;

                Bundle bundle = new Bundle();
                bundle.putString("copy_code_code", copiedCode);
                bundle.putString("copy_code_js", callbackFunName);
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }

            @JavascriptInterface
            public String getSystemInfo() {
                return "";
            }

            @JavascriptInterface
            public String getToken() {
                try {
                    if (null == adsDto || adsDto.isOfflineAd()) {
                        return "";
                    }
                    return VuidManager.INSTANCE.getToken();
                } catch (Exception e) {
                    AdLogger.getInstance().log("ssp", Log.getStackTraceString(e));
                }
                return "";
            }

            @JavascriptInterface
            public void goBack() {
                uiHandler.sendEmptyMessage(CONTENT_GO_BACK);

            }

            @JavascriptInterface
            public void getPageExposureInfo(String url, String eventData) {
                try {
                    VuidManager.INSTANCE.reportPageExposure(url, eventData);
                } catch (Exception e) {
                    AdLogger.getInstance().log("ssp", Log.getStackTraceString(e));
                }
            }

            @JavascriptInterface
            public void nativeDoTask(int nativeDoTaskDumpUrlType, String nativeDoTaskUrl) {
                Message message = Message.obtain();
                message.what = CONTENT_NATIVE_TASK;

                Bundle bundle = new Bundle();
                bundle.putInt("native_do_task_dump_url_type", nativeDoTaskDumpUrlType);
                bundle.putString("native_do_task_url", nativeDoTaskUrl);
                message.setData(bundle);
                uiHandler.sendMessage(message);

            }
        });
    }

    /**
     * The page asks for a new window, and the URL opens in a fresh instance of this activity
     * through startFromVuid.
     */
    private void handleOpenNewWebView(Message msg) {
        Bundle msgData = msg.getData();
        if (null == msgData) {
            return;
        }
        String url = msgData.getString(String.valueOf(CONTENT_OPEN_NEW_WINDOW));
        startFromVuid(TAdExposureActivity.this, url);
    }

    /**
     * Reads plain substrings of the URL. For example, a URL containing
     * isNativeHeader=false&isBackPage=false hides the title bar and turns off history navigation,
     * and a URL without isNativeLoading=false shows the progress bar. It runs for the offline
     * click URL and for every http or https navigation in handleUrl, so the header can come back
     * on a later page but back navigation stays off.
     */
    private void setupNativeHeader(String url) {
        if (null == url || url.isEmpty()) {
            return;
        }
        if (url.contains("isNativeHeader=false")) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }

        if (url.contains("isBackPage=false")) {
            backEnabled = false;
        }

        if (url.contains("isNativeLoading=false")) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The header button goes through onBackPressed, so it obeys the same backEnabled rule as
        // the hardware key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void shareBySchema(Message msg) {
        Bundle msgData = msg.getData();
        if (null == msgData) {
            return;
        }
        String schema = msgData.getString(String.valueOf(CONTENT_SHARE_BY_SCHEMA));
        try {
            // UiUtil.openSchemaUrl may throw on a bad or unhandled schema, which is only logged
            // here.
            UiUtil.openSchemaUrl(TAdExposureActivity.this, schema);
        } catch (Exception e) {
            AdLogger.getInstance().log("ssp", Log.getStackTraceString(e));
        }
    }

    private boolean handleMarketLink(String url) {
        if (null == url) return false;
        if (url.contains("play.google.com/store/apps/")) {
            url = url.replaceAll("https://play.google.com/store/apps/", "market://")
                    .replaceAll("http://play.google.com/store/apps/", "market://");
            openMarket(url);
            return true;
        } else if (url.startsWith("market://")) {
            openMarket(url);
            return true;
        }
        return false;
    }

    private void dispatchNativeTask(Message msg) {
        Bundle msgData = msg.getData();
        if (null == msgData) {
            return;
        }
        int nativeDoTaskDumpUrlType = msgData.getInt("native_do_task_dump_url_type");
        String nativeDoTaskUrl = msgData.getString("native_do_task_url");

        try {
            // Both this catch and the one inside runNativeAction only log, so a failed task never
            // closes the page.
            runNativeAction(nativeDoTaskDumpUrlType, nativeDoTaskUrl);
        } catch (Exception e) {
            AdLogger.getInstance().log("ssp", Log.getStackTraceString(e));
        }
    }

    private void openMarket(String url) {
        try {
            // The intent is restricted to the com.android.vending package and started from the
            // application context, which needs FLAG_ACTIVITY_NEW_TASK. The activity finishes
            // whether the launch works or fails.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getInstance().getContext().startActivity(intent);
            finish();
        } catch (Throwable ignore) {
            AdLogger.getInstance().log("ssp", Log.getStackTraceString(ignore));
            finish();
        }
    }

    /**
     * Starts another TAdExposureActivity with is_from_vuid and from_vuid_url, which initWebView
     * reads on the relaunch path. VuidManager is initialised only when the current ad is online.
     * NEW_TASK is added when the context is not an Activity, as starting an activity from a
     * non-activity context requires.
     */
    public void startFromVuid(Context context, String url) {
        try {
            if (null == context || null == url || url.isEmpty()) {
                return;
            }

            if (null != adsDto && !adsDto.isOfflineAd()) {
                VuidManager.INSTANCE.init(context);
            }

            Intent intent = new Intent(context, TAdExposureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_from_vuid", true);
            bundle.putString("from_vuid_url", url);
            intent.putExtras(bundle);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            AdLogger.getInstance().log("ssp", Log.getStackTraceString(e));
        }
    }

    /**
     * The return value feeds shouldOverrideUrlLoading, where false lets the WebView load the URL.
     * An http, https or null URL reports a redirect, reapplies the header flags and is kept in the
     * WebView unless it is a store link. Any other scheme is handed to the system, and true is
     * returned even if no app took it.
     */
    public boolean handleUrl(String url) {
        Log.d("TAG", "webview get redirect url is:" + url);
        if (url == null || url.startsWith("http:")
                || url.startsWith("https:")) {
            //webview继续执行
            AdEventReporter.reportRedirect(adsDto);
            setupNativeHeader(url);
            return handleMarketLink(url);
        }
        try {
            if (url.startsWith("intent://")) {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(null);
                intent.setSelector(null);
                AppContext.getInstance().getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getInstance().getContext().startActivity(intent);
            }
            // Reached only if startActivity did not throw. A failed launch leaves the page open
            // and is logged, except for URISyntaxException, which is ignored.
            finish();
        } catch (URISyntaxException e) {
        } catch (Throwable e) {
            AdLogger.getInstance().log("No App to open receive the intent" + Log.getStackTraceString(e));
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (backEnabled && null != webView) {
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bridge and web client are set on ActionWebView before setContentView inflates the
        // layout with wv_webview. Any failure in these steps finishes the activity before a view
        // is looked up.
        super.onCreate(savedInstanceState);
        try {
            registerJsBridge();
            ActionWebView.setWebClient(new ExposureWebClient(this));
            setContentView(R.layout.tad_exposure_activity);
        } catch (Exception e) {
            AdLogger.getInstance().logError("ssp", Log.getStackTraceString(e));
            finish();
            return;
        }

        progressBar = findViewById(R.id.pb_progress);
        LinearLayout mainContent = findViewById(R.id.main_content);
        titleLayout = findViewById(R.id.layout_title);
        backButton = titleLayout.findViewById(R.id.im_back);
        titleView = titleLayout.findViewById(R.id.tv_title);
        initWebView();
        Log.i("zxb_log", "onCreate --> initWebView 完成");
    }

    @Override
    protected void onDestroy() {
        // Stops loading and detaches JavaScript and the chrome client before destroy. The token
        // callback is cleared first, so VuidManager no longer refers to this activity's handler.
        if (null != webView) {
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setWebChromeClient(null);
            webView.clearHistory();
            webView.removeAllViews();
            try {
                VuidManager.INSTANCE.setTokenCallback(null);
                webView.destroy();
            } catch (Exception e) {
                AdLogger.getInstance().log("ssp", Log.getStackTraceString(e));
            }
        }
        super.onDestroy();
        // Drops queued messages, so bridge calls still pending cannot run against a destroyed
        // activity and a null or destroyed WebView.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here before onBackPressed, under the same backEnabled and
        // canGoBack rule. Any other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backEnabled && null != webView) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Inner, not static, because it reads and writes the activity's webView, progressBar,
     * pageTitle, adsDto and startTime.
     */
    class ExposureWebClient extends ActionWebViewClient {

        public ExposureWebClient(@Nullable Activity context) {
            super(context);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The title captured by onReceivedTitle is shown only once the page finishes. The
            // header keeps its previous text when no usable title arrived.
            if (null != titleView && !pageTitle.isEmpty()) {
                titleView.setText(pageTitle);
            }
            Log.i("zxb_log", "onPageFinished: url=" + url);
            if (!pageFinished) {
                AdLogger.getInstance().log("ssp", "onPageFinished:" + (webView == null ? "" : webView.getUrl()));
                if (null != progressBar && View.GONE != progressBar.getVisibility()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            pageFinished = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            super.onPageStarted(view, url, icon);
            Log.i("zxb_log", "onPageStarted --> url=" + url);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return false;
            }
            // for webview crash
            if (view == webView) {
                ViewGroup viewGroup = (ViewGroup) webView.getParent();
                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                viewGroup.removeView(webView);
                webView.destroy();
                webView = null;
                finish();
                return true;
            }
            return super.onRenderProcessGone(view, detail);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          final String url) {
            AdLogger.getInstance().log("ssp", "shouldInterceptRequest URL== " + url);
            // Local responses are served only for offline ads. Each served request reports the
            // time since startTime, so a resource served 350 ms after loading began is reported as
            // 350.
            WebResourceResponse response = OfflineResponses.getResponse(url);
            if (null != response && null != adsDto && adsDto.isOfflineAd()) {
                long loadTime = System.currentTimeMillis() - startTime;
                AdEventReporter.reportOfflineLoadTime(adsDto, loadTime);
                return response;
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request == null || null == request.getUrl()) {
                    return false;
                }
                if (TextUtils.isEmpty(request.getUrl().toString())) return false;
                AdLogger.getInstance().log("ssp", "shouldOverrideUrlLoading url=" + request.getUrl().toString());
                return handleUrl(request.getUrl().toString());
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AdLogger.getInstance().log("ssp_track", "shouldOverrideUrlLoading url=" + url);
            return handleUrl(url);
        }

        @Override
        public void onReceivedSslError(final WebView webView, final SslErrorHandler handler, SslError error) {
            AdLogger.getInstance().log("ssp", "sslerror "+error.getPrimaryError());
          AlertDialog.Builder builder = new AlertDialog.Builder(TAdExposureActivity.this);
          builder.setMessage(R.string.web_ssl_error);
          builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // An untrusted certificate is not passed: the page stays unloaded
              if (handler != null) {
                handler.cancel();
              }
            }
          });
          builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // 取消
              if (handler != null) {
                handler.cancel();
              }
              finish();
            }
          });
          final AlertDialog dialog = builder.create();
          dialog.show();
        }
    }
}
