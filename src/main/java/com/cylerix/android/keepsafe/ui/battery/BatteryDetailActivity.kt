/*
 * Shows the battery optimization result and then fills the page with a native ad and a
 * recommendation list. initView reads a mode and an app count from the intent, sets the result
 * icon and text, and posts two delayed jobs. The native ad loads after 1 s and the recommendation
 * list refreshes after 1.2 s. Each BatteryNAdCommand posted on the EventBus runs the ad load again
 * for as long as the activity lives. Opening the page marks placement 100710071 as shown.
 */
package com.cylerix.android.keepsafe.ui.battery

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.NotificationHelperStore
import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import com.cylerix.android.keepsafe.command.BatteryNAdCommand
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.widget.ResultRecommendView
import com.pelrivik.android.base.utils.L

class BatteryDetailActivity : BaseActivity() {

    /**
     * Result mode from the "intent_param_mode" extra, default 0. Case 0 shows the best-state
     * result, and cases 1 and 2 show the closed-app count. Any other value leaves the layout's own
     * icon and text.
     */
    private var mode = 0

    /**
     * Both delays count from initView, so the recommendation list refreshes 200 ms after the ad
     * request starts.
     */
    private fun scheduleShowNativeView() {
        AppContextHolder.postDelayed(
            { showNativeView() },
            1000L
        )
    }

    private fun scheduleRecommendView() {
        AppContextHolder.postDelayed(
            { showRecommendView() },
            1200L
        )
    }

    private fun showRecommendView() {
        // The safe call skips the refresh when the layout has no result_recommend_view. The third
        // argument is read at refresh time, 1.2 s after initView.
        findViewById<ResultRecommendView>(R.id.result_recommend_view)?.refresh(
            ResultRecommendView.PageFrom.BATTERY,
            8,
            isNativeAdEnabled()
        )
    }

    /**
     * The same id is passed to markPositionShown in initView, and that call runs before this
     * check.
     */
    private fun isNativeAdEnabled(): Boolean = InterstitialAds.canShow(100710071)

    private fun showNativeView() {
        // Both the delayed post and the event subscription can fire after the activity has begun
        // closing, so the ad request is skipped in that case.
        if (isFinishing || isDestroyed) return
        InterstitialAds.loadBannerAd(
            ADFrom.Battery_Done_Mix,
            findViewById<FrameLayout>(R.id.common_native_ad),
            lifecycle
        ) {
            // The load callback may arrive later, so the activity state and the container are
            // checked again. The container is made visible and then faded in, alpha 0 to 1 over
            // 500 ms.
            if (!(isFinishing || isDestroyed) && findViewById<FrameLayout>(R.id.common_native_ad) != null) {
                findViewById<FrameLayout>(R.id.common_native_ad)?.visibility = View.VISIBLE
                ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.common_native_ad), View.ALPHA, 0.0f, 1.0f)
                    .apply {
                        duration = 500L
                    }
                    .start()
            }
        }
    }

    override fun subscribeEvents() {
        // Each BatteryNAdCommand triggers another ad load. bindToLifecycle ends the
        // subscription with the activity, and errors are dropped by the empty handler.
        EventBus.get().observe(BatteryNAdCommand::class.java)
            .compose(bindToLifecycle<BatteryNAdCommand>())
            .subscribe(
                {
                    L.b("showNativeView BatteryNAdCommand")
                    showNativeView()
                },
                {
                }
            )
    }

    override fun getLayoutId(): Int {
        // The layout and the resources come from the keepsecure R, while the view ids come from
        // the keepsafe R.
        return com.cylerix.android.keepsecure.R.layout.activity_battery_detail
    }

    override fun initView(bundle: Bundle?) {
        trackEvent("Battry_OptimizingResult_Show")
        trackEvent("Battery_Overpage_Show")
        // Defaults to 0 when the extra is missing. It is only shown, as a string, by modes 1 and
        // 2.
        val count = intent.getIntExtra("intent_param_appnum", 0)
        mode = intent.getIntExtra("intent_param_mode", 0)
        initTitleBar()
        window.statusBarColor = resources.getColor(com.cylerix.android.keepsecure.R.color.gradient_blue_start)
        titleBar.setBackgroundColorResource(resources.getColor(com.cylerix.android.keepsecure.R.color.gradient_blue_start))
        titleBar.setSubPageTitle(com.cylerix.android.keepsecure.R.string.PowerSaving)
        // Modes 1 and 2 set the same icon and text. Only mode 0 sends the extra
        // "Battry_Excellent_Show" event.
        when (mode) {
            0 -> {
                trackEvent("Battry_Excellent_Show")
                findViewById<ImageView>(R.id.ivResult).setImageResource(com.cylerix.android.keepsecure.R.drawable.cleanup_results_ic_complete)
                findViewById<TextView>(R.id.tvResult).text =
                    getString(com.cylerix.android.keepsecure.R.string.PowerSaving_Best)
            }
            1 -> {
                findViewById<ImageView>(R.id.ivResult).setImageResource(com.cylerix.android.keepsecure.R.drawable.battery_1)
                findViewById<TextView>(R.id.tvResult).text =
                    getString(com.cylerix.android.keepsecure.R.string.PowerSaving_Closed, count.toString())
            }
            2 -> {
                findViewById<ImageView>(R.id.ivResult).setImageResource(com.cylerix.android.keepsecure.R.drawable.battery_1)
                findViewById<TextView>(R.id.tvResult).text =
                    getString(com.cylerix.android.keepsecure.R.string.PowerSaving_Closed, count.toString())
            }
        }

        // Both calls only post work to AppContextHolder, so initView returns before any ad or list
        // appears.
        scheduleShowNativeView()
        scheduleRecommendView()

        InterstitialAds.markPositionShown(100710071)

        // The optimization moves the last battery notification time in NotificationHelperStore.
        NotificationHelperStore.updateBatteryShowTime()
    }

    override fun loadData() {

    }

    override fun initListeners() {

    }

    companion object
}
