/*
 * Runs a screen that is both a search start page and an in-app web browser. Started with an
 * "intent_url" extra, it goes straight to the WebView and loads that address. Without it, it shows
 * stored search history and a hot-keyword list fetched through the presenter, then raises the
 * keyboard. Typed input, history chips and hot-list taps all lead to searchOrOpen or search, which
 * either load a normalized https address or build a search-engine query through loadSearchUrl. The
 * `url` field keeps the first address loaded, and onBackPressed treats it as the point where Back
 * closes the screen instead of navigating. The menu dialog and two sub-screens opened for a result
 * (bookmarks, settings) report back through the listener callbacks and onActivityResult.
 */
package com.cylerix.android.browser.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.webkit.WebView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.browser.R
import com.cylerix.android.browser.adapter.BrowserTopListAdapter
import com.cylerix.android.browser.adapter.HistoryAdapter
import com.cylerix.android.browser.bean.KeywordList
import com.cylerix.android.browser.net.model.BrowserGetHotwordsModel
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.flexbox.FlexboxLayoutManager
import com.pelrivik.android.base.coustom.widget.web.BrowserWebView
import com.pelrivik.android.base.utils.L

import app.analytics.EventTracker
import app.config.DebugConfig
import com.cylerix.android.keepsafe.util.ToastUtils
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.StringUtils
import app.storage.KeyValueStore
import app.browser.presenter.HotwordsPresenter
import app.browser.presenter.HotwordsView
import app.browser.presenter.HotwordsPresenterImpl
import app.browser.dialog.MenuDialog
import app.browser.util.BrowserHelper
import app.browser.util.NoChangeItemAnimator
import app.web.WebViewClientBase

import kotlinx.android.synthetic.main.activity_browser_top_list.*

import java.net.URLEncoder

