/*
 * Hosts one web page in an ActionWebView, with a JavaScript bridge named "login" that lets the
 * page read the token, recolour the status bar, share text, open pages or URIs, go back and copy
 * text to the clipboard. Before the layout is inflated, inflateBinding registers the bridge and
 * the PageWebClient. initView then reads layout flags from the page URL, installs the token
 * callback and progress tracking, and loads the URL. Load success, failure or abandonment is
 * reported once through uploadResult. The uploaded flag guards that report, and onDestroy calls it
 * as a last resort. A global layout listener pads the content view by hand so the soft keyboard
 * does not cover the page.
 */
package com.cloud.tmc.vuid.ui.activity

import analytics.sdk.event.TrackEvent
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.viewbinding.ViewBinding
import app.vuid.sdk.ui.base.BaseBindingActivity
import app.vuid.sdk.ui.databinding.ActivityActionVuidBinding
import com.cloud.tmc.vuid.callback.JsBridge
import com.cloud.tmc.vuid.callback.PageCallback
import com.cloud.tmc.vuid.callback.TokenCallback
import com.cloud.tmc.vuid.ui.view.StatusLayout
import com.cloud.tmc.vuid.util.ClipboardUtil
import com.cloud.tmc.vuid.util.StatusBarUtil
import com.cloud.tmc.vuid.util.ThreadUtil
import com.cloud.tmc.vuid.util.UiUtil
import com.tmc.webview.ActionWebView
import com.tmc.webview.ActionWebViewClient
import vuid.core.sdk.api.VuidManager
import vuid.core.sdk.api.common.log.VuidLog
import kotlin.math.abs
import kotlin.properties.Delegates

/**
 * Lifecycle hooks come from BaseBindingActivity: inflateBinding supplies the binding, and initView
 * reads it back through getViewBinding.
 */
class ActionActivity : BaseBindingActivity() {
    private var webView: ActionWebView? = null
    private val STATUS_SUCCESS = 1
    private val STATUS_FAILED = 2
    /**
     * A value of 0 means the load has neither succeeded nor failed yet; uploadResult reports that
     * state as "manual".
     */
    private var loadStatus = 0
    private var loadEndTime: Long = 0
    private var pageStartTime: Long = 0
    private var pageUrl: String? = ""
    /**
     * Set by the first uploadResult call, so at most one tracking event is sent per activity
     * instance.
     */
    private var uploaded = false
    /**
     * callbackJs and clipCode are written by the bridge's copyCode and read by clipListener when
     * the clipboard changes.
     */
    private var callbackJs: String? = null
    private var clipCode: String? = null

    /**
     * Delegates.notNull throws if these are read before initView assigns them.
     */
    var webUrl: String by Delegates.notNull()
    var binding: ActivityActionVuidBinding by Delegates.notNull()

