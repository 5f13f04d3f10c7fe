/*
 * Runs the battery optimizing animation over a list of apps, then opens the result page. initView
 * builds the list from ScanCache, random installed apps, or six blank entries. It then starts
 * killing those apps' background processes on an IO thread and starts a timer that shows one app
 * per tick while the wave drawable rises. After the last app, the timer stores the next battery
 * notification time, opens the result through ResultNavigator and finishes. isOver and isAdShown
 * are kept in the saved-state bundle. A recreated activity whose run had ended skips setup, and
 * onResume then either finishes or tries an interstitial. onDestroy posts BatteryAdFromHandler
 * unless showInsertAdOrFinish already handled that.
 */
package com.cylerix.android.keepsafe.ui.battery

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ads.interstitial.AnimationListener
import app.ads.interstitial.AppendAdHelper
import app.ads.interstitial.ImageAnimations
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.PlacementIds
import app.ads.interstitial.ResultNavigator
import app.ads.interstitial.hasMissingPermissions
import app.ads.interstitial.killBackgroundApp
import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import app.ads.events.BatteryAdFromHandler
import app.scan.data.ScanCache
import app.analytics.EventTracker
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L
import github.hotstu.lib.wavedrawable.WaveDrawable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 电池优化动画页面
 */
class BatteryOptimizingActivity : BaseActivity() {
    /**
     * Apps shown by the timer and passed to killBackgroundApp. The timer reads entry cleanedCount
     * - 1 on each tick.
     */
    private var appsData: ArrayList<BatteryScanAndListActivity.AppInfoDataSource>? = null
    /**
     * Set to true when the result page is opened. Saved to and restored from the instance state.
     */
    private var isOver = false

    /**
     * Set to true once AppendAdHelper reports that it showed the interstitial. After that,
     * onResume only finishes.
     */
    private var isAdShown = false
    /**
     * Set to true by a restore with isOver, or by onPause after the run ended. It makes loadData
     * return early and enables the onResume path.
     */
    private var isResultReady = false

    private var waveDrawable: WaveDrawable? = null
    /**
     * Ensures only one BatteryAdFromHandler post, from either showInsertAdOrFinish or onDestroy.
     */
    private var pendingInsert = true
    /**
     * The 3000 ms is split across the apps. For example, 6 apps give one tick every 500 ms.
     */
    private val totalDurationMs = TimeUnit.SECONDS.toMillis(3)

    /**
     * One-based index of the app shown next. It counts up to appNum + 1, and that value ends the
     * run.
     */
    private var cleanedCount = 1
    /**
     * Holds the progress timer. It is disposed when the run ends, on the onResume result path and
     * in onDestroy.
     */
    private val disposables = CompositeDisposable()

    /**
     * 杀应用
     */
    private fun killAppsAsync() {
        // Emits once. observeOn moves the kill loop onto the IO scheduler, and bindToLifecycle
        // ties it to the activity.
        Observable.just("")
            .compose(bindToLifecycle<String>())
            .observeOn(Schedulers.io())
            .subscribe {
                appsData?.forEach {
                    val packageName = it.packageName
                    killBackgroundApp(packageName!!)
                }
            }
    }

    override fun loadData() {
        if (isResultReady) return
        // Shows the total app count, or 0 when the list is null.
        findViewById<TextView>(com.cylerix.android.keepsafe.R.id.tvTotalNum).text = "${appsData?.size ?: 0}"
    }

    override fun subscribeEvents() {
        if (isResultReady) {
            return
        }
    }

    private fun fillAppsData() {
        // Only fills an empty list, so entries copied from ScanCache in initView take precedence.
        if ((appsData?.size ?: 0) > 0) return
        val realAppList = AppInstallReceiver.getAllApps()
        if (realAppList.size > 0) {
            // Picks a count in 1..size. A roll of 20 or more is redrawn in 1..20. For example,
            // with 50 apps a roll of 35 becomes a new draw such as 12. Apps are picked with
            // replacement, so duplicates can occur.
            var rand = java.util.Random().nextInt(realAppList.size) + 1
            if (rand >= 20) {
                rand = java.util.Random().nextInt(20) + 1
            }
            for (i in 1..rand) {
                val app = realAppList.random()
                appsData?.add(
                    BatteryScanAndListActivity.AppInfoDataSource().apply {
                        appName = app.appName
                        this.packageName = app.packageName
                    }
                )
            }
            // 本地没有应用列表的时候
        } else {
            // Six blank entries give the timer ticks to run even when no installed apps are known.
            for (i in 1..6) appsData?.add(
                BatteryScanAndListActivity.AppInfoDataSource().apply {
                    appName = ""
                    packageName = ""
                }
            )
        }
    }

