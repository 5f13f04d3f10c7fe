/*
 * Shows the result screen after a boost, cleaning or cooling run, then reveals a native ad below
 * it. initData reads the placement from the "type" extra, picks the title and icon from it, and
 * schedules startAnimationAndAd 1000 ms later. That method animates the result block and, 800 ms
 * further on, showAdAfterDelay enables back-to-finish and calls showNativeAd. resultHandled
 * records that the ad step was reached, and onStop reports a miss for the placement when the
 * screen finishes before that. A CleanEvent reruns the sequence after 200 ms, and an AdEvent
 * retries the ad while none is held.
 */
package com.cylerix.android.keepsafe.ui.simple

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.ViewIds
import com.cylerix.android.keepsafe.command.AdEvent
import com.cylerix.android.keepsafe.command.CleanEvent
import com.cylerix.android.keepsafe.ui.accelerate.AccelerateCleaningActivity
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.cpu.CPUCoolingActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.CleanRecordHelper
import app.ads.interstitial.hasMissingPermissions
import com.cylerix.android.keepsafe.util.RxUtils
import lib.app.module.feature.util.ad.NativeAdHandle as AdHolder
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.EventBus
import com.pelrivik.android.base.utils.L
import app.device.DisplayInfo
import app.storage.KeyValueStore

class NewResultActivity : BaseActivity() {
    /**
     * Holds whatever AdManager.showAd returned; a non-null value stops further show attempts, and
     * it is released in onDestroy only if it is an AdHolder.
     */
    private var nativeAd: Any? = null
    private var adFrom: ADFrom? = null
    /**
     * Back presses finish the screen only while this is false; it starts true, so back is
     * swallowed until showAdAfterDelay clears it, about 1.8 s after initData schedules the chain.
     */
    private var finishOnBack = true
    /**
     * Set once the ad step runs, whether or not an ad is actually shown, so onStop does not report
     * a miss.
     */
    private var resultHandled = false

    /**
     * 结效果View动画
     */
    fun animateResultView() {
        findViewById<LinearLayout>(ViewIds.vgResult).alpha = 0f
        findViewById<LinearLayout>(ViewIds.vgResult).apply {
            // The first animator fades alpha from 0 to 1 and the second slides translationY from
            // half the screen height to 0, both over 1000 ms; on a 2000 px tall screen the block
            // starts 1000 px below its place.
            val translationY = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
            val translationX = ObjectAnimator.ofFloat(this, "translationY", DisplayInfo.getScreenHeight(this@NewResultActivity) / 2f, 0f)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(translationY, translationX)
            animatorSet.duration = 1000
            animatorSet.start()
        }
    }

