/*
 * Shows the result page after CPU cooling. loadData records the time of the last cool-down.
 * initView draws one of the result variants chosen by the intent's mode and sets up the grade
 * view. If the interstitial placement can show, it schedules showNativeAd after 1 s, and it always
 * schedules the recommendation view after 1.5 s. Each CpuNAdCommand on the EventBus calls
 * showNativeAd again, and pressing back may show an ad before the page closes.
 */
package com.cylerix.android.keepsafe.ui.cpu

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.widget.GradeView
import com.cylerix.android.keepsafe.widget.ResultRecommendView
import app.config.AppCache2
import com.cylerix.android.keepsafe.command.CpuNAdCommand
import com.cylerix.android.keepsafe.util.GradeViewUtils
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.AppendAdHelper
import app.ads.interstitial.hasMissingPermissions
import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import app.storage.KeyValueStore
import app.analytics.EventTracker

/**
 * CPU 检测结果页
 */
class CPUDetailActivity : BaseActivity() {

    /**
     * Added to the end of an event name in initView, so the event is tracked once per page.
     */
    private var pageName = AppCache2.defaultPage

    /**
     * Stores the current time under "last_accelerate_or_cool_down_time" each time loadData runs.
     */
    override fun loadData() {
        KeyValueStore.getInstance().putLong("last_accelerate_or_cool_down_time", System.currentTimeMillis())
    }

    override fun subscribeEvents() {
        // Each CpuNAdCommand triggers showNativeAd again. Errors go to the
        // empty handler.
        EventBus.getDefault().toObservable(CpuNAdCommand::class.java)
            .compose(bindToLifecycle<Any>())
            .subscribe({ eventMessage -> showNativeAd() }) { }
    }

    /**
     * Asks about the same placement that showNativeAd reports on.
     */
    private fun isInsertAdReady(): Boolean {
        return InterstitialAds.canShow(100710071)
    }

    /**
     * Runs after the delay even if the page has closed; showNativeAd guards against that.
     */
    private fun showInsertAdDelayed() {
        AppContextHolder.postDelayed({ showNativeAd() }, 1000)
    }

    private fun showRecommendDelayed() {
        AppContextHolder.postDelayed({ showRecommend() }, 1500)
    }

    /**
     * loadBannerAd runs whether or not canShowAndReport returns true; that result only decides
     * whether the permission-skip event is logged. In the load callback, the activity and the view
     * are checked again before the ad container is shown and faded in over 500 ms.
     */
    private fun showNativeAd() {
        if (isFinishing || isDestroyed) return
        if (InterstitialAds.canShowAndReport(100710071, ADFrom.CPU_Done_Mix)) {
            if (hasMissingPermissions()) {
                EventTracker.logEvent("CpuCool_PermSkip_Result_NativeAD_Show")
            }
        }
        InterstitialAds.loadBannerAd(ADFrom.CPU_Done_Mix, findViewById<FrameLayout>(R.id.common_native_ad), lifecycle) {
            if ((isFinishing || isDestroyed) || findViewById<View>(R.id.common_native_ad) == null) {
                return@loadBannerAd
            }
            findViewById<View>(R.id.common_native_ad)?.visibility = View.VISIBLE
            val alpha = ObjectAnimator.ofFloat(findViewById<View>(R.id.common_native_ad), View.ALPHA, 0f, 1f)
            alpha.duration = 500
            alpha.start()
        }
    }

    override fun getLayoutId(): Int {
        return com.cylerix.android.keepsecure.R.layout.activity_cpu_detail
    }

    /**
     * Mode 0 shows the "excellent" variant and tracks it; modes 1 and 2 show the same check icon
     * and text. Any other value leaves the layout's defaults.
     */
    override fun initView(savedInstanceState: Bundle?) {
        trackEvent("CPU_Overpage_Show")
        trackEvent("CPU_Overpage_Show$pageName")
        initToolbar()
        intent.getIntExtra("intent_param_appnum", 0)
        mode = intent.getIntExtra("intent_param_mode", 0)
        window.statusBarColor = resources.getColor(com.cylerix.android.keepsecure.R.color.c3)
        titleBarView.setBackgroundColorResource(resources.getColor(com.cylerix.android.keepsecure.R.color.c3))
        titleBarView.setSubPageTitle(com.cylerix.android.keepsecure.R.string.CPU_Cooling)
        when (mode) {
            0 -> {
                trackEvent("CPUCool_Excellent_Show")
                findViewById<ImageView>(R.id.ivResult).setImageResource(com.cylerix.android.keepsecure.R.drawable.resultspage_ic_rocket_snow)
                findViewById<TextView>(R.id.tvResult).text = getString(com.cylerix.android.keepsecure.R.string.CPUCooling_Content1)
            }
            1 -> {
                findViewById<ImageView>(R.id.ivResult).setImageResource(com.cylerix.android.keepsecure.R.drawable.resultspage_ic_check)
                findViewById<TextView>(R.id.tvResult).text = getString(com.cylerix.android.keepsecure.R.string.CPUCooling_Content2)
            }
            2 -> {
                findViewById<ImageView>(R.id.ivResult).setImageResource(com.cylerix.android.keepsecure.R.drawable.resultspage_ic_check)
                findViewById<TextView>(R.id.tvResult).text = getString(com.cylerix.android.keepsecure.R.string.CPUCooling_Content2)
            }
        }
        GradeViewUtils.setupGradeView(findViewById<GradeView>(R.id.gradeview), this)
        // The native ad is scheduled here only when the placement can show; a later CpuNAdCommand
        // can still call showNativeAd directly.
        if (isInsertAdReady()) {
            showInsertAdDelayed()
        }
        showRecommendDelayed()
    }

    /**
     * The back-end ad helper is called before the normal back handling closes the page.
     */
    override fun onBackPressed() {
        AppendAdHelper.showAdIfAllowed(this, ADFrom.CPU_BackEnd_Insert)
        super.onBackPressed()
    }

    /**
     * Read from the intent in initView; 0 when the extra is absent.
     */
    private var mode: Int = 0

    /**
     * The view is cast to ResultRecommendView when it is present; isInsertAdReady is checked again
     * at the moment of the refresh.
     */
    private fun showRecommend() {
        val view = findViewById<View>(R.id.result_recommend_view)
        if (view != null) {
            (view as ResultRecommendView).refresh(ResultRecommendView.PageFrom.CPU, 9, isInsertAdReady())
        }
    }
}
