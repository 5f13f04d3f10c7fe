/*
 * Shows the browser home screen: a four-column grid of navigation shortcuts, a search box and a
 * title-bar menu. Tapping the search box or a shortcut, the menu's next action, or a bookmark
 * returned from BookmarkActivity all lead to openTopListWithAnimation. It slides the content
 * layout up and then starts BrowserTopListActivity with request code 1000. When that screen
 * returns, onActivityResult slides the content back down. It then either leaves the browser or
 * keeps the returned URL in searchUrl and enables or disables the menu with it. Shortcut data is
 * first taken from the presenter's cache, after which a fresh load is requested.
 */
package com.cylerix.android.browser.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.browser.R
import com.cylerix.android.browser.net.model.BroswerNavigations
import com.cylerix.android.browser.net.model.BrowserNavigationsModel
import app.base.AppContextHolder
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.StringUtils
import com.cylerix.android.browser.adapter.BrowserNavigationsAdapter
import app.browser.presenter.NavigationsPresenter
import app.browser.presenter.NavigationsPresenterImpl
import app.browser.presenter.NavigationsView
import app.browser.dialog.MenuDialog
import app.analytics.EventTracker
import app.toolkit.display.DimenUtil
import kotlinx.android.synthetic.main.activity_browser_main.*

class BrowserMainActivity : BaseActivity(), NavigationsView, MenuDialog.Listener {

    // Null until initPresenter assigns it; every use goes through a safe call, so calls before
    // that do nothing.
    private var presenter: NavigationsPresenter? = null

