/*
 * Settings screen that ties each row to an analytics event and an action: opening the store
 * listing, an external link, an in-app browser page or a sub-activity, sharing, or picking a
 * language. The update dot follows the stored show_update_tip flag. Sharing first asks DataManager
 * for share info on an I/O thread, then opens the share sheet on the main thread. If the request
 * fails, it shares string resources and the last cached url instead. The language flow keeps the
 * popup and a reused restart dialog in fields, so the dialog's cancel callback can close both.
 */
package com.cylerix.android.keepsafe.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.model.ShareModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.browser.BrowserWebActivity
import com.cylerix.android.keepsecure.R as SecureR
import com.pelrivik.android.base.net.model.ResponseModel
import com.pelrivik.android.base.utils.L
import com.cloud.tmc.vuid.util.StatusBarUtil
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.widget.PopupLanguage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.ui.dialog.RestartAppDialog

class SettingActivity : BaseActivity() {
    /**
     * Rebuilt on every language click; the field lets the dialog's cancel callback dismiss
     * whichever popup is currently shown.
     */
    private var languagePopup: PopupLanguage? = null
    /**
     * Created on the first language pick and then reused, so its cancel callback and mode are
     * reassigned on each later pick.
     */
    private var languageDialog: RestartAppDialog? = null

    override fun getLayoutId(): Int {
        return SecureR.layout.activity_setting
    }

    override fun initPresenter() {
    }

