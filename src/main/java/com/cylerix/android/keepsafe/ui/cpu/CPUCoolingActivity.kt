/*
 * Runs the CPU cooling screen and then opens a result page. initView copies the app list cached by
 * the scan into appList. loadData then joins two observables: one calls killBackgroundApp for each
 * listed package on an IO thread, and one plays a five-second animator on the main thread that
 * shows each app's icon and name in turn. When both have emitted, scheduleNotification cancels the
 * CPU remote notification, stores the next notification time and calls onCoolingOver, which picks
 * the result page from appNum. Saved state (appNum, isOver, isShowAd) and isSkipped stop a
 * recreated or resumed instance from running the cooling a second time.
 */
package com.cylerix.android.keepsafe.ui.cpu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.RemoteType
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.pelrivik.android.base.utils.L
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.config.AppCache2
import app.scan.data.ScanCache
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.PlacementIds
import app.ads.interstitial.ResultNavigator
import app.ads.interstitial.ThemeHelper
import app.ads.interstitial.hasMissingPermissions
import app.ads.interstitial.killBackgroundApp
import app.storage.KeyValueStore
import app.analytics.EventTracker
import java.util.concurrent.TimeUnit

/**
 * CPU 冷却 -> 结果
 */
class CPUCoolingActivity : BaseActivity() {
    /**
     * Set true by onCoolingOver and kept in the saved instance state; when it is true, onPause and
     * initView set isSkipped.
     */
    private var isOver: Boolean = false

    /**
     * Created inside createAnimationObservable; finish clears and stops it through cancelAnimator.
     */
    private var animator: ValueAnimator? = null
    /**
     * Read from the intent in loadData (default 0) or restored from saved state (default -1);
     * showAds opens finishPage for 0 and finishPageWithAd for any other value.
     */
    private var appNum: Int = 0
    private var isActive: Boolean = true
    /**
     * Filled once in initView from ScanCache.cpuAppInfos; sets both the packages to kill and the
     * animator's range.
     */
    private val appList = ArrayList<CPUScanAndListActivity.AppInfoDataSource>()

    /**
     * When true, loadData returns at once, so neither the kills nor the animation run again.
     */
    private var isSkipped: Boolean = false

