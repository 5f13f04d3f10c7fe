/*
 * Shows an About screen: the version name with a "v" prefix, a red dot whose visibility follows a
 * stored update-tip flag, and three tappable texts. Each tap goes to a handler that logs an
 * analytics event and then opens a page: the privacy policy or the terms in the in-app browser, or
 * a social page. Layout, view setup and listener binding come in through overrides of
 * BaseActivity's hooks.
 */
package com.cylerix.android.keepsafe.ui.setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.R as SafeR
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.browser.BrowserWebActivity
import com.pelrivik.android.base.utils.ApkUtil
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import app.ui.dialog.UpdateDialog
import app.ui.dialog.UpdateLoadingDialog

class AboutActivity : BaseActivity() {

    /**
     * The lambdas' view argument is unused, so the handlers take no parameters.
     */
    override fun initListeners() {
        findViewById<TextView>(SafeR.id.tv_follow_us).setOnClickListener { v: View ->
            onFollowUsClick()
        }
        findViewById<TextView>(SafeR.id.tv_policy).setOnClickListener { v: View ->
            onPrivacyClick()
        }
        findViewById<TextView>(SafeR.id.tv_service).setOnClickListener { v: View ->
            onTermsClick()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initPresenter() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        initToolbar()
        UpdateLoadingDialog()
        titleBar.setSubPageTitle(R.string.Sidebar_About)
        UpdateDialog()
        findViewById<TextView>(SafeR.id.tvVersionName).text = ("v" + ApkUtil.getVersionName(this))   //显示版本
    }

    override fun onResume() {
        super.onResume()
        // This runs in onResume rather than initView, so the dot is rechecked each time the screen
        // returns to the front. A missing "show_update_tip" key counts as false, and GONE also
        // removes the dot's layout space.
        findViewById<ImageView>(SafeR.id.ivReddot).visibility = if (KeyValueStore.getInstance().getBoolean("show_update_tip", false)) View.VISIBLE else View.GONE
    }

    override fun initData() {
    }

    fun onPrivacyClick() {
        trackEvent("More_Privacy_Click")
        // Each link handler logs its event name before opening the page, with a localized string
        // as the page title.
        BrowserWebActivity.open(this, getString(R.string.PrivatePolicy), "https://www.vendor.example/product/privacy-policy.html")
    }

    fun onTermsClick() {
        trackEvent("More_Agreement_Click")
        BrowserWebActivity.open(this, getString(R.string.TermsOfService), "https://vendor.example/terms-service.html")
    }

    fun onFollowUsClick() {
        trackEvent("More_Follow_Click")
        val fbId = "100000000000001"
        // The app-scheme link is passed first and the web URL second, and both are built from the
        // same page id.
        CommonUtil.openUrlWithFallback(this, "fb://page/$fbId", "https://www.facebook.com/SampleProduct-$fbId/")
    }
}