    override fun initViews(bundle: Bundle?) {
        // The base title bar is hidden and the root layout is padded down by the status bar height
        // instead, so content starts below the bar; a 24px bar gives 24px top padding.
        titleBar.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.vgAll).setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        refreshUpdateTipDot()
    }

    override fun initData() {
    }

    override fun bindListeners() {
        findViewById<View>(R.id.ivBack).setOnClickListener {
            onBackClick(it)
        }
        findViewById<View>(R.id.tvLanguage).setOnClickListener {
            onLanguageClick(it)
        }
        findViewById<View>(R.id.tvShare).setOnClickListener {
            onShareClick(it)
        }
        findViewById<View>(R.id.tvEvaluation).setOnClickListener {
            onRateClick(it)
        }
        findViewById<View>(R.id.tvFacebook).setOnClickListener {
            onFollowUsClick(it)
        }
        findViewById<View>(R.id.tvFeedBack).setOnClickListener {
            onFeedbackClick(it)
        }
        findViewById<View>(R.id.tvAbout).setOnClickListener {
            onAboutClick(it)
        }
        findViewById<View>(R.id.ivDownload).setOnClickListener {
            onRecommendKeeplockClick(it)
        }
        findViewById<View>(R.id.tvPolicy).setOnClickListener {
            onPrivacyPolicyClick(it)
        }
        findViewById<View>(R.id.tvService).setOnClickListener {
            onTermsOfServiceClick(it)
        }
    }




    override fun onResume() {
        super.onResume()
        // Read again on each resume, so a flag changed while another screen was in front shows up
        // on return.
        refreshUpdateTipDot()
    }

    /**
     * 刷新 升级小圆点
     */
    private fun refreshUpdateTipDot() {
        // Defaults to false, so the dot stays hidden until true is stored under this key.
        if (KeyValueStore.getInstance()
                .getBoolean("show_update_tip", false)
        ) {
            findViewById<ImageView>(R.id.ivUpdateTipDot).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivUpdateTipDot).visibility = View.GONE
        }
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * The transition is overridden after finishing so the none/left_out pair plays instead of the
     * platform default.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(SecureR.anim.none, SecureR.anim.left_out)
    }


    /**
     * 语言设置
     */
    private fun onLanguageClick(view: View) {
        trackEvent("Sidebar_Language_Click")
        // The popup needs a live window to attach to, so nothing is shown while the activity is
        // finishing.
        if (!isFinishing) {
            showLanguagePop()
        }
    }

    /**
     * 分享
     */
    private fun onShareClick(view: View) {
        trackEvent("Sidebar_Share_Click")
        // The share sheet opens only once the request ends, from either the success callback or
        // the error callback.
        requestShareInfo()
    }

    /**
     * 好评
     */
    private fun onRateClick(view: View) {
        trackEvent("Sidebar_Rate_Click")
        // Uses this app's own package name, so the listing opened is always this app's.
        CommonUtil.openGooglePlay(this, packageName)
    }

    /**
     * 关注我们
     */
    private fun onFollowUsClick(view: View) {
        trackEvent("Sidebar_FollowUs_Click")
        // Two targets are passed, a native-app URI and a web URL, and the helper chooses between
        // them.
        CommonUtil.openUrlWithFallback(
            this@SettingActivity,
            "fb://page/000000000000000",
            "https://www.facebook.com/ExampleVendorPage/"
        )
    }

    /**
     * 反馈
     */
    private fun onFeedbackClick(view: View) {
        trackEvent("Sidebar_Feedback_Click")
        startActivity(Intent(this@SettingActivity, FeedbackActivity::class.java))
    }

    /**
     * 关于
     */
    private fun onAboutClick(view: View) {
        trackEvent("Sidebar_About_Click")
        startActivity(Intent(this@SettingActivity, AboutActivity::class.java))
    }

    /**
     * 推荐锁机
     */
    private fun onRecommendKeeplockClick(view: View) {
        trackEvent("Sidebar_Recommend_Keeplock_Click")
        CommonUtil.openBrowser(this@SettingActivity, "https://go.onelink.me/app/LINK_ID_RECOMMEND")
    }

    /**
     * 隐私协议
     */
    private fun onPrivacyPolicyClick(view: View) {
        trackEvent("Sidebar_PrivacyPolicy_Click")

        BrowserWebActivity.open(
            this@SettingActivity,
            getString(SecureR.string.PrivatePolicy),
            "https://www.vendor-site.example/app/privacy-policy.html"
        )
    }

    /**
     * 服务协议
     */
    private fun onTermsOfServiceClick(view: View) {
        trackEvent("Sidebar_TermsofService_Click")

        BrowserWebActivity.open(this@SettingActivity, getString(SecureR.string.TermsOfService), "https://vendor.example/terms-service.html")
    }

    /**
     * 获取分享信息
     */
    private fun requestShareInfo() {
        try {
            // bindToLifecycle ties the subscription to the activity; the request runs on the I/O
            // scheduler and results come back on the main thread, where they start UI. A throw
            // while building the chain is swallowed, and then no share sheet appears.
            DataManager.getInstance().getShareInfo()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onShareInfoLoaded(it)
                }, {
                    onShareInfoError(it)
                })
        } catch (throwable: Throwable) {
        }
    }

    /**
     * 获取分享信息
     */
    private fun onShareInfoLoaded(model: ResponseModel<*>) {
        // The response data is read as a ShareModel, and every field below goes through that cast.
        L.log(
            ("获取分享信息" + "  title:" + (model.data as ShareModel).title
                    + "  content:" + (model.data as ShareModel).content
                    + "  url:" + (model.data as ShareModel).url
                    + "  img:" + (model.data as ShareModel).image)
        )
        // The url is cached so the error path can still share the most recent link from the
        // server.
        KeyValueStore.getInstance().putStringMmkv("share_url_key", (model.data as ShareModel).url)

        CommonUtil.shareToApps(
            this@SettingActivity,
            (model.data as ShareModel).title,
            getString(SecureR.string.more_txt_sharecontext),
            (model.data as ShareModel).content, (model.data as ShareModel).url
        )
    }

    /**
     * 获取分享信息失败
     */
    private fun onShareInfoError(throwable: Throwable) {
        L.log(("获取分享信息失败 ： " + throwable.message))
        // The app name, chooser title and share text come from string resources. The url is the
        // one cached by onShareInfoLoaded, or the built-in default if none was ever stored.
        CommonUtil.shareToApps(
            this@SettingActivity,
            getString(SecureR.string.keep_safe_app_name),
            getString(SecureR.string.Sidebar_Share_SelectShare),
            getString(SecureR.string.more_txt_sharecontext),
            KeyValueStore.getInstance().getString("share_url_key", "https://go.onelink.me/app/LINK_ID_SHARE")
        )
    }

    /**
     * 显示语言选择弹窗，选中后弹出确认对话框
     */
    private fun showLanguagePop() {
        // Each call makes a fresh popup and overwrites the previous reference.
        languagePopup = PopupLanguage(this)
        // On a pick, the chosen value t becomes the dialog's mode. Cancelling closes both the
        // dialog and this popup, which returns the user to the settings list.
        languagePopup!!.listener = { _, t ->
            if (languageDialog == null) {
                languageDialog = RestartAppDialog()
            }
            languageDialog?.cancelFunc = {
                languageDialog?.dismiss()
                languagePopup!!.dismiss()
            }
            languageDialog!!.mode = t
            if (!isFinishing) {
                // The class name is used as the fragment tag; the dialog is skipped if the
                // activity began finishing before the pick.
                languageDialog!!.show(supportFragmentManager, RestartAppDialog::class.java.name)
            }
        }
        // Centred over the root layout, which provides the window the popup attaches to.
        languagePopup!!.showAtLocation(findViewById<RelativeLayout>(R.id.vgAll), Gravity.CENTER, 0, 0)
    }

}