    private var navigationAdapter: BrowserNavigationsAdapter? = null
    private var menuDialog: MenuDialog? = null
    // Pixel distance the content slides up, computed on first use and reused by the return
    // animation. For example, if rl_mid.top is 200, edt_url.top is 50 and dp2px(46F) is 138, the
    // offset is 388.
    private var slideOffset = 0
    // Set when request 1000 returns so that the following onResume skips the usage event once.
    private var returningFromSubPage = false
    // Last URL handed back by the top-list screen; empty means there is nothing to continue to.
    private var searchUrl = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_browser_main
    }

    // Passing null makes onNavigationsLoaded show cached shortcuts and then ask the presenter for
    // a fresh load.
    override fun loadData() {
        try {
            onNavigationsLoaded(null)
        } catch (e: Exception) {
        }
    }

    override fun setListeners() {
        // The adapter is created in initView; while it is still null, no click listener is
        // attached.
        navigationAdapter?.setOnItemClickListener { view, navigations, position ->
            onShortcutClick(view, navigations, position)
        }
        edt_url?.setOnClickListener { onSearchBoxClick(it) }
    }

    override fun initPresenter() {
        presenter = NavigationsPresenterImpl(this, this)
    }

    // Starts BrowserClearActivity by class name with no transition and finishes this screen. Back,
    // the menu's quit and the top list's out flag all end here.
    private fun exitBrowser() {
        startActivity(Intent().setClassName(this, "com.cylerix.android.browser.ui.BrowserClearActivity"))
        overridePendingTransition(0, 0)
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        mainView?.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_browser_main))
        initPay?.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_browser_main))
        PageHelper?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.bg_browser_main))
        PageHelper?.setPageLeftGone()
        PageHelper?.setSubPageTitle(R.string.PrivateBrowser_Home_Title)
        PageHelper?.setPageRightBtn(this, R.drawable.privatebrowser_ic_more, -1)
        PageHelper?.setTitleBar(this)

        // Four columns combined with the cap of eight in onNavigationsLoaded gives at most two
        // rows.
        val layoutManager = GridLayoutManager(this, 4)
        navigationAdapter = BrowserNavigationsAdapter()
        recyclerview?.layoutManager = layoutManager
        recyclerview?.adapter = navigationAdapter
    }

    private fun openTopListWithAnimation(url: String?) {
        // Computed only while the offset is not positive. The dp fallbacks apply only when a view
        // is null, not when its top is 0.
        if (slideOffset <= 0) {
            val rlTopDis = rl_mid?.top ?: DimenUtil.dp2px(100F)
            val editTopDis = edt_url?.top ?: DimenUtil.dp2px(300F)
            slideOffset = rlTopDis + editTopDis + DimenUtil.dp2px(46F)
        }
        val animation = TranslateAnimation(0F, 0F, 0F, -slideOffset.toFloat())
        animation.duration = 200
        // fillAfter keeps the content shifted up until the reverse animation in onActivityResult
        // brings it back.
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(anim: Animation?) {}
            override fun onAnimationRepeat(anim: Animation?) {}
            // The next screen opens only after the 200 ms slide ends. The URL extra is added only
            // when it is non-empty.
            override fun onAnimationEnd(anim: Animation?) {
                val intent = Intent(this@BrowserMainActivity, BrowserTopListActivity::class.java)
                if (StringUtils.isNotEmpty(url)) {
                    intent.putExtra("intent_url", url)
                }
                startActivityForResult(intent, 1000)
                overridePendingTransition(0, 0)
            }
        })
        getContentLayout()?.startAnimation(animation)
    }

    override fun onNextClicked() {
        if (StringUtils.isNotEmpty(searchUrl)) {
            openTopListWithAnimation(searchUrl)
        } else {
            // With no stored URL there is nothing to reopen, so the menu is disabled instead.
            menuDialog?.setEnabled(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            returningFromSubPage = true
            // Reverses the slide, from -slideOffset back to 0, over 520 ms.
            val an = TranslateAnimation(0F, 0F, (-slideOffset).toFloat(), 0F)
            an.duration = 520
            an.fillAfter = true
            getContentLayout()?.startAnimation(an)
            // No data disables the menu. The out flag exits the browser. Otherwise the returned
            // URL is stored and the menu is enabled only if that URL is non-empty.
            data?.let {
                if (it.getBooleanExtra("intent_is_out", false)) {
                    exitBrowser()
                } else {
                    searchUrl = it.getStringExtra("intent_url") ?: ""
                    menuDialog?.setEnabled(StringUtils.isNotEmpty(searchUrl))
                }
            } ?: menuDialog?.setEnabled(false)
        } else if (RESULT_OK == resultCode && REQUEST_SETTINGS == requestCode) {
        } else if (RESULT_OK == resultCode && REQUEST_BOOKMARKS == requestCode) {
            if (data != null) {
                val bookmark = data.getStringExtra("bookmark")
                if (StringUtils.isNotEmpty(bookmark)) {
                    // After a 500 ms delay the bookmark goes through openUrl, which uses the same
                    // slide-and-open path as a shortcut.
                    AppContextHolder.postDelayed({ openUrl(bookmark) }, 500)
                }
            }
        }
    }

    override fun onHomeClicked() {}

    override fun onBackPressed() {
        exitBrowser()
    }

    override fun onResume() {
        super.onResume()
        // Counts a use only for resumes not caused by the top list; the flag is cleared so the
        // next resume counts again.
        if (!returningFromSubPage) {
            trackEvent("Sum_Browser_Use")
        } else {
            returningFromSubPage = false
        }
    }

    override fun onTitleRightTipPressed() = showMenu()

    fun showMenu() {
        if (CommonUtil.isFastTouch()) {
            return
        }
        EventTracker.logEvent("Browser_Menu_Click", "HOME")
        // Created once, with this activity as listener, and reused on later taps.
        if (menuDialog == null) {
            menuDialog = MenuDialog().setListener(this)
        }
        menuDialog?.setSubBehaviorId("HOME")
        menuDialog?.show(supportFragmentManager)
    }

    override fun onBookmarksClicked() {
        val intent = Intent(this, BookmarkActivity::class.java)
        startActivityForResult(intent, REQUEST_BOOKMARKS)
    }

    override fun onSettingsClicked() {
        val intent = Intent(this, BrowserSetActivity::class.java)
        startActivityForResult(intent, REQUEST_SETTINGS)
    }

    override fun onQuitClicked() {
        exitBrowser()
    }

    /**
     * 点击搜索栏
     */
    private fun onSearchBoxClick(v: View?) {
        if (CommonUtil.isFastTouch()) {
            return
        }
        trackEvent("Browser_Home_SearchBox_Click")
        openTopListWithAnimation(searchUrl)
    }

    /**
     * 点击快捷方式
     */
    private fun onShortcutClick(v: View?, model: BroswerNavigations, position: Int) {
        if (CommonUtil.isFastTouch()) {
            return
        }
        trackEvent("Browser_Home_Shortcut_Click")
        openTopListWithAnimation(model.url)
    }

    override fun onNavigationsLoaded(model: BrowserNavigationsModel?) {
        var tempModel = model
        if (model == null) {
            tempModel = presenter?.getCachedNavigations()
        }
        tempModel?.run {
            if (StringUtils.isNotEmpty(data)) {
                data?.let {
                    // Keeps at most the first eight entries; a list of 12 shows items 0 to 7.
                    val navigations = if (it.size > 8) it.subList(0, 8) else it
                    navigationAdapter?.clear()
                    navigationAdapter?.addAll(navigations)
                }
            }
        }
        // Only the null call from loadData requests new data, so delivering a real model here does
        // not trigger another load.
        if (model == null) {
            presenter?.loadNavigations()
        }
    }

    override fun onNavigationsLoadFailed(isNetworkError: Boolean?) {
    }

    private fun openUrl(url: String?) {
        openTopListWithAnimation(url)
    }

    companion object {
        /**
         * Request codes kept distinct from 1000, which is used for the top-list screen.
         */
        private const val REQUEST_SETTINGS = 1001
        private const val REQUEST_BOOKMARKS = 1002
    }
}
