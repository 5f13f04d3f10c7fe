/*
 * Shows the power-saving result screen, then requests a native ad below it. The flow starts at
 * initView and runs through initContent, postRunDelayed, showResultThenAd, resetAndShowAd and
 * showNativeView; the two EventBus listeners re-enter that flow at postRunDelayed or at
 * showNativeView. The exitLocked flag is shared by both back paths, onBackClick and
 * dispatchKeyEvent, which go through finishIfAllowed. The toBest extra only chooses which
 * analytics event name is reported.
 */
package com.cylerix.android.keepsafe.ui.battery

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import app.storage.AppUtils2
import com.cylerix.android.keepsafe.command.BatteryNAdCommand
import app.ads.events.BatteryAdFromHandler
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.SchedulerProvider
import app.ads.interstitial.hasMissingPermissions
import com.pelrivik.android.base.utils.L
import app.analytics.EventTracker
import kotlinx.android.synthetic.main.activity_battery_over_handle.*

class BatteryOverHandleActivity : BaseActivity() {
    private var toBest = false

    // Back is ignored while the result animation runs; unlocked once the ad is requested
    private var exitLocked = true

    override fun getLayoutId(): Int = com.cylerix.android.keepsecure.R.layout.activity_battery_over_handle

    override fun initView(savedInstanceState: Bundle?) {
        initContent()
    }

    override fun onBackClick() {
        finishIfAllowed()
    }

    @SuppressLint("SetTextI18n")
    private fun initContent() {
        initTitleBar()
        titleBar.setSubPageTitle(com.cylerix.android.keepsecure.R.string.PowerSaving)
        val data1 = intent.getStringExtra("data1")
        toBest = intent.getBooleanExtra("istobest", false)
        // A positive count such as "3" fills the closed-apps message with "3"; a missing extra or
        // "0" shows the generic result text.
        if (data1 != null && data1.toInt() > 0) {
            tvResult.text = getString(com.cylerix.android.keepsecure.R.string.PowerSaving_Closed, data1)
        } else {
            tvResult.text = getString(com.cylerix.android.keepsecure.R.string.Home_CleanResult_Content2)
        }
        // Timeline: the result slides in at 1000 ms, and the ad is requested and back unlocked at
        // 1800 ms, while the 1000 ms slide is still finishing.
        postRunDelayed(1000)
    }

    fun postRunDelayed(delay: Long) {
        AppContextHolder.postDelayed({ showResultThenAd() }, delay)
    }

    private fun showResultThenAd() {
        animateResultIn()
        AppContextHolder.postDelayed({ resetAndShowAd() }, 800L)
    }

    private fun resetAndShowAd() {
        setExitLocked(false)
        showNativeView()
    }

    fun showNativeView() {
        if (isDestroyed) {
            return
        }
        // Asked on every call, so each call through the bus or the timer can report a new show
        // check.
        val canShowAdFlag = InterstitialAds.canShowAndReport(
            100710071,
            ADFrom.Battery_Done_Mix
        )
        if (hasMissingPermissions() && canShowAdFlag) {
            EventTracker.onEvent(if (toBest) {
                "PowerSave_PermSkip_Excellent_NativeAD_Show"
            } else {
                "PowerSave_PermSkip_Result_NativeAD_Show"
            })
        }
        InterstitialAds.loadBannerAd(
            ADFrom.Battery_Done_Mix,
            common_native_ad,
            lifecycle
        ) {
            // The ad callback can arrive after the screen is gone, so both views are checked
            // before they are made visible and faded in over 600 ms.
            if (
                !isDestroyed
                && common_native_ad != null
                && bg != null
            ) {
                common_native_ad?.visibility = View.VISIBLE
                bg?.visibility = View.VISIBLE
                val alpha = ObjectAnimator.ofFloat(common_native_ad, View.ALPHA, 0f, 1f)
                alpha.duration = 600L
                alpha.start()
                val alpha2 = ObjectAnimator.ofFloat(bg, View.ALPHA, 0f, 1f)
                alpha2.duration = 600L
                alpha2.start()
            }
        }
    }

    fun animateResultIn() {
        vgResult.alpha = 0f
        val alpha = ObjectAnimator.ofFloat(vgResult, "alpha", 0f, 1f)
        // The group starts half a screen below its place, e.g. 1000 px on a 2000 px screen, and
        // rises to 0 while fading in.
        val marginTop =
            ObjectAnimator.ofFloat(vgResult, "translationY", AppUtils2.getScreenHeight(this) / 2f, 0f)
        val animSet = AnimatorSet()
        animSet.playTogether(alpha, marginTop)
        animSet.duration = 1000
        animSet.start()
    }

    override fun initListener() {
        // Handler events restart the result animation after 200 ms, which also re-requests the ad;
        // command events request the ad at once.
        EventBus.getInstance()
            .toObservable(BatteryAdFromHandler::class.java)
            .observeOn(SchedulerProvider.ui())
            .compose(bindToLifecycle())
            .subscribe {
                onCleanFinished(it)
            }
        EventBus.getInstance()
            .toObservable(BatteryNAdCommand::class.java)
            .compose(bindToLifecycle())
            .subscribe({ onNativeAdCommand(it) }, { })
    }

    private fun Throwable.ignoreError() {

    }

    private fun onNativeAdCommand(event: BatteryNAdCommand) {
        L.d("showNativeView BatteryNAdCommand")
        showNativeView()
    }

    private fun onCleanFinished(event: BatteryAdFromHandler) {
        postRunDelayed(200L)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is always consumed here, so while exit is locked, pressing it does nothing at all.
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            finishIfAllowed()
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    fun finishIfAllowed() {
        if (exitLocked) {
            return
        }
        finish()
    }

    override fun getData() {}

    override fun setCreate() {}

    fun setExitLocked(exitLocked: Boolean) {
        this.exitLocked = exitLocked
    }

    companion object
}