    private fun initWave() {
        waveDrawable = WaveDrawable()
        waveDrawable?.setWaveColor(ContextCompat.getColor(this, R.color.battery_wave))
        findViewById<View>(com.cylerix.android.keepsafe.R.id.v_wave)?.background = waveDrawable
        waveDrawable?.setWaveSpeed(0.0039999997f)
        waveDrawable?.setWaveAmplitude(0.024999999f)
        waveDrawable?.start()

        val appsDataSize = appsData?.size ?: 0
        val percent = if (appsDataSize != 0) (100 - 5) / appsData!!.size else 0
        AppContextHolder.postDelayed({
            waveDrawable?.setProgress(0.049999997f)
        }, 200)
    }

    override fun initView(savedInstanceState: Bundle?) {
        L.b("sdfsdfsdf:initView")
        // Restore path. When the saved run had already ended, initView returns here without
        // building views or a timer, and onResume then handles the result.
        savedInstanceState?.run {
            getSerializable("battery_optimizing_appsdata")?.let {
                L.b("sdfsdfsdf:initView1")
                appsData =
                    it as ArrayList<BatteryScanAndListActivity.AppInfoDataSource>?
            }

            isAdShown = getBoolean("battery_optimizing_is_show_ad", false)
            isOver = getBoolean("battery_optimizing_is_over", false)
            if (isOver) {
                isResultReady = true
                return
            }
        }

        // A fresh list is built for every run that has not ended. A restored list is only kept on
        // the early return above.
        appsData = ArrayList()

        val color = ContextCompat.getColor(this, R.color.c3)
        initWave()

        initTitleBar()
        window.statusBarColor = color
        titleBar.setBackgroundColorResource(color)
        titleBar.setSubPageTitle(com.cylerix.android.keepsecure.R.string.PowerSaving)

        trackEvent("Battry_Optimizing_Show")
        trackEvent("Battery_Scanning_Show")
        InterstitialAds.markPositionShown(PlacementIds.getInterstitialPosition())

        // The cached scan result is copied first and then cleared below, so a later run does not
        // reuse it.
        ScanCache.batteryAppInfos?.also { data ->
            appsData?.addAll(data)
        }

        fillAppsData()

        startProgressTimer()
        ScanCache.batteryAppInfos = null

        killAppsAsync()
    }

    private fun startProgressTimer() {
        // appNum is fixed at timer start, so the tick period and the end condition do not change
        // during the run.
        val appNum = appsData?.size ?: 0
        // 为0时按1计算，避免除以0
        disposables.add(Observable.interval(0, totalDurationMs / (if (appNum != 0) appNum else 1), TimeUnit.MILLISECONDS)
            .compose(bindToLifecycle<Long>())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // With appNum = 3 and a 1000 ms period, ticks at 0, 1000 and 2000 ms show apps 1
                // to 3 with progress 1/3, 2/3 and 1. The tick at 3000 ms ends the run. With appNum
                // = 0, the first tick ends it at once.
                if (cleanedCount <= appNum) {
                    findViewById<TextView>(com.cylerix.android.keepsafe.R.id.tvCleanedNum).text = "$cleanedCount"
                    val curPrecent = cleanedCount * 1f / appNum
                    println("!~~~~ $curPrecent ")
                    waveDrawable?.setProgress(curPrecent)

                    // A failing icon lookup or animation is only printed, so the count and the
                    // timer keep going.
                    try {
                        val appInfo = appsData?.get(cleanedCount - 1)
                        val icon: Drawable? = AppInstallReceiver.getAppIcon(appInfo?.packageName)
                        findViewById<ImageView>(com.cylerix.android.keepsafe.R.id.ivAppIcon).setImageDrawable(icon)
                        ImageAnimations.playDelete(
                            findViewById<ImageView>(com.cylerix.android.keepsafe.R.id.ivAppIcon),
                            findViewById<ImageView>(com.cylerix.android.keepsafe.R.id.iv_del_pic),
                            this,
                            object : AnimationListener {
                                override fun onAnimationStart(animation: Animation) {
                                }

                                // After the delete animation, the delete image keeps the same icon
                                // at 20% opacity.
                                override fun onAnimationEnd(animation: Animation) {
                                    findViewById<ImageView>(com.cylerix.android.keepsafe.R.id.iv_del_pic)?.setImageDrawable(icon)
                                    findViewById<ImageView>(com.cylerix.android.keepsafe.R.id.iv_del_pic)?.alpha = 0.2f
                                }
                            }
                        )
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                if (cleanedCount == appNum + 1) {
                    waveDrawable?.stop()
                    // Stops any further ticks before the result page is opened.
                    disposables.dispose()
                    // Stores now plus one hour under "notification_battery_time".
                    KeyValueStore.getInstance()
                        .putLong(
                            "notification_battery_time",
                            System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)
                        )

                    finishWithAds()
                } else {
                    cleanedCount++
                }
            })
    }

