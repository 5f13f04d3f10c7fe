/*
 * In-app browser page that loads a URL, or posts form parameters to it, in a BrowserWebView. The
 * static launchers pass its settings as intent extras. initView reads them into fields, and
 * onSaveInstanceState writes them back under the same keys, so a recreated page restores them.
 * initView reads the settings, builds the web view with initWebView and then loads the page with
 * initData. The web view callbacks update the title, the progress bar and the options flag, and
 * the back key walks the web history before closing. onDestroy tears the web view down and nulls
 * it, and later calls check for null.
 */
package com.cylerix.android.keepsafe.ui.browser;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.widget.web.BrowserWebView;

import app.storage.StringUtils;
import app.web.WebViewClientBase;
import app.config.DebugConfig;
import com.pelrivik.android.base.utils.L;
import androidx.core.app.NotificationManagerCompat;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BrowserWebActivity extends BaseActivity {

    /** Landscape pages (games) use the whole screen: the title bar shows in portrait only. */
    public void setPortraitMode(boolean portrait) {
        // GONE rather than INVISIBLE, so the bar frees its layout space. Pages without a title bar
        // skip this.
        if (titleBarView != null) {
            titleBarView.setVisibility(portrait ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Page title shown in the title bar. The web page's own title replaces it when titleChangeable
     * is true.
     */
    public String title;
    /**
     * URL as received, before the https prefix and whitespace cleanup. It is used as the title
     * when no title was given.
     */
    public String originalUrl;
    /**
     * URL being loaded. The back-key handling later updates it to the page being left.
     */
    public String url;
    /**
     * Form fields to POST; when null, the URL is loaded with a plain GET.
     */
    public HashMap<String, String> postParameters;

    public BrowserWebView        webView;
    /**
     * Set from the extras, and set to true when a finished page URL contains /Article/noData/ or
     * /article/noData/.
     */
    public boolean               hideMoreOptions;
    public Intent                intent;
    /**
     * Defaults to true, so web page titles replace the given title unless the launcher passes
     * false.
     */
    public boolean               titleChangeable = true;
    public ProgressBar           progressBar;
    public ViewGroup             webContainer;
    public boolean               fromCollection  = false;
    /**
     * The game flag and id come only from the extras or the saved state; recordGameTime checks
     * both.
     */
    public boolean               isGame          = false;
    public String                gameId;
    /**
     * Overlay that starts visible and is hidden once load progress reaches 100.
     */
    public RelativeLayout        progressView;
    /**
     * When true, initData leaves the title unchanged.
     */
    public boolean               showReport      = false;

    /**
     * Opens with the options shown and with the title allowed to follow the web page title.
     */
    public static void open(Context context, String title, String url) {
        openBrowser(context, title, url, false, true);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the page from a context that is not an activity.
     * Extras not set here fall back to their defaults in initView.
     */
    public static void startBrowser(Context context, String title, String url,
                                    boolean hideOptions, boolean canModifyTitle) {
        Intent intent = new Intent(context, BrowserWebActivity.class);
        intent.putExtra("extrs_title", title);
        intent.putExtra("extrs_url", url);
        intent.putExtra("extrs_ishide_more", hideOptions);
        intent.putExtra("extrs_is_changetitle", canModifyTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Uses the same extras and flag as startBrowser. Adding the flag before the extras does not
     * change the result.
     */
    public static void openBrowser(Context context, String title, String url,
                                   boolean hideOptions, boolean canModifyTitle) {
        Intent intent = new Intent(context, BrowserWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extrs_title", title);
        intent.putExtra("extrs_url", url);
        intent.putExtra("extrs_ishide_more", hideOptions);
        intent.putExtra("extrs_is_changetitle", canModifyTitle);
        context.startActivity(intent);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
         // The first launch reads the intent. After recreation, the bundle written by
         // onSaveInstanceState is read under the same keys.
         if (savedInstanceState == null) {
            intent = getIntent();
            url = intent.getStringExtra("extrs_url");
            title = intent.getStringExtra("extrs_title");
            // A missing extra gives null, which makes initData load with a plain GET.
            postParameters = (HashMap<String, String>) intent.getSerializableExtra("extrs_parameters");
            hideMoreOptions = intent.getBooleanExtra("extrs_ishide_more", false);
            titleChangeable = intent.getBooleanExtra("extrs_is_changetitle", true);

            intent.getBooleanExtra("extrs_is_enable_score", false);
            showReport = intent.getBooleanExtra("extrs_isshow_report", false);
            fromCollection = intent.getBooleanExtra("extrs_is_from_collect", false);
            isGame = intent.getBooleanExtra("extrs_is_game", false);
            gameId = intent.getStringExtra("extrs_game_id");
        } else {
            url = savedInstanceState.getString("extrs_url");
            title = savedInstanceState.getString("extrs_title");
            postParameters = (HashMap<String, String>) savedInstanceState.getSerializable("extrs_parameters");
            hideMoreOptions = savedInstanceState.getBoolean("extrs_ishide_more");
            // getBoolean without a default gives false when the key is absent, but
            // onSaveInstanceState always writes this key.
            titleChangeable = savedInstanceState.getBoolean("extrs_is_changetitle");
            savedInstanceState.getBoolean("extrs_is_enable_score", false);
            showReport = savedInstanceState.getBoolean("extrs_isshow_report", false);
            fromCollection = savedInstanceState.getBoolean("extrs_is_from_collect", false);
            isGame = savedInstanceState.getBoolean("extrs_is_game", false);
            gameId = savedInstanceState.getString("extrs_game_id");

        }

        // Remote debugging of web contents is turned on only in debug builds, and only on KitKat
        // or later, where the API exists.
        if (DebugConfig.isDebug) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // Copied before ensureHttpScheme, so the title fallback shows the URL as the caller gave
        // it.
        originalUrl = url;

        ensureHttpScheme();

        // initWebView must run before initData, which loads through webView.
        initWebView();
        initData();
    }

    @Override
    public void initData() {
        // Unless the report flag is set, the given title is shown, falling back to the raw URL
        // when the title is empty.
        if (!showReport) {
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            } else {
                setTitle(originalUrl);
            }
        }

        if (!TextUtils.isEmpty(url)) {
            url = url.replaceAll("[\t\n\r]", "").trim();
            if (postParameters == null) {
                if (webView != null) {
                    webView.loadUrl(url);
                }
            } else {
                loadUrlAndPostData(url, postParameters);
            }
        }
    }

    public final void ensureHttpScheme() {
        if (!TextUtils.isEmpty(url) && !url.toLowerCase().contains("http://") && !url.toLowerCase().contains("https://")) {
            url = "https://" + url;
        }
    }

    public final void initWebView() {
        // The title bar is shown before titleBarView is used on the next line.
        showTitleBar();

        titleBarView.setSubPageTitle(title);
        webView = findViewById(R.id.browser_webview);
        progressBar = findViewById(R.id.browser_loadingBar);
        progressView = findViewById(R.id.progress_view);
        // The overlay starts visible, and onProgressChanged hides it at 100.
        progressView.setVisibility(View.VISIBLE);
        webContainer = findViewById(R.id.fl_container);
        webView.initWebSettings();
        webView.setWebViewClient(new WebViewClientBase(getApplicationContext()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Checked on every finished page, so the flag can turn true on a later page;
                // nothing here turns it back to false.
                if (url != null && (url.contains("/Article/noData/")
                        || url.contains("/article/noData/"))) {
                    hideMoreOptions = true;
                }

                // Runs a script that passes the page body HTML to window.android.showSource. The
                // null check covers a view already torn down in onDestroy.
                if (webView != null) {
                    webView.loadUrl("javascript:window.android.showSource(document.body.innerHTML);");
                }
            }
        });
        webView.setWebViewOnLoadListener(new BrowserWebView.WebLoadListener() {

            @Override
            public void onReceivedTitle(String title) {
                // Empty titles are ignored, so the previous title stays.
                if (titleChangeable) {
                    if (!TextUtils.isEmpty(title)) {
                        BrowserWebActivity.this.title = title;
                        setTitle(title);
                    }
                }
            }

            @Override
            public void onProgressChanged(int progress) {
                // Below 100 the bar follows the progress; at 100 both the bar and the overlay are
                // hidden.
                if (progress < 100) {
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Acts only for game pages with a non-empty gameId; onDestroy calls it.
     */
    public final void recordGameTime() {
        if (isGame && !StringUtils.isEmpty(gameId)) {
            System.currentTimeMillis();
        }
    }


    /**
     * 返回按钮业务逻辑
     */
    @Override
    public void onBackClick() {
        // Closes the page directly instead of stepping back in the web history. Only the back key
        // in onKeyDown walks the history.
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback runs only when the page handles orientation changes itself. Portrait shows
        // the title bar and landscape hides it.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitMode(true);
        } else {
            setPortraitMode(false);
        }
    }

    @Override
    public void onDestroy() {
        // Runs before the web view is torn down.
        recordGameTime();
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                // The view is detached from its container and destroyed only when the container
                // was found. The field is nulled either way, so later callbacks see null.
                if (webContainer != null) {
                    webContainer.removeView(webView);
                    webView.destroy();
                }
                webView = null;
            }
        } catch (Throwable t) {
            // Any failure during teardown is logged, so super.onDestroy still runs.
            L.log("MLog", "onDestroy_catch:" + t.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back event, not the repeats sent while the key is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (webView == null || webView.getUrl() == null) {
                finish();
            } else {
                if (webView.canGoBack()) {
                    // Example: opened at A and navigated A to B to C, with url = A. At C the URLs
                    // differ, so url becomes C and the view goes back to B. At B, url becomes B
                    // and the view goes back to A. At A there is no history left, so the page
                    // finishes.
                    if (!webView.getUrl().equals(url)) {
                        url = webView.getUrl();
                        webView.goBack();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }

            // super.onKeyDown is not called for a back press handled here, so the base class's own
            // back handling does not run.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != webView) {
            // Pauses the web view together with the page, and onResume resumes it.
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != webView) {
            webView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones initView reads from a saved bundle.
        outState.putString("extrs_title", title);
        outState.putString("extrs_url", url);
        outState.putSerializable("extrs_parameters", postParameters);
        outState.putBoolean("extrs_ishide_more", hideMoreOptions);
        outState.putBoolean("extrs_is_changetitle", titleChangeable);
        outState.putBoolean("extrs_isshow_report", showReport);
        outState.putBoolean("extrs_is_from_collect", fromCollection);
        outState.putBoolean("extrs_is_game", isGame);
        outState.putString("extrs_game_id", gameId);
    }


    public void loadUrlAndPostData(String toUrl, Map<String, String> params) {
        try {
            String postData = "";
            // Joins the parameters as key=value pairs, each followed by "&". Only the values are
            // URL-encoded as UTF-8, so {q: "a b"} gives "q=a+b&". HashMap order decides the pair
            // order.
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                postData += entry.getKey() + "=" + URLEncoder.encode((String) entry.getValue(), "UTF-8") + "&";
            }
            if (webView != null) {
                // Sends the body as a POST to toUrl. A null value makes URLEncoder throw before
                // this point; the catch logs it and nothing is posted.
                webView.postUrl(toUrl, postData.getBytes("UTF-8"));
            }
        } catch (Throwable t) {
            L.log("Browser loadUrlAndPostData:" + t.getMessage());
        }

    }
}
