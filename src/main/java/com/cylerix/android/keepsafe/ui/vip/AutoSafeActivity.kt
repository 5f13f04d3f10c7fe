/*
 * Screen for the auto safety check feature, with one switch and a bottom VIP button. The switch
 * state is stored under "auto_safe" and announced as an AutoSafeEvent. initView restores the
 * switch from storage. onCheckedChanged enables the feature only for VIP users; others are sent to
 * the VIP page or the purchase flow, and the switch goes back off. onResume shows or hides the VIP
 * button depending on VIP status. No permission is involved.
 */
package com.cylerix.android.keepsafe.ui.vip

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import com.pelrivik.android.base.EventDispatcher
import app.storage.KeyValueStore
import app.config.AppCache2
import app.main.android.core.event.AutoSafeEvent
import app.ads.interstitial.AbTestManager
import app.ads.interstitial.GooglePayHelper
import app.ads.interstitial.NetworkUtils
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.activity_auto_safe.*

class AutoSafeActivity : BaseActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    override fun getLayoutResId(): Int {
        return R.layout.activity_auto_safe
    }

    override fun initData(savedInstanceState: Bundle?) {
        AppCache2.autoSafeFlag = true
        trackEvent("AutoCheck_AutoCheck_Show")
        trackEvent("AutoDetect_MainPage_Show")
        trackEvent("Sum_AutoDetect_Use")
        initTitleBar()
        initPay.setBackgroundColor(resources.getColor(R.color.bg_auto_safe_top))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.bg_auto_safe_top))
        titleBar.setSubPageTitle(R.string.Subscribe_AutoSafe)
    }

    override fun initView() {
        // A missing key reads as off.
        cb_set?.isChecked = KeyValueStore.getInstance().getBoolean("auto_safe", false)
    }

    override fun onPostInit() {}

    override fun setupListeners() {
        tv_vip?.setOnClickListener(this)
        cb_set?.setOnCheckedChangeListener(this)
    }

    // Stores the flag and posts AutoSafeEvent without checking VIP status, which onCheckedChanged
    // does before calling it.
    fun setAutoSafeEnabled(enabled: Boolean) {
        KeyValueStore.getInstance().putBooleanMmkv("auto_safe", enabled)
        EventDispatcher.getDefault().post(AutoSafeEvent(enabled))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        trackEvent("AutoDetect_TimerSwitch_Click")
        if (isChecked) {
            // On this path, true is stored only for VIP users.
            if (NetworkUtils.isVip()) {
                setAutoSafeEnabled(true)
            } else {
                // The A/B check decides between the VIP page and a direct purchase.
                if (AbTestManager.shouldShowVipPage()) {
                    VipActivity.startVipActivity(this)
                } else {
                    GooglePayHelper.startPurchase(this)
                }
                // Unchecking the switch re-enters onCheckedChanged with false, which logs
                // AutoCheck_AutoCheck_Click and stores and posts false.
                cb_set?.isChecked = false
            }
        } else {
            trackEvent("AutoCheck_AutoCheck_Click")
            setAutoSafeEnabled(false)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_vip -> {
                trackEvent("AutoCheck_BottomVip_Click")
                trackEvent("VIP_Pop_Show_FromAutoSafetyCheck")
                trackEvent("AutoDetect_GoVIP_Click")
                VipActivity.startVipActivity(this)
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Visibility changes only when it differs from the target, so BottomVip_Show is logged
        // once each time the button goes from hidden to visible.
        if (NetworkUtils.isVip()) {
            if (tv_vip?.visibility != View.GONE) {
                tv_vip?.visibility = View.GONE
            }
        } else {
            if (tv_vip?.visibility != View.VISIBLE) {
                trackEvent("AutoCheck_BottomVip_Show")
                tv_vip?.visibility = View.VISIBLE
            }
        }
    }
}