    /**
     * combineLatest emits only after both sources have emitted. The kill stream emits true once
     * all kills are done, and the animation emits "" when it ends, so the result comes after the
     * slower of the two. If the animation completes without emitting, the combined stream emits
     * nothing.
     */
    override fun loadData() {
        if (isSkipped) {
            return
        }
        appNum = intent.getIntExtra("intent_param_appnum", 0)
        // The Boolean only marks that the kills are done; the animation's string is passed on.
        Observable.combineLatest(createNoticeObservable(), createAnimationObservable(), object : BiFunction<Boolean, String, String> {
            override fun apply(aBoolean: Boolean, s: String): String {
                return s
            }
        })
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle<String>())
            .subscribe(object : Consumer<String?> {
                override fun accept(s: String?) {
                    scheduleNotification(this@CPUCoolingActivity, s)
                }
            })
    }

    /**
     * Listeners are removed before cancel, so the onAnimationEnd that cancel fires cannot emit ""
     * and start result navigation while the activity is finishing; any exception is ignored.
     */
    private fun cancelAnimator() {
        if (animator != null) {
            try {
                animator!!.removeAllUpdateListeners()
                animator!!.removeAllListeners()
                if (animator!!.isRunning || animator!!.isStarted) {
                    animator!!.cancel()
                }
            } catch (throwable: Throwable) {
            }
        }
    }


    /**
     * Sets excellent so isExcellent() returns true for this run, then navigates with true and an
     * app count of 0.
     */
    private fun finishPage() {
        excellent = true
        ResultNavigator.navigate(this, true, 0)
        finish()
    }

    /**
     * With an empty appList no app is killed, and true is emitted at once.
     */
    private fun createNoticeObservable(): Observable<Boolean> {

        return Observable.create<Boolean>(object : ObservableOnSubscribe<Boolean> {
            override fun subscribe(e: ObservableEmitter<Boolean>) {
                for (data in appList) {
                    killBackgroundApp(this@CPUCoolingActivity, data.getPackageName()!!)
                }
                e.onNext(true)
                e.onComplete()
            }

        }).subscribeOn(Schedulers.io())
    }

    /**
     * The animator counts from 0 to appList.size over 5000 ms at a linear rate; with 3 apps the
     * values run 0..3. It is subscribed on the main thread because the animator and the view
     * updates must run there.
     */
    private fun createAnimationObservable(): Observable<String> {
        return Observable.create<String>(object : ObservableOnSubscribe<String> {
            override fun subscribe(e: ObservableEmitter<String>) {
                animator = ValueAnimator.ofInt(0, appList.size)
                animator!!.duration = 5000
                animator!!.interpolator = LinearInterpolator()
                animator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        // Completing without emitting keeps the combined stream from navigating
                        // away from a page that is closing.
                        if (isFinishing || isDestroyed) {
                            e.onComplete()
                            return
                        }
                        val value = animation.animatedValue as Int
                        // The last value equals appList.size (3 for 3 apps), which has no entry,
                        // so that frame leaves the last icon and name in place.
                        if (appList.size > value) {
                            val ivIcon = findViewById<ImageView>(R.id.iv_icon)
                            if (ivIcon != null)
                                ivIcon.setImageDrawable(AppInstallReceiver.getAppIcon(appList[value].getPackageName()))
                            val tvBom = findViewById<TextView>(R.id.tv_bom)
                            if (tvBom != null)
                                tvBom.text = getString(com.cylerix.android.keepsecure.R.string.PhoneBoost_Result_Content1, appList[value].getAppName())
                        }
                    }

                })
                // Emits "" only once, at the natural end, which releases combineLatest.
                animator!!.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        e.onNext("")
                        e.onComplete()
                    }
                })
                if (animator != null) animator!!.start()
            }

        }).subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * When the saved state shows cooling already finished, setup returns early and isSkipped makes
     * loadData do nothing.
     */
    override fun initView(savedInstanceState: Bundle?) {
        L.b("sdfsdfsdf:initView")
        if (savedInstanceState != null) {
            L.b("sdfsdfsdf:initView1")
            appNum = savedInstanceState.getInt("cpu_cooling_appnum", -1)
            isOver = savedInstanceState.getBoolean("cpu_cooling_is_over", false)
            isShowAd = savedInstanceState.getBoolean("cpu_cooling_is_show_ad", false)
            if (isOver) {
                isSkipped = true
                return
            }
        }

        trackEvent("CPUCool_Optimizing_Show")
        // A null cache leaves appList empty, so no app is killed and the animator runs from 0 to
        // 0.
        val list = ScanCache.cpuAppInfos
        list?.let { appList.addAll(it) }
        ScanCache.batteryAppInfos = null
        initToolbar()
        window.statusBarColor = ThemeHelper.getBackgroundColor()
        titleBarView.setBackgroundColorResource(ThemeHelper.getBackgroundColor())
        titleBarView.setSubPageTitle(com.cylerix.android.keepsecure.R.string.CPU_Cooling)

        window.statusBarColor = ThemeHelper.getBackgroundColor()

        AppCache2.currentPage = "CPU"
        AppCache2.currentSource = "CPU"
        // Reports the interstitial placement's status as this page opens.
        InterstitialAds.onAdStatusChanged(PlacementIds.getInterstitialPosition())
    }

    /**
     * Only saved to and restored from instance state.
     */
    private var isShowAd: Boolean = false

    /**
     * Clears excellent and passes the number of apps to the result page.
     */
    private fun finishPageWithAd(appNum: Int) {
        L.b("sdfsdfsdf:finishThisPage2")
        excellent = false
        ResultNavigator.navigate(this, false, appNum)
        finish()
    }

    /**
     * Every exit path (back click, finishPage, finishPageWithAd) goes through here, so the
     * animator is always stopped first.
     */
    override fun finish() {
        cancelAnimator()
        super.finish()
    }

    // 统一处理是否展示广告
    private fun showAds(appNum: Int) {
        L.b("sdfsdfsdf:rescan")
        // isFinishing or isDestroyed means the page is already closing, so no second navigation is
        // started.
        if (isFinishing || isDestroyed) return
        isActive = false
        // canShowAndReport runs on every call; its result only decides whether the permission-skip
        // event is logged.
        val adCanShow = InterstitialAds.canShowAndReport(PlacementIds.getInterstitialPosition(), ADFrom.CPU_List_Insert)
        if (hasMissingPermissions() && adCanShow) {
            EventTracker.logEvent("CpuCool_PermSkip_Result_InsertAD_Show")
        }
        L.d("lwn", "showAds: $appNum")
        if (appNum == 0) {
            finishPage()
        } else {
            finishPageWithAd(appNum)
        }
    }

    /**
     * isOver is set before navigating, so a state saved during the exit records that cooling is
     * done.
     */
    private fun onCoolingOver(appNum: Int) {
        L.b("sdfsdfsdf:showAds")
        isOver = true
        showAds(appNum)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        L.b("sdfsdfsdf:onDestroy")
        if (isActive) {
            isActive = false
        }
        super.onDestroy()
    }

    /**
     * Once cooling is over, a later loadData (for example after returning to the page) will not
     * run it again.
     */
    override fun onPause() {
        super.onPause()
        if (isOver) {
            isSkipped = true
        }
    }

    override fun onResume() {
        L.b("sdfsdfsdf:onResume")
        super.onResume()
    }

    /**
     * These keys match those read in initView.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        L.b("sdfsdfsdf:onSaveInstanceState")
        outState.putInt("cpu_cooling_appnum", appNum)
        outState.putBoolean("cpu_cooling_is_over", isOver)
        outState.putBoolean("cpu_cooling_is_show_ad", isShowAd)
        super.onSaveInstanceState(outState)
    }

    override fun onBackClick() {
        finish()
    }

    override fun getLayoutId(): Int {
        return com.cylerix.android.keepsecure.R.layout.activity_cpu_cooling
    }

    override fun subscribeEvents() {
    }

    override fun onBackPressed() {
        // 冷却过程中屏蔽返回键
    }

    companion object {
        /** Whether the last run ended on the "excellent" result (nothing to do); ad click events name it. */
        private var excellent = false

        @JvmStatic
        fun isExcellent() = excellent

        /**
         * Stores a time one hour ahead (now + 3,600,000 ms) under "notification_cpu_time" before
         * moving on to the result.
         */
        private fun scheduleNotification(app: CPUCoolingActivity, s: String?) {
            RemoteViewManager.cancelRemoteNotification(RemoteType.CPU)
            KeyValueStore.getInstance().putLong("notification_cpu_time", System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1))
            app.onCoolingOver(app.appNum)
        }

    }

}
