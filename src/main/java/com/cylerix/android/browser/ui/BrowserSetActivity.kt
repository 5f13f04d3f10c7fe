/*
 * Shows browser settings with three rows, for the history clear time, the search engine and the
 * font size, each opening its own dialog. loadData fills the rows from BrowserHelper and
 * KeyValueStore, defaulting to "Google.com" and 100. Each dialog is created once with this
 * activity as listener and is prepared again before every show. Its callback logs an event and
 * refreshes the row's text. Only a font size change sets RESULT_OK for the caller.
 */
package com.cylerix.android.browser.ui

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.browser.R
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import app.browser.dialog.CacheTimeDialog
import app.browser.dialog.FontSizeDialog
import app.browser.dialog.SearchEngineDialog
import app.browser.util.BrowserHelper
import kotlinx.android.synthetic.main.activity_browser_set.*

class BrowserSetActivity : BaseActivity(), View.OnClickListener,
    CacheTimeDialog.OnTimeSelectedListener, SearchEngineDialog.SearchEngineListener, FontSizeDialog.OnFontSizeSelectedListener {

    private var clearHistoryDialog: CacheTimeDialog? = null
    private var searchEngineDialog: SearchEngineDialog? = null
    private var fontSizeDialog: FontSizeDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_browser_set
    }

    override fun loadData() {
        val time = BrowserHelper.getCleanCacheTime()
        updateClearHistoryText(time)
        updateSearchEngineText(KeyValueStore.getInstance().getString("search_engine", "Google.com"))
        // 100 is used when no font size is stored, and is shown as "100%".
        updateFontSizeText(KeyValueStore.getInstance().getIntWithDefault("font_size", 100))
    }

    override fun setListeners() {
        rl_time?.setOnClickListener(this)
        rl_search?.setOnClickListener(this)
        rl_font?.setOnClickListener(this)
    }

    override fun initPresenter() {}

    override fun initView(savedInstanceState: Bundle?) {
        initPay?.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_browser_main))
        PageHelper.setBackgroundColorResource(ContextCompat.getColor(this, R.color.bg_browser_main))
        PageHelper.setSubPageTitle(R.string.PrivateBrowser_Home_More_Setting)
    }

    // Repeated fast taps are ignored; taps on views other than the three rows fall through the
    // when without effect.
    override fun onClick(v: View?) {
        if (CommonUtil.isFastTouch()) {
            return
        }
        when (v?.id) {
            R.id.rl_time -> {
                trackEvent("Browser_Setting_CleanHistory_Click")
                showClearHistoryDialog()
            }
            R.id.rl_search -> {
                trackEvent("Browser_Setting_SearchSet_Click")
                showSearchEngineDialog()
            }
            R.id.rl_font -> {
                trackEvent("Browser_Setting_Font_Click")
                showFontSizeDialog()
            }
        }
    }

    private fun showClearHistoryDialog() {
        if (clearHistoryDialog == null) {
            clearHistoryDialog = CacheTimeDialog().setListener(this)
        }
        // Called before every show, not only on creation, so a reused dialog is prepared again
        // each time it opens.
        clearHistoryDialog?.restoreSavedChoice()
        clearHistoryDialog?.show(supportFragmentManager)
    }

    private fun showSearchEngineDialog() {
        if (searchEngineDialog == null) {
            searchEngineDialog = SearchEngineDialog().setListener(this)
        }
        searchEngineDialog?.restoreSelection()
        searchEngineDialog?.show(supportFragmentManager)
    }

    private fun showFontSizeDialog() {
        if (fontSizeDialog == null) {
            fontSizeDialog = FontSizeDialog().setListener(this)
        }
        fontSizeDialog?.restoreProgress()
        fontSizeDialog?.show(supportFragmentManager)
    }

    override fun onTimeSelected(time: Int) {
        trackEvent("Browser_Setting_CleanHistory_Changed")
        updateClearHistoryText(time)
    }

    override fun onEngineSelected(searchEngine: String) {
        trackEvent("Browser_Setting_SearchSet_Changed")
        updateSearchEngineText(searchEngine)
    }

    override fun onFontSizeSelected(fontSize: Int) {
        trackEvent("Browser_Setting_Font_Changed")
        // Of the three choices, only a font change marks the result as OK.
        setResult(RESULT_OK)
        updateFontSizeText(fontSize)
    }

    private fun updateClearHistoryText(time: Int) {
        // Values 1, 2 and 3 map to their own strings; any other value, including 0, shows
        // Traceless_cache_0.
        val textId = when (time) {
            1 -> R.string.Traceless_cache_30
            2 -> R.string.Traceless_cache_60
            3 -> R.string.Traceless_cache_180
            else -> R.string.Traceless_cache_0
        }
        tv_time?.setText(textId)
    }

    private fun updateSearchEngineText(searchEngine: String) {
        tv_search?.text = searchEngine
    }

    private fun updateFontSizeText(fontSize: Int) {
        // An int of 120 is displayed as "120%".
        tv_font?.text = "$fontSize%"
    }

    companion object
}