    /**
     * Title-bar back goes through the same gate as the hardware back key.
     */
    override fun onBackClick() {
        finishIfNeeded()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_func_over_handle
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initTitleBar()
        try {
            // A missing or non-ADFrom extra makes the cast throw; the exception is caught and
            // adFrom stays null for the default below.
            adFrom = intent.extras?.getSerializable("type") as ADFrom
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (adFrom == null) {
            adFrom = ADFrom.PLACE_ACCELERATE_RESULT_N
        }
        titleBarView?.apply {
            setSubPageTitle(
                when (adFrom) {
                    ADFrom.PLACE_ACCELERATE_RESULT_N -> R.string.Home_ScanResult_PhoneBoost
                    ADFrom.Virus_Result_Native -> R.string.Home_JunkFiles
                    ADFrom.PLACE_CPU_RESULT_N -> R.string.CPU_Cooling
                    else -> R.string.PowerSaving
                    }
            )
        }
        // CPU and power-saving placements both fall to the check-mark icon in getResultIconRes.
        findViewById<ImageView>(ViewIds.imgResult)?.setImageDrawable(ContextCompat.getDrawable(this, getResultIconRes()))
        val content = if (intent.extras != null) intent.extras?.getString("content") else null
        findViewById<TextView>(ViewIds.tvResult)?.text = content

        // Starts the animation-then-ad chain one second after setup.
        postDelayedAction(1000)
    }

    private fun getResultIconRes(): Int {
        return when (adFrom) {
            ADFrom.PLACE_ACCELERATE_RESULT_N -> R.drawable.resultspage_ic_rocket2
            ADFrom.Virus_Result_Native -> R.drawable.resultspage_ic_trashcan2
            else -> R.drawable.resultspage_ic_check2
        }
    }

    private fun startAnimationAndAd() {
        animateResultView()
        // The ad step starts 800 ms into the 1000 ms result animation.
        BaseApp.postDelayed(Runnable { showAdAfterDelay() }, 800)
    }

    private fun showAdAfterDelay() {
        // From here on, back presses finish the activity.
        setFinishOnBack(false)
        showNativeAd()
    }

    private fun showNativeAd() {
        // Delayed runnables and event callbacks can arrive after the screen has closed, so they
        // are dropped here.
        if (isFinishing || isDestroyed) {
            return
        }
        // Marked before the ad check so an attempt that yields no ad still counts as handled for
        // onStop.
        resultHandled = true
        // Only one ad is shown per screen; repeated CleanEvent or AdEvent calls stop here.
        if (nativeAd != null) {
            return
        }
        if (adFrom != null) {
            // Requests a load before asking AdManager to fill the container; if showAd returns
            // null nothing is shown and a later AdEvent can retry.
            AdManager.loadNativeAd()
            nativeAd = AdManager.instance.showAd(this, adFrom!!, findViewById<FrameLayout>(ViewIds.common_native_ad), false)
        }
        println("=============$nativeAd")
        if (nativeAd != null) {

            // Permission-skip events are logged only for the boost and CPU placements, split by
            // whether that flow's isExcellent() is true.
            if (hasMissingPermissions()) {
                if (adFrom == ADFrom.PLACE_ACCELERATE_RESULT_N) {
                    EventTracker.logEvent(if (AccelerateCleaningActivity.isExcellent()) "PhoneBoost_PermSkip_Excellent_NativeAD_Show" else "PhoneBoost_PermSkip_Result_NativeAD_Show")
                } else if (adFrom == ADFrom.PLACE_CPU_RESULT_N) {
                    EventTracker.logEvent(if (CPUCoolingActivity.isExcellent()) "CpuCool_PermSkip_Excellent_NativeAD_Show" else "CpuCool_PermSkip_Result_NativeAD_Show")
                }
            }
            findViewById<FrameLayout>(ViewIds.common_native_ad).visibility = View.VISIBLE
            // The container is made visible, then faded in over 600 ms.
            val adsAnim = ObjectAnimator.ofFloat(findViewById<FrameLayout>(ViewIds.common_native_ad), View.ALPHA, 0.0f, 1.0f)
            adsAnim.duration = 600
            adsAnim.start()
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Every back key event is consumed and routed to finishIfNeeded; other keys go to the
        // default dispatch.
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            finishIfNeeded()
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    private fun postDelayedAction(delayed: Long) {
        val startAd = Runnable { startAnimationAndAd() }
        BaseApp.postDelayed(startAd, delayed)
    }

    private fun finishIfNeeded() {
        if (!finishOnBack) {
            finish()
        }
    }

    fun setFinishOnBack(finishOnBack: Boolean) {
        this.finishOnBack = finishOnBack
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Only AdHolder instances are destroyed; any other ad object is left as is, and errors
            // are logged rather than rethrown.
            nativeAd?.let {
                println("onDestroy native start")
                if (nativeAd is AdHolder) {
                    (nativeAd as AdHolder).destroy()
                }
            }
        } catch (e: Exception) {
            L.error("onDestroy 异常 $e")
        }
    }

    override fun onStop() {
        super.onStop()
        // Runs only when the activity is actually finishing, not when it is merely hidden.
        if (isFinishing) {
            if (!resultHandled) {
                resultHandled = true
                if (adFrom != null) {
                    // Leaving before the ad step ran reports a miss for this placement, using the
                    // same unit id later passed to closeAdUnit.
                    AdManager.reportAdMiss(100710071, adFrom!!)
                }
            }
            // The ad unit is closed on every finish, whether or not an ad was shown.
            AdManager.closeAdUnit(100710071)
        }
    }

    override fun registerEvents() {
        // Each CleanEvent reruns the result animation and ad step 200 ms later; showNativeAd then
        // returns early if an ad is already held.
        EventBus.getDefault().toObservable(CleanEvent::class.java)
                .compose(RxUtils.observableTransformer())
                .compose(bindToLifecycle())
                .subscribe { postDelayedAction(200) }

        // The empty error handler keeps a stream error from reaching RxJava's default handler.
        EventBus.getDefault().toObservable(AdEvent::class.java)
                .compose(bindToLifecycle())
                .subscribe({
                    if (nativeAd == null) {
                        showNativeAd()
                    }
                }, {
                })
    }

    override fun setupViews() {
    }

    override fun loadData() {
        // Stores the time of this result as the last boost or cool-down time.
        KeyValueStore.getInstance().putLong("last_accelerate_or_cool_down_time", System.currentTimeMillis())
        CleanRecordHelper.record(3)
    }

    companion object
}