class BrowserTopListActivity : BaseActivity(),
    HotwordsView, TextWatcher, View.OnClickListener,
    MenuDialog.Listener, HistoryAdapter.HistoryItemClickListener {
    /**
     * Created in initPresenter; every call goes through ?. and is skipped while it is null.
     */
    private var presenter: HotwordsPresenter? = null
    private var topListAdapter: BrowserTopListAdapter? = null
    private var historyAdapter: HistoryAdapter? = null
    private var pageTitle: String? = null
    /**
     * First address loaded on this screen. It is written only while empty (by the intent,
     * searchOrOpen, loadSearchUrl or onPageFinished), so later pages never replace it.
     */
    private var url: String? = null
    private var menu: MenuDialog? = null
    /**
     * True when the icon at the end of the address field reloads the page; false when it clears
     * the text.
     */
    private var refreshMode: Boolean = false
    /**
     * Both runnables are kept as fields so the same instance can be passed to removeCallbacks
     * before it is posted again.
     */
    private val clearRefreshOrDelRunnable: Runnable = Runnable { this@BrowserTopListActivity.postClearRefreshOrDelIcon() }
    private val clearRefreshRunnable: Runnable = Runnable { this@BrowserTopListActivity.postClearRefreshIcon() }
    /**
     * Last search term sent to the engine; opening a plain address resets it to empty.
     */
    private var lastKeyword: String = ""
    /**
     * Current WebView text zoom in percent; onActivityResult compares it to decide whether the
     * setting changed.
     */
    private var textZoom: Int = 100

    override fun getLayoutId(): Int {
        return R.layout.activity_browser_top_list
    }

    /**
     * Picks one of two modes from the launch intent: direct page load, or search start page with
     * history and hot list.
     */
    override fun loadData() {
        url = intent.getStringExtra("intent_url")
        if (StringUtils.isNotEmpty(url)) {
            url?.let {
                showWebView()
                // The field is made unfocusable while the intent address is written and loaded;
                // enableUrlEditing makes it focusable again one second later.
                edt_url?.isFocusable = false
                edt_url?.isFocusableInTouchMode = false
                edt_url?.setText(url)
                // fromTip is false, so no search-box enter event is tracked for this load.
                searchOrOpen(it, false)
            }
            edt_url?.postDelayed({enableUrlEditing()}, 1000L)
        } else {
            trackEvent("Browser_Search_Show")
            initHistoryView()
            loadHistory()
            recyclerview?.layoutManager = LinearLayoutManager(this)
            recyclerview?.itemAnimator = NoChangeItemAnimator()
            topListAdapter = BrowserTopListAdapter()
            recyclerview?.adapter = topListAdapter

            // The spinner stops in onHotwordsLoaded or onHotwordsLoadFailed, or after the 3-second
            // fallback posted here.
            startRefreshAnimation()

            presenter?.loadHotwords(true)

            // The keyboard is raised after 800 ms instead of at once.
            showKeyboardDelayed(800L)
        }
    }

    private fun loadHistory() {
        // Reads the KeywordList stored under "keyword"; a missing object or list counts as empty
        // and hides the history section.
        var keywordList = KeyValueStore.getInstance().getObject("keyword", KeywordList::class.java)?.list
        if (StringUtils.isNotEmpty(keywordList)) {
            // Shows at most the first 10 entries; for example, 14 stored keywords display indices
            // 0 to 9.
            historyAdapter?.setNewData(if (keywordList!!.size > 10) keywordList.subList(0, 10) else keywordList)
        } else {
            hideHistoryViews()
        }
    }

    /**
     * Hides every part of the history section: delete icon, header, divider and chip list.
     */
    private fun hideHistoryViews() {
        iv_del_history?.visibility = View.GONE
        tv_history_top?.visibility = View.GONE
        tv_history_top?.visibility = View.GONE
        v_history_line?.visibility = View.GONE
        recyclerview_history?.visibility = View.GONE
    }

    override fun setListeners() {
        edt_url?.addTextChangedListener(this)
        // On regaining focus with text present, the end icon switches back to clear mode, even if
        // a page load had set refresh mode.
        edt_url?.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus && StringUtils.isNotEmpty(edt_url?.text?.toString())) {
                updateSearchButton(true, false)
            }
        }
        // Search, Go and Next all submit the trimmed text; blank input is ignored. The listener
        // returns false, so the action is not reported as consumed.
        edt_url?.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (EditorInfo.IME_ACTION_SEARCH == actionId || EditorInfo.IME_ACTION_GO == actionId || EditorInfo.IME_ACTION_NEXT == actionId) {
                val trim = edt_url?.text?.toString()?.trim()
                if (StringUtils.isNotEmpty(trim)) {
                    hideKeyboard()
                    showWebView()
                    searchOrOpen(trim!!, true)
                }
            }
            false
        }
        iv_del_history?.setOnClickListener(this)
        rl_refresh?.setOnClickListener(this)
        iv_refresh?.setOnClickListener(this)
        iv_refresh_or_del?.setOnClickListener(this)
        iv_url_icon?.setOnClickListener(this)
        iv_menu?.setOnClickListener(this)
        // View.setOnScrollChangeListener exists only from API 23; on those versions scrolling the
        // hot list closes the keyboard.
        if (Build.VERSION.SDK_INT >= 23) {
            recyclerview?.setOnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY -> hideKeyboard() }
        }
        // Taps inside the CommonUtil fast-click window are dropped, so one tap cannot start two
        // searches.
        topListAdapter?.setOnItemClickListener { adapter, view, position ->
            if (CommonUtil.isFastClick()){
                return@setOnItemClickListener
            }
            val data = topListAdapter?.getItem(position)
            val keyword = data?.keyword
            if (keyword != null) {
                trackEvent("Browser_HotListItem_Click")
                search(keyword)
            }
        }
        historyAdapter?.setOnItemClickListener { adapter, view, position ->
            if (CommonUtil.isFastClick()){
                return@setOnItemClickListener
            }
            val s = historyAdapter?.getItem(position)
            if (s != null) {
                trackEvent("Browser_Search_HistoryItem_Click")
                search(s)
            }
        }
    }

    /**
     * The dialog is built once and reused. Each time it opens, its state is refreshed: "Content"
     * or "Search" depending on whether the WebView is showing, forward enabled only if the WebView
     * can go forward, and bookmark info only when a page address exists.
     */
    private fun showMenu() {
        if (menu == null) {
            menu = MenuDialog().setListener(this)
        }
        val eventType = if (browser_webview?.visibility == View.VISIBLE) "Content" else "Search"
        EventTracker.track("Browser_Menu_Click", eventType)
        menu?.setSubBehaviorId(eventType)
        menu?.setEnabled(browser_webview?.canGoForward() == true)
        browser_webview?.url?.let {
            menu?.setBookmarkInfo(it, pageTitle)
        }
        menu?.show(supportFragmentManager)
    }

    override fun initPresenter() {
        presenter = HotwordsPresenterImpl(this, this)
    }

    private fun hideKeyboard() {
        edt_url?.clearFocus()
        edt_url?.let { KeyboardUtils.hideSoftInput(it) }
    }

    /**
     * Returns the query prefix to which the encoded keyword is appended. Any stored value other
     * than "Baidu.com", including the default, gives the Google prefix.
     */
    private fun getSearchEngineUrl(): String {
        val string = KeyValueStore.getInstance().getString("search_engine", "Google.com")
        return if ("Baidu.com" == string) {
            "https://m.baidu.com/s?word="
        } else {
            "https://www.google.com/search?q="
        }
    }

    /**
     * History chips use a FlexboxLayoutManager with direction 0 (row) and justify-content 0 (flex
     * start), so they are placed left to right.
     */
    private fun initHistoryView() {
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.setFlexDirection(0)
        flexboxLayoutManager.setJustifyContent(0)
        recyclerview_history.layoutManager = flexboxLayoutManager
        historyAdapter = HistoryAdapter()
        historyAdapter?.setHistoryItemClickListener(this)
        recyclerview_history.adapter = historyAdapter
    }


    /**
     * Sets up the WebView: settings, the saved font size, page callbacks and load progress.
     */
    private fun initWebView() {
        if (DebugConfig.isDebug && Build.VERSION.SDK_INT >= 19) {
            @Suppress("DEPRECATION")
            browser_webview?.setAlwaysDrawnWithCacheEnabled(true)
        }
        browser_webview?.initSettings()
        // 字体大小
        applyTextZoom(KeyValueStore.getInstance().getIntWithDefault("font_size", 100))

        browser_webview?.webViewClient = object : WebViewClientBase(applicationContext) {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                trackEvent("Browser_Page_Loaded")
                // After each page finishes, the page body HTML is passed to
                // window.android.showSource, which needs a JavaScript interface named "android" on
                // the WebView.
                browser_webview?.loadUrl("javascript:window.android.showSource(document.body.innerHTML);")
                if (StringUtils.isEmpty(this@BrowserTopListActivity.url)) {
                    this@BrowserTopListActivity.url = url
                }
                // setText fires afterTextChanged, which puts the icon in clear mode; the
                // updateSearchButton call below runs afterwards and switches it to refresh mode.
                edt_url?.setText(url)
                iv_refresh?.clearAnimation()
                updateSearchButton(true, true)
                L.debug("asdasdurl:$url")
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                trackEvent("Browser_Page_Requested")
            }

            @Suppress("DEPRECATION")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                trackEvent("Browser_Render_Error")
            }
        }
        browser_webview?.setWebViewOnLoadListener(object : BrowserWebView.WebLoadListener {
            // The loading bar shows progress below 100 and is hidden once loading reaches 100.
            override fun onProgressChanged(progress: Int) {
                if (progress < 100) {
                    browser_loadingBar?.progress = progress
                    browser_loadingBar?.visibility = View.VISIBLE
                } else {
                    browser_loadingBar?.visibility = View.GONE
                }
            }

            override fun onReceivedTitle(title: String) {
                // Kept for setBookmarkInfo when the menu opens.
                pageTitle = title
            }
        })
    }

    /**
     * Any text shows the end icon in clear mode; empty text hides it.
     */
    override fun afterTextChanged(s: Editable?) {
        updateSearchButton((s?.length?:0) > 0, false)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Null arguments count as false: a null hasText hides the icon and a null isRefreshMode
     * selects clear mode.
     */
    private fun updateSearchButton(hasText: Boolean?, isRefreshMode: Boolean?) {
        refreshMode = isRefreshMode ?: false
        iv_refresh_or_del?.visibility = if (hasText == true) View.VISIBLE else View.GONE
        iv_refresh_or_del?.setImageResource(if (refreshMode == true) R.drawable.search_ic_refresh else R.drawable.ad_closed)
    }

    /**
     * The fast spin on the end icon is stopped after 3000 ms by clearRefreshOrDelRunnable; no load
     * callback stops it sooner.
     */
    private fun startRefreshOrDelAnimation() {
        val loadAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim_fast)
        iv_refresh_or_del?.startAnimation(loadAnimation)
        iv_refresh_or_del?.postDelayed(clearRefreshOrDelRunnable, 3000L)
    }

    /**
     * Spins the hot-list refresh icon and posts a 3-second stop, which onHotwordsLoaded may
     * replace with an immediate one.
     */
    private fun startRefreshAnimation() {
        val loadAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim)
        iv_refresh?.startAnimation(loadAnimation)
        iv_refresh?.postDelayed(clearRefreshRunnable, 3000L)
    }

    /**
     * Requires the whole string to match Patterns.WEB_URL; "example.com" is treated as an address,
     * "how to cook" (with spaces) as a search.
     */
    private fun isValidUrl(url: String?): Boolean {
        if (url == null) return false
        return Patterns.WEB_URL.matcher(url).matches()
    }

    /**
     * Decides between opening an address and running a search, then always hides the keyboard.
     * fromTip controls only whether the enter-press event is tracked.
     */
    private fun searchOrOpen(input: String, fromTip: Boolean) {
        if (isValidUrl(input)) {
            if (fromTip) {
                EventTracker.track("Browser_SeachBox_Enter_Pressed", "Page")
            }
            lastKeyword = ""
            val newUrl = if (!input.lowercase().startsWith("https")) {
                if (input.lowercase().startsWith("http://")) {
                    input.replace("http://", "https://")
                } else {
                    if (input.lowercase().startsWith("www")) {
                        "https://$input"
                    } else {
                        "https://www.$input"
                    }
                }
            } else {
                input
            }
            if (StringUtils.isEmpty(this.url)) {
                this.url = newUrl
            }
            browser_webview?.loadUrl(newUrl)
        } else {
            if (fromTip) {
                EventTracker.track("Browser_SeachBox_Enter_Pressed", "Search")
            }
            // Reports the term to the presenter with "1" as its first argument; search() passes
            // "2" for list taps.
            presenter?.search("1", input)
            loadSearchUrl(input)
        }
        hideKeyboard()
    }

    @Suppress("DEPRECATION")
    private fun search(keyword: String) {
        hideKeyboard()
        showWebView()
        updateSearchButton(true, true)
        startRefreshOrDelAnimation()
        presenter?.search("2", keyword)
        loadSearchUrl(keyword)
    }

    private fun loadSearchUrl(keyword: String) {
        lastKeyword = keyword
        // Every search term is added to the stored history through BrowserHelper before loading.
        BrowserHelper.addKeyword(lastKeyword)
        var encode = URLEncoder.encode(keyword, "UTF-8")
        encode = getSearchEngineUrl() + encode
        if (StringUtils.isEmpty(this.url)) {
            this.url = encode
        }
        browser_webview?.loadUrl(encode)
    }

    /**
     * Hides the start-page content and shows the WebView; no code here switches back.
     */
    private fun showWebView() {
        nsv_web?.visibility = View.GONE
        browser_webview?.visibility = View.VISIBLE
    }

    private fun showKeyboardDelayed(millis: Long) {
        edt_url?.postDelayed({ showKeyboard() }, millis)
    }

    @Suppress("DEPRECATION")
    private fun showKeyboard() {
        edt_url?.requestFocus()
        edt_url?.let { KeyboardUtils.showSoftInput(it) }
    }

    /**
     * Restores focusability taken away in loadData, then hides the keyboard in case focus
     * returned.
     */
    private fun enableUrlEditing() {
        edt_url?.isFocusable = true
        edt_url?.isFocusableInTouchMode = true
        hideKeyboard()
    }

    /**
     * The runnables are posted from the main thread, so runOnUiThread runs the clear right away
     * there.
     */
    private fun postClearRefreshIcon() {
        runOnUiThread {
            clearRefreshIcon()
        }
    }

    private fun postClearRefreshOrDelIcon() {
        runOnUiThread {
            clearRefreshOrDelIcon()
        }
    }

    override fun onClick(v: View?) {
        // Repeated taps within the CommonUtil window are dropped, so one tap cannot start two
        // loads or animations.
        if (CommonUtil.isFastClick()){
            return
        }
        when (v?.id) {
            // Restarts the spinner and asks the presenter for hot words again, this time passing
            // false.
            R.id.rl_refresh, R.id.iv_refresh -> {
                startRefreshAnimation()
                presenter?.loadHotwords(false)
            }
            R.id.iv_refresh_or_del -> {
                // In refresh mode the page reloads; otherwise the text is cleared, and
                // afterTextChanged then hides the icon.
                if (refreshMode == true) {
                    trackEvent("Browser_SeachBox_Refresh_Click")
                    startRefreshOrDelAnimation()
                    browser_webview?.reload()
                } else {
                    trackEvent("Browser_SeachBox_Clear_Click")
                    edt_url?.setText("")
                }
            }
            R.id.iv_url_icon -> {
                ToastUtils.show(R.string.Traceless_online_ing)
            }
            R.id.iv_menu -> {
                hideKeyboard()
                showMenu()
            }
            // Empties the adapter's list and hides the section, and removes the stored keywords
            // through BrowserHelper so they do not return on the next launch.
            R.id.iv_del_history -> {
                trackEvent("Browser_Search_History_Clear_Click")
                historyAdapter?.data?.clear()
                hideHistoryViews()
                BrowserHelper.clearKeywords()
            }
        }
    }

    /**
     * Keeps textZoom and the WebView setting in step; 100 is normal size and larger values enlarge
     * text proportionally.
     */
    private fun applyTextZoom(newZoom: Int) {
        textZoom = newZoom
        browser_webview?.settings?.textZoom = textZoom
    }

    /**
     * initWebView runs here, so the WebView has its settings and callbacks before any page is
     * loaded.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initPay?.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_browser_main))
        initTitleBar()
        initWebView()
    }

    override fun onResume() {
        super.onResume()
        browser_webview?.onResume()
    }

    /**
     * Tears down the WebView only when the activity is finishing: it stops loading, detaches
     * listeners, turns off JavaScript, then removes the view from cl_main and destroys it. destroy
     * runs only if cl_main exists, and any exception during teardown is ignored.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            try {
                iv_refresh?.removeCallbacks(clearRefreshOrDelRunnable)
                iv_refresh?.removeCallbacks(clearRefreshRunnable)
                if (browser_webview != null) {
                    browser_webview.stopLoading()
                    browser_webview.setWebViewOnLoadListener(null)
                    browser_webview.setWebChromeClient(null)
                    browser_webview.settings.setJavaScriptEnabled(false)
                    browser_webview.stopLoading()
                    browser_webview.removeAllViews()
                    if (cl_main != null) {
                        cl_main.removeView(browser_webview)
                        browser_webview.destroy()
                    }
                }
            } catch (e: java.lang.Exception) {
            }
        }
    }

    override fun onPause() {
        // Called before super.onPause so leaving the screen plays no transition animation.
        overridePendingTransition(0, 0)
        super.onPause()
        browser_webview?.onPause()
        hideKeyboard()
    }

    /**
     * A null result means the network load gave nothing, so cached words from
     * presenter.getHotwords() are shown. The spinner stops at once for network data and after 3 s
     * otherwise. At most 10 words are listed, and the section is hidden when both sources are
     * empty.
     */
    override fun onHotwordsLoaded(result: BrowserGetHotwordsModel?) {
        val networkLoaded = (result != null)
        iv_refresh?.removeCallbacks(clearRefreshRunnable)
        iv_refresh?.postDelayed(clearRefreshRunnable, if (result == null) 3000L else 0L)
        val model = result ?: presenter?.getHotwords()
        if (StringUtils.isNotEmpty(model?.data)) {
            model?.data?.let {
                topListAdapter?.setNewData(if (it.size > 10) it.subList(0, 10) else it)
                EventTracker.track("Browser_HotList_Loaded", if (networkLoaded) "Load_Network" else "Load_Local")
            }
            updateHotListVisibility(true)
        } else {
            updateHotListVisibility(false)
        }
    }

    /**
     * Removes the keyword from storage only; the adapter is not touched here.
     */
    override fun onHistoryItemDelete(keyword: String?) {
        BrowserHelper.removeKeyword(keyword)
    }

    private fun updateHotListVisibility(hasData: Boolean?) {
        rl_refresh?.visibility = if (hasData == true) View.VISIBLE else View.GONE
        tv_today_top?.visibility = if (hasData == true) View.VISIBLE else View.GONE
        v_top_line?.visibility = if (hasData == true) View.VISIBLE else View.GONE
        recyclerview?.visibility = if (hasData == true) View.VISIBLE else View.GONE
    }

    /**
     * Leaves the current list unchanged and only schedules the spinner to stop after 3 s.
     */
    override fun onHotwordsLoadFailed(refreshIconPress: Boolean?) {
        iv_refresh?.removeCallbacks(clearRefreshRunnable)
        iv_refresh?.postDelayed(clearRefreshRunnable, 3000L)
    }

    private fun clearRefreshOrDelIcon() {
        iv_refresh_or_del?.clearAnimation()
    }

    private fun clearRefreshIcon() {
        iv_refresh?.clearAnimation()
    }

    /**
     * Back steps through WebView history until the page equals the first recorded address, then
     * closes. For example, started at A and navigated to B, Back from B returns to A, and Back at
     * A finishes. The screen also finishes when no address was recorded, the WebView has no
     * address, or it cannot go back.
     */
    override fun onBackPressed() {
        if (StringUtils.isEmpty(url)) {
            finish()
        } else if (browser_webview != null && browser_webview.url != null) {
            if (browser_webview.canGoBack()) {
                if (browser_webview.url != url) {
                    browser_webview.goBack()
                } else {
                    finish()
                }
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onBookmarksClicked() {
        // Request codes 101 (bookmarks) and 100 (settings) are matched in onActivityResult.
        startActivityForResult(Intent(this, BookmarkActivity::class.java), 101)
    }

    override fun onSettingsClicked() {
        startActivityForResult(Intent(this, BrowserSetActivity::class.java), 100)
    }

    override fun onQuitClicked() {
        // Tells the caller, through "intent_is_out" set to true, that the user chose to quit and
        // not just leave this screen.
        setResult(RESULT_OK, Intent().putExtra("intent_is_out", true))
        finish()
    }

    override fun onHomeClicked() {
        finish()
    }

    override fun onNextClicked() {
        // When there is nothing to go forward to, the menu's enabled state is set to false to
        // match.
        if (browser_webview != null && browser_webview.canGoForward()) {
            browser_webview?.goForward()
        } else {
            menu?.setEnabled(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK != resultCode) {
            return
        }
        // Settings may have changed the stored "font_size"; it is re-read with a default of 100
        // and applied only if it differs from textZoom.
        if (100 == requestCode) {
            val newZoom = KeyValueStore.getInstance().getIntWithDefault("font_size", 100)
            if (textZoom != newZoom) {
                applyTextZoom(newZoom)
            }
        } else if (101 == requestCode && data != null) {
            // A returned bookmark is loaded exactly as given, without the https normalization in
            // searchOrOpen, and does not change the recorded first address.
            val bookmarkUrl = data.getStringExtra("bookmark") ?: ""
            if (StringUtils.isNotEmpty(bookmarkUrl)) {
                showWebView()
                edt_url?.setText(bookmarkUrl)
                browser_webview?.loadUrl(bookmarkUrl)
            }
        }
    }

    companion object
}