    private fun finishWithAds() {
        // The zero delay runs the navigation after the current timer callback returns.
        AppContextHolder.postDelayed({
            L.b("sdfsdfsdf:showAds1")
            isOver = true
            // Read through isExcellent. It is true only when the list is empty or null at this
            // point.
            excellent = (appsData?.size ?: 0) == 0
            ResultNavigator.openResult(
                this,
                appsData?.size ?: 0
            )
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        }, 0)
    }

    override fun onDestroy() {
        L.b("sdfsdfsdf:onDestroy")
        // Clearing the flag first ensures that only one post is made, even if onDestroy runs
        // again.
        if (pendingInsert) {
            pendingInsert = false
            EventBus.get().post(BatteryAdFromHandler())
        }
        disposables.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // A pause after the run ended marks the result as ready, and the next onResume acts on it.
        if (isOver) {
            isResultReady = true
        }
    }

    override fun onResume() {
        L.b("sdfsdfsdf:onResume")
        super.onResume()
        // Both flags are needed, so a normal resume during the animation does nothing.
        if (isResultReady && isOver) {
            L.b("sdfsdfsdf:initView2")
            disposables.dispose()
            if (isAdShown) {
                L.b("sdfsdfsdf:initView3")
                finish()
            } else {
                L.b("sdfsdfsdf:initView4")
                showInsertAdOrFinish()
            }
        }
    }

    private fun showInsertAdOrFinish() {
        L.b("sdfsdfsdf:rescan")
        pendingInsert = false
        // Evaluated before showAdIfAllowed. The extra event is reported only when permissions are
        // missing and the placement can show.
        val canShow = InterstitialAds.canShowAndReport(
            PlacementIds.getInterstitialPosition(),
            ADFrom.Battery_List_Insert
        )
        if (hasMissingPermissions() && canShow) {
            EventTracker.report("PowerSave_PermSkip_Result_InsertAD_Show")
        }
        // When no ad is shown, the handler event is posted here and the page closes. Otherwise
        // isAdShown makes the next onResume finish the page.
        if (!AppendAdHelper.showAdIfAllowed(this, ADFrom.Battery_List_Insert)) {
            L.b("sdfsdfsdf:rescan1")
            EventBus.get().post(BatteryAdFromHandler())
            finish()
        } else {
            L.b("sdfsdfsdf:rescan2")
            isAdShown = true
        }
    }

    /**
     * Saves the list and both flags, which the restore block in initView reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        L.b("sdfsdfsdf:onSaveInstanceState")
        appsData?.let {
            L.b("sdfsdfsdf:onSaveInstanceState1")
            outState.putSerializable("battery_optimizing_appsdata", it)
        }
        outState.putBoolean("battery_optimizing_is_show_ad", isAdShown)
        outState.putBoolean("battery_optimizing_is_over", isOver)

        super.onSaveInstanceState(outState)
    }

    /**
     * Back presses are ignored. Only the title bar back or the timer closes this page.
     */
    override fun onBackPressed() {
    }

    /**
     * The title bar's back button is the only user action that closes the page.
     */
    override fun onBackClick() {
        finish()
    }

    override fun initListeners() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_optimizing
    }

    companion object {
        /** Whether the last run ended on the "excellent" result (nothing to do); ad click events name it. */
        private var excellent = false

        @JvmStatic
        fun isExcellent() = excellent
    }
}