    override fun inflateBinding(): ViewBinding {
        // Registration and setWebClient both happen before ActivityActionVuidBinding.inflate runs.
        ActionWebView.registerBridge("login", object : JsBridge {
            @JavascriptInterface
            fun getToken(): String? {
                return VuidManager.getToken()
            }

            @JavascriptInterface
            fun setStatusBarColor(color: String?) {
                // JavascriptInterface methods are called off the UI thread, so window changes are
                // wrapped in ThreadUtil.post. Color.parseColor throws on a string it cannot parse,
                // such as "blue!", and the error is only logged.
                ThreadUtil.post(Runnable {
                    try {
                        val statusColor = Color.parseColor(color)
                        val isLightColor = UiUtil.isLightColor(statusColor)
                        StatusBarUtil.setLightStatusBar(this@ActionActivity, isLightColor)
                        StatusBarUtil.setStatusBarColor(window, statusColor)
                    } catch (e: Exception) {
                        VuidLog.e(e)
                    }
                });
            }

            @JavascriptInterface
            fun shareBySchemaUrl(url: String?) {
                ThreadUtil.post(Runnable {
                    UiUtil.shareText(this@ActionActivity, url)
                });
            }

            @JavascriptInterface
            override fun getSystemInfo(): String? {
                return "";
            }

            @JavascriptInterface
            fun nativeDoTask(action: Int, params: String?) {
                ThreadUtil.post(Runnable {
                    // Action 1 opens params as a page when it is non-null, 2 starts an ACTION_VIEW
                    // intent on params as a URI in a new task, 3 shares params as text, and any
                    // other code is ignored.
                    when (action) {
                        1 -> if (params != null) {
                            VuidManager.openPage(this@ActionActivity, params)
                        }
                        2 -> {
                            try {
                                val intent = Intent().apply {
                                    this.action = Intent.ACTION_VIEW
                                    data = Uri.parse(params)
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                // Failures, for example when no app handles the URI, are logged
                                // instead of crashing the bridge.
                                startActivity(intent);
                            } catch (e: Exception) {
                                VuidLog.e(e)
                            }
                        }
                        3 -> UiUtil.shareText(this@ActionActivity, params)
                        else -> {}
                    }
                });
            }

            @JavascriptInterface
            override fun goBack() {
                ThreadUtil.post(Runnable {
                    // When the URL carried isBackPage=false, the activity closes instead of
                    // stepping back in history, the same rule as onBackPressed.
                    if (isBackPage && this@ActionActivity.webView?.canGoBack() == true) {
                        webView?.goBack()
                    } else {
                        this@ActionActivity.finish()
                    }
                });
            }

            @JavascriptInterface
            fun openNewWebView(url: String?) {
                // A null or empty URL is dropped before anything is posted.
                if (url.isNullOrEmpty()) return
                ThreadUtil.post(Runnable {
                    VuidManager.openPage(this@ActionActivity, url);
                })
            }

            @JavascriptInterface
            fun getPageExposureInfo(adid: String?, callback: String?) {
                // Not posted: the listener runs on the bridge thread, and nothing happens when
                // exposureListener is null.
                VuidManager.exposureListener?.onExposure(adid, callback)
            }

            @JavascriptInterface
            fun copyCode(code: String, callback: String) {
                ThreadUtil.post(Runnable {
                    // The code and callback are stored before the clipboard is set, so
                    // clipListener compares against the new text.
                    this@ActionActivity.clipCode = code
                    this@ActionActivity.callbackJs = callback
                    ClipboardUtil.addListener(this@ActionActivity.clipListener)
                    ClipboardUtil.setText(code)
                })
            }

        })
        ActionWebView.setWebClient(PageWebClient(this))
        return ActivityActionVuidBinding.inflate(layoutInflater)
    }

    private var pageTitle: String = ""
    private var isBackPage = true

    override fun initView(savedInstanceState: Bundle?) {
        binding = getViewBinding() as ActivityActionVuidBinding
        setupKeyboardListener(window)
        // A missing extra becomes "", and that empty string is what loadUrl receives later.
        webUrl = intent.getStringExtra("web_url") ?: ""
        val statusBarHeight = StatusBarUtil.getStatusBarHeight()
        (binding.layoutTitle.layoutParams as LinearLayout.LayoutParams).setMargins(
            0, statusBarHeight, 0, 0
        )
        // The flags are plain substring checks on the whole URL, so "isNativeHeader=true" anywhere
        // in it, even inside another parameter's value, shows the native title bar. Without it,
        // the status-bar inset moves to rootContainer's top padding.
        if (webUrl.contains("isNativeHeader=true")){
            (binding.layoutTitle.layoutParams as LinearLayout.LayoutParams).setMargins(
                0, statusBarHeight, 0, 0
            )
            binding.layoutTitle.visibility = View.VISIBLE
        } else {
            binding.layoutTitle.visibility = View.GONE
            binding.rootContainer.setPadding(
                0, statusBarHeight, 0, 0
            )
            binding.rootLayout.setBackgroundColor(Color.WHITE)
        }
        if (webUrl.contains("isBackPage=false")){
            isBackPage = false
        }
        // The progress bar is shown unless the URL contains isNativeLoading=false.
        if(!webUrl.contains("isNativeLoading=false"))binding.pbBrowserProgress.visibility = View.VISIBLE
        binding.imBack.setOnClickListener(this::onBackClick)
        webView = binding.wvPay
        webView?.setOnLongClickListener(this::onLongClickLog)
        // tokenCallback is shared state on VuidManager and is cleared in onDestroy. On success the
        // page's tokenSuccess() is called; on error a "code,msg" toast is shown and the activity
        // closes.
        VuidManager.tokenCallback = object : TokenCallback {
            override fun onSuccess() {
                ThreadUtil.post(Runnable {
                    VuidLog.d("javascript:tokenSuccess");
                    webView?.loadUrl("javascript:tokenSuccess()");
                })
            }

            override fun onError(code: Int, msg: String?) {
                VuidLog.d("javascript:tokenError");
                ThreadUtil.post(Runnable { run {
                    Toast.makeText(VuidManager.getContext(), "$code,$msg", Toast.LENGTH_SHORT).show()
                    finish()
                } })
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                binding.pbBrowserProgress.progress = newProgress
                // At 100 percent, success is recorded only if no failure was recorded first and
                // nothing was uploaded. The bar still hides 300 ms later either way.
                if (newProgress == 100) {
                    if (!uploaded && loadStatus != STATUS_FAILED) {
                        pageUrl = view.url
                        loadEndTime = System.currentTimeMillis()
                        loadStatus = STATUS_SUCCESS
                        uploadResult()
                    }
                    ThreadUtil.postDelayed({
                        binding.pbBrowserProgress.visibility = View.GONE
                    }, 300)
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // A title that is contained in the current URL, such as the URL itself, is skipped
                // and the previous pageTitle is kept.
                if(title.isNotEmpty() && view.url?.contains(title) != true){
                    pageTitle = title
                }
            }
        }
        // The dur value in uploadResult is measured from this timestamp.
        pageStartTime = System.currentTimeMillis()
        pageUrl = webUrl
        webView?.loadUrl(webUrl)
    }

    private fun onLongClickLog(view: View): Boolean {
        VuidLog.d("long click")
        return true
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    inner class PageWebClient(activity: Activity) : ActionWebViewClient(activity) {
        override fun onPageFinished(view: WebView, url: String) {
            (getViewBinding() as? ActivityActionVuidBinding)?.tvTitle?.text = pageTitle
            // The StatusLayout content that showErrorLayout brings up is made invisible once any
            // page finishes.
            if (binding.layoutContent.isContentVisible && binding.layoutContent.contentView != null
                && binding.layoutContent.isContentVisible
            ) {
                binding.layoutContent.contentView?.visibility = View.INVISIBLE
            }
        }

        override fun onReceivedError(
            view: WebView?, errorCode: Int, description: String?, failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // On API 23 and later this overload returns early, and only the WebResourceRequest
            // overload records failures.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return
            }
            loadStatus = STATUS_FAILED
            loadEndTime = System.currentTimeMillis()
            uploadResult()
            // The error layout appears 200 ms after the failure is recorded; its reload listener
            // reloads the web view.
            ThreadUtil.postDelayed({ reloadPage() }, 200)
        }

        private fun reloadPage() {
            showErrorLayout(object : StatusLayout.OnReloadListener {
                override fun onReload(layout: StatusLayout) {
                    webView?.reload()
                }
            })
        }

        override fun onReceivedError(
            view: WebView?, request: WebResourceRequest?, error: WebResourceError?
        ) {
            // Only main-frame failures count; errors on images, scripts and other sub-resources
            // are ignored. isForMainFrame needs API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null && request.isForMainFrame) {
                loadStatus = STATUS_FAILED
                loadEndTime = System.currentTimeMillis()
                uploadResult()
                ThreadUtil.postDelayed({ retryPage() }, 200)
            }
        }

        private fun retryPage() {
            showErrorLayout(object : StatusLayout.OnReloadListener {
                override fun onReload(layout: StatusLayout) {
                    webView?.reload()
                }
            })
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // webUrl follows each navigation, and a null URL becomes "".
            webUrl = url ?: ""
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    /**
     * The listener removes itself on the first clipboard change, whether or not the text matched.
     * A callback named "onCopied" results in loading "javascript:onCopied()".
     */
    private val clipListener: ClipboardManager.OnPrimaryClipChangedListener =
        object : ClipboardManager.OnPrimaryClipChangedListener {
            override fun onPrimaryClipChanged() {
                if (ClipboardUtil.getText() == clipCode && callbackJs != null && webView != null) {
                    webView!!.loadUrl("javascript:" + callbackJs + "()")
                }
                ClipboardUtil.removeListener(this)
            }
        }

    /**
     * If the content view is not visible it is shown. Each call sets a new reload listener in
     * place of the previous one.
     */
    fun showErrorLayout(listener: StatusLayout.OnReloadListener) {
        binding.layoutContent.let {
            if (!it.isContentVisible) {
                it.showContentView()
            }
            it.setOnReloadListener(listener)
        }
    }

    /////////////////兼容键盘适配///////////////////////
    private var keyboardHeight: Int = 0

    fun setupKeyboardListener(window: Window) {
        try {
            // Drop adjustResize; the bottom padding of the content view is adjusted by hand instead
            window.setSoftInputMode(
                window.attributes.softInputMode and WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE.inv()
            )

            // Despite its name, this is the android.R.id.content frame. Its first child is the
            // inflated root, and that child's starting bottom padding is the baseline to which
            // offsets are added.
            val decorView = window.findViewById<FrameLayout>(android.R.id.content)
            val realContentView = decorView.getChildAt(0)
            val paddingBottom = realContentView.paddingBottom
            // A one-element array lets the layout listener keep the last invisible height between
            // calls.
            val contentViewInvisibleHeightPre = intArrayOf(getContentInvisibleHeight(window))

            // Global layout fires on every layout pass; adjustForKeyboard acts only when the
            // content's invisible height has changed.
            decorView.viewTreeObserver.addOnGlobalLayoutListener {
                adjustForKeyboard(window, contentViewInvisibleHeightPre, realContentView, paddingBottom)
            }
        } catch (e: Exception) {
            VuidLog.e(e)
        }
    }

    /**
     *保持和DecorView一样的逻辑，但是减去键盘对DecorView的偏移，防止页面出现多次偏移
     */
    private fun adjustForKeyboard(
        window: Window,
        contentViewInvisibleHeightPre: IntArray,
        content: View,
        paddingBottom: Int
    ) {
        val contentInvisibleHeight = getContentInvisibleHeight(window)
        if (contentViewInvisibleHeightPre[0] != contentInvisibleHeight) {
            val paddingLeft = content.paddingLeft
            val paddingTop = content.paddingTop
            val paddingRight = content.paddingRight
            var offset = 0
            val hiddenDecorHeight = getDecorViewInvisibleHeight(window)
            // A hidden decor height within the status plus navigation bar height means no
            // keyboard, and that height is remembered as keyboardHeight. Anything larger becomes
            // an offset above it. Example: bars total 150 px and the hidden height is 96, so
            // keyboardHeight is 96; when a keyboard raises it to 900, the offset is 804.
            if (hiddenDecorHeight <= StatusBarUtil.getNavigationBarHeight(this) + StatusBarUtil.getStatusBarHeight()) {
                keyboardHeight = hiddenDecorHeight
            } else {
                offset = hiddenDecorHeight - keyboardHeight
            }

            // When the keyboard closes, offset is 0 and the original bottom padding comes back.
            content.setPadding(
                paddingLeft, paddingTop, paddingRight, paddingBottom + offset
            )
            contentViewInvisibleHeightPre[0] = contentInvisibleHeight
        }
    }

    private fun getContentInvisibleHeight(window: Window): Int {
        val content = window.findViewById<View>(android.R.id.content) ?: return 0
        val rect = Rect()
        content.getWindowVisibleDisplayFrame(rect)
        Log.d("KeyboardUtils", "getContentViewInvisibleHeight: " + (content.bottom - rect.bottom))
        // Differences no larger than the two system bars are reported as 0, so changes in the bars
        // alone do not trigger a readjustment.
        val invisibleHeight = abs((content.bottom - rect.bottom))
        if (invisibleHeight <= (StatusBarUtil.getStatusBarHeight() + StatusBarUtil.getNavigationBarHeight(this))) {
            return 0
        } else {
            return invisibleHeight
        }
    }

    private fun getDecorViewInvisibleHeight(window: Window): Int {
        val decorView = window.decorView
        val outRect = Rect()
        decorView.getWindowVisibleDisplayFrame(outRect)
        Log.d("KeyboardUtils", "getDecorViewInvisibleHeight: " + (decorView.bottom - outRect.bottom))
        // Unlike getContentInvisibleHeight, the raw difference is returned with no threshold,
        // which adjustForKeyboard needs in order to record keyboardHeight.
        return abs((decorView.bottom - outRect.bottom))
    }

///////////////////上传/////////////////////////////////
    private fun uploadResult() {
        // Later calls, for example the one in onDestroy after a successful load, only log and
        // return.
        if (uploaded) {
            VuidLog.d("Athena repeat upload...")
            return
        }
        uploaded = true
        val args = Bundle().apply {
            putLong("event_ts", pageStartTime)
            putString("vuid", VuidManager.getVuid())
            // status is 1 only on success. STATUS_FAILED, from any main-frame load error, is
            // labelled "timeout", and the untouched state 0 is labelled "manual".
            putInt("status", if (loadStatus == STATUS_SUCCESS) 1 else 0)
            if (loadStatus != STATUS_SUCCESS) {
                putString("error", if (loadStatus == STATUS_FAILED) "timeout" else "manual")
            }
            // Example: pageStartTime 1000 and loadEndTime 3500 give dur 2500. When no outcome was
            // recorded, the current time is used in place of loadEndTime.
            putLong("dur", (if (loadStatus == STATUS_SUCCESS) loadEndTime else if (loadStatus == STATUS_FAILED) loadEndTime else System.currentTimeMillis()) - pageStartTime)
            putString("url", pageUrl)
            putString("channel_type", VuidManager.channelType)
        }
        val event = TrackEvent("sunnbird_vuid_request", 4466)
        event.withBundle(args, null)
        event.report()
    }

    override fun onBackPressed() {
        if (isBackPage && webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        // A page that never finished loading is reported here as "manual". tokenCallback is
        // cleared so VuidManager no longer refers to this activity.
        uploadResult()
        VuidManager.tokenCallback = null
        super.onDestroy()
        // The web view is stopped and destroyed after super.onDestroy, and its chrome client is
        // detached first.
        webView?.run {
            stopLoading()
            clearHistory()
            webChromeClient = null
            removeAllViews();
            destroy()
        }
    }

    override fun onResume() {
        super.onResume()
        // reloadOnResume is set only in onStop, so the first onResume skips this. After a return
        // from the background, the token is refreshed and the page reloads only when isRefresh is
        // true. Errors are ignored.
        if (reloadOnResume) {
            reloadOnResume = false
            VuidManager.refreshToken(object : PageCallback {
                override fun onError(code: Int, msg: String?) {}
                override fun onResult(value: String?, isRefresh: Boolean) {
                    if (isRefresh) {
                        ThreadUtil.post(Runnable {
                            webView?.reload()
                        })
                    }
                }
            })
        }
    }

    private var reloadOnResume = false

    override fun onStop() {
        super.onStop()
        reloadOnResume = true
    }

    companion object
}
