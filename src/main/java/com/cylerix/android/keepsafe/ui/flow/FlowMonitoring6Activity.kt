/*
 * Shows today's per-app data usage behind a scanning animation. initData starts the radar and
 * ripple animations and the native banner ad, then runs fetchFlowApps on the io scheduler.
 * fetchFlowApps fills flowAppList and totalFlow, sorts the list and emits once. On the main
 * thread, refreshAppList slides the scanning overlay away and hands a header row plus the sorted
 * apps to the adapter. A NativeAdDailyCommand on the EventBus retries the banner while none is
 * held, and onStop and onDestroy stop the animations and close the ad unit.
 */
package com.cylerix.android.keepsafe.ui.flow

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.cylerix.android.keepsafe.adapter.FlowAppInfoAdapter
import com.cylerix.android.keepsafe.command.NativeAdDailyCommand
import com.cylerix.android.keepsafe.data.FlowAppInfo
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.ADLoadTiming
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.ScanFlowMonitoringCallback
import com.cylerix.android.keepsafe.util.scanFlowApps
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.EventBus
import com.pelrivik.android.base.utils.L
import app.device.DisplayInfo
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_flow_monitoring6.*

class FlowMonitoring6Activity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_flow_monitoring6
    }

    // Replaced with the scan's todayFlow by onScanResult, which is set on the io thread. It is
    // read on the main thread by refreshAppList after the emission.
    private var totalFlow = 0L
    private var adapter: FlowAppInfoAdapter? = null
    private var scanAnimator: ObjectAnimator? = null
    private var radarAnimation: Animation? = null
    private var nativeBannerAd: Any? = null
    // Raw scan results, sorted in place by flow, largest first. displayList is what the adapter
    // receives: the header row followed by these entries.
    private val flowAppList = ArrayList<FlowAppInfo>()
    private val displayList = ArrayList<FlowAppInfo>()

    // Only reached from onStop when finishing, so a pending overlay slide does not outlive the
    // screen.
    private fun cancelScanAnimator() {
        if (scanAnimator != null && scanAnimator?.isRunning == true) {
            scanAnimator?.cancel()
        }
    }

    // displayList is appended to and never cleared. With the single emission from fetchFlowApps it
    // holds exactly one header followed by the apps.
    private fun refreshAppList() {
        startScanAnimation()
        adapter?.setAllFlow(totalFlow)
        // Header item shown above the per-app list
        val item = FlowAppInfo("", (resources.getDrawable(R.drawable.ic_app)), -1, "", "type_flow_app_day", 0)
        displayList.add(item)
        displayList.addAll(flowAppList)

        adapter?.addAll(displayList)
    }

    // A null result from showAd leaves the banner view untouched and lets onAppCommand try again
    // later.
    private fun loadNativeBanner() {
        nativeBannerAd =
            AdManager.instance.showAd(
                this,
                ADFrom.PLACE_DAILY_NB,
                common_native_banner_view,
                true
            )
        if (nativeBannerAd != null) {
            common_native_banner_view.visibility = View.VISIBLE
        }
    }

    // The radar pulse is stopped first, then rl_scan_flow moves up by a full screen height while
    // fading out over 1000 ms. For example, on a 1920 px screen translationY runs from 0 to -1920.
    private fun startScanAnimation() {
        radarAnimation?.cancel()

        val translationY = PropertyValuesHolder.ofFloat("translationY", 0f, -DisplayInfo.getScreenHeight().toFloat())

        val alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        scanAnimator =
                ObjectAnimator.ofPropertyValuesHolder(rl_scan_flow, translationY, alpha)
        scanAnimator?.addListener(object : Animator.AnimatorListener {
            // Android also calls onAnimationEnd after a cancel. So cancelling in onStop still
            // hides the overlay and still tracks this event.
            override fun onAnimationEnd(animation: Animator) {
                trackEvent("DataMonitoring_ScanningResult_Show")
                rl_scan_flow?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
        scanAnimator?.interpolator = LinearInterpolator()
        scanAnimator?.duration = 1000
        scanAnimator?.start()
    }

    override fun initData() {
        trackEvent("Homepage_networkflow_enter")
        // The ad is requested before loadNativeBanner asks AdManager to show it. If nothing is
        // ready yet, the EventBus command path retries.
        AdManager.loadAd(ADLoadTiming.EnterFeature, ADFrom.PLACE_DAILY_NB)
        loadNativeBanner()
        radarAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.radar_anim_n)
        val lin = LinearInterpolator()
        radarAnimation?.interpolator = lin
        iv_circle.startAnimation(radarAnimation)
        // The ripple starts from an 82 dp radius in white.
        object_rippleview?.setInitialRadius(DisplayInfo.dp2px(82f))
        object_rippleview?.setColor(ContextCompat.getColor(this, R.color.white))
        object_rippleview?.start()
        // bindToLifecycle ties the subscription to the activity lifecycle. The scan runs on an io
        // thread, and the result reaches onRefreshEvent on the main thread.
        Observable.create<String> { t: ObservableEmitter<String> ->
            fetchFlowApps(this, t)
        }
                .compose(bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onRefreshEvent(this, it) }, { logError(it) })
    }

    // Each NativeAdDailyCommand posted while the activity is alive triggers onAppCommand.
    override fun subscribeEvents() {
        EventBus.getInstance().toObservable(NativeAdDailyCommand::class.java)
            .compose(bindToLifecycle())
                .subscribe({ onAppCommand(this, it) }, { ignoreError(it) })
    }

    override fun initView(savedInstanceState: Bundle?) {
        initToolbar()
        titleBar.setSubPageTitle(R.string.DataMonitoring)
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerview.layoutManager = linearLayoutManager
        // refreshAppList reaches the adapter through a safe call, so it has no effect until this
        // adapter has been set.
        adapter = FlowAppInfoAdapter()
        recyclerview.adapter = adapter
    }

    override fun initListeners() {
    }

    companion object {
        @JvmStatic
        private fun onRefreshEvent(activity: FlowMonitoring6Activity, t: String) {
            activity.refreshAppList()
        }

        @JvmStatic
        private fun onAppCommand(activity: FlowMonitoring6Activity, appCommand: NativeAdDailyCommand) {
            // Any NativeAdDailyCommand retries the banner, but only while none has loaded yet.
            if (activity.getNativeBannerAd() == null) {
                activity.loadNativeBanner()
            }
        }

        @JvmStatic
        private fun fetchFlowApps(activity: FlowMonitoring6Activity, t: ObservableEmitter<String>) {
            // Only flowAppInfoList and todayFlow from the callback are used. A null list adds
            // nothing, but todayFlow is still stored.
            scanFlowApps(activity, false, null, null, object : ScanFlowMonitoringCallback {
                override fun onScanResult(flowAppInfoList: ArrayList<FlowAppInfo>?, todayFlow: Long) {
                    flowAppInfoList?.let {
                        activity.flowAppList.addAll(it)
                    }
                    activity.totalFlow = todayFlow
                }
            })

            // Sorting and emitting follow scanFlowApps directly, so only entries that onScanResult
            // delivers before scanFlowApps returns are sorted and shown.
            try {
                activity.flowAppList.sortWith(Comparator { f0, f1 -> compareByFlow(f0, f1) })
            } catch (e: Exception) {
                // After onError the stream is terminated, so the following onNext is not
                // delivered. logError then reports "sortData" and the list is never shown.
                t.onError(Throwable("sortData"))
            }
            t.onNext("")
        }

        // Sorts by flow, largest first
        @JvmStatic
        private fun compareByFlow(f0: FlowAppInfo, f1: FlowAppInfo) = when {
            // With flows 5 and 9, f0 = 5 and f1 = 9 returns 1, which places 9 before 5.
            f0.flow < f1.flow -> 1
            f0.flow > f1.flow -> -1
            else -> 0
        }

        @JvmStatic
        private fun logError(e: Throwable) {
            L.e(e.message)
        }

        @JvmStatic
        private fun ignoreError(e: Throwable) {
        }
    }

    fun getNativeBannerAd() = nativeBannerAd

    override fun onDestroy() {
        // Releases the ad unit the banner used.
        AdManager.closeAdUnit(100710072)
        super.onDestroy()
    }

    // Animations keep running when the screen is only backgrounded. They are cancelled only once
    // the activity is finishing.
    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            radarAnimation?.cancel()
            cancelScanAnimator()
        }
    }
}
