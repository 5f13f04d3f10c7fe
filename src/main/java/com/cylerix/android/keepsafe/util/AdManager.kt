/*
 * Coordinates ad loading, showing and reporting for the whole app through static state in the
 * companion object. Loads go through loadAd or preloadAll and pass a chain of gates: the global
 * switch, the load timing, the interval since the last interstitial click, the remote preload rule
 * and canLoad. Only then is AdUtils asked for the placement. The show methods record the caller's
 * ADFrom in adFrom before asking AdUtils to display an ad. The shared callback later reads adFrom
 * to choose the RxBus command to post and the event names AdReporter sends, so a show or loadAd
 * call must come before the callbacks it should be attributed to.
 */
package com.cylerix.android.keepsafe.util

import android.app.Application
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.ads.interstitial.PlacementIds
import app.ads.interstitial.RetryConfig
import app.ads.interstitial.hasMissingPermissions
import com.android.pelrivik.statistics.UpEventUtil
import com.cylerix.android.keepsafe.command.AccelerateIAdCloseCommand
import com.cylerix.android.keepsafe.command.AccelerateNAdCommand
import com.cylerix.android.keepsafe.command.AppCleanIAdCloseCommand
import com.cylerix.android.keepsafe.command.BatteryIAdCloseCommand
import com.cylerix.android.keepsafe.command.BatteryNAdCommand
import com.cylerix.android.keepsafe.command.CleanForwardAdCloseCommand
import com.cylerix.android.keepsafe.command.CleanIAdCloseCommand
import com.cylerix.android.keepsafe.command.CleanNAdCommand
import com.cylerix.android.keepsafe.command.CleanNativeBannerADCommand
import com.cylerix.android.keepsafe.command.CpuIAdCloseCommand
import com.cylerix.android.keepsafe.command.CpuNAdCommand
import com.cylerix.android.keepsafe.command.NativeAdDailyCommand
import com.cylerix.android.keepsafe.command.NativeAdMonthlyCommand
import com.cylerix.android.keepsafe.command.NotificationListAdCloseCommand
import com.cylerix.android.keepsafe.command.SecurityAdCloseCommand
import com.cylerix.android.keepsafe.command.SplashInsertAdCloseCommand
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.data.net.model.AdSwtichModel
import com.cylerix.android.keepsafe.ui.accelerate.AccelerateCleaningActivity
import com.cylerix.android.keepsafe.ui.battery.BatteryOptimizingActivity
import com.cylerix.android.keepsafe.ui.cpu.CPUCoolingActivity
import com.cylerix.android.keepsafe.widget.CommonNativeAdView
import com.cylerix.android.keepsafe.widget.CommonNativeNoIconAdView
import com.cylerix.android.keepsafe.widget.CommonNativeBannerAdView
import com.cylerix.android.keepsecure.R
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.syvitia.android.ad.AdUtils
import com.syvitia.android.ad.ServerApi
import com.syvitia.android.ad.model.SimpleGoogleAdmob
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.SPHelper
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

/**
 * Instances carry only showAd. Everything else lives in the companion, so the callback, the gates
 * and the reporters share one set of state however many AdManager objects exist.
 */
class AdManager {

    companion object {
        /**
         * Read when the companion is first touched, so BaseApp must already hold its application
         * before any AdManager member is used.
         */
        private val application: Application = BaseApp.getInstance().application
        private val tag = AdManager::class.java.simpleName

        /**
         * A per-placement counter that loadAdSuccess resets to zero, and only for placements that
         * already have an entry.
         */
        private val adClickCounts = HashMap<Int, Int>()
        /**
         * The single AdReporter every callback and report method goes through, so its event
         * mapping always reads the same adFrom.
         */
        private val reporter = AdReporter()

        /**
         * Keeps the timing of the latest load request for each placement. reportAdAction sends
         * trace events only for placements found here, so Returned and Shown events carry the
         * timing of the request that came before them. A new request for the same placement
         * overwrites the entry.
         */
        private val adTimings = HashMap<Int, ADLoadTiming>()

        /**
         * Preference key holding the time of the last interstitial click. onClickedAd writes it
         * and isLoadIntervalPassed reads it.
         */
        private var lastClickKey = "LAST_INTERSTITIAL_CLICK_TIME"

        /**
         * Null until an initialisation failure is seen. initAdFail sets it to false, and from then
         * on reportTrace adds the _InitFail suffix to every Requested trace event.
         */
        var initResult: Boolean? = null
        /**
         * While false, isAdClosed reports closed whatever the server switch says. That blocks
         * every load and show, and AdReporter's request and not-open reports return at once.
         */
        var isAdEnabled = false
        /**
         * The screen of the latest show or loadAd call. setCurrentFrom ignores null, so once set
         * it keeps the last non-null value, and callbacks keep being mapped to that screen until
         * another caller sets a new one.
         */
        private var adFrom: ADFrom? = null
        /**
         * The server switch from requestAdSwitch or setAdSwitch. Null counts as open in
         * isAdClosed.
         */
        private var adSwitch: AdSwtichModel.AdSwtich? = null
        /**
         * When true, canShowAd and canLoad both refuse every placement and reportAdMiss returns
         * false without reporting. retryDelay is 0 in that state.
         */
        var isAdSwitchOn = false
        /**
         * Read when the placement 100710071 is shown and when an interstitial close is handled. A
         * follow-up preload with timing Used runs only while it is false, and both places reset it
         * to false afterwards, so one true value suppresses exactly one follow-up preload.
         */
        var isNativeShowing = false

        /**
         * 广告回调
         */
        private val callback = object : SimpleGoogleAdmob() {

            // Shared by onClickedAd and onNativeAdOpen, so the 500 ms window covers both
            // callbacks. Example: a click reported at t=1000 ms blocks another report at 1300 ms,
            // but one at 1600 ms passes because 1600 − 1000 = 600 > 500.
            private var lastClickTime: Long = 0

            override fun close(adType: Int, placementId: Int) {
                super.close(adType, placementId)
                Log.d("AdDebug", "close: $adType $placementId")
                // A close is turned into an RxBus command chosen by adFrom. For the interstitial
                // position this also starts the next preload.
                sendCloseCommand(placementId)
            }

            override fun initAdFail(adType: Int, placementId: Int, errorCode: Int) {
                super.initAdFail(adType, placementId, errorCode)
                // Never cleared back to null in this file, so one failed initialisation marks all
                // later Requested trace events.
                initResult = false
                Log.d(tag, "initAdFail: $errorCode")
            }

            override fun loadAdFail(adType: Int, placementId: Int, errorCode: Int) {
                super.loadAdFail(adType, placementId, errorCode)
                println("======加载广告失败${placementId} ${errorCode}")
            }

            override fun loadAdSuccess(adType: Int, placementId: Int) {
                super.loadAdSuccess(adType, placementId)
                // Posts the screen's native command first, then sends the Returned trace event,
                // which appears only if a load timing was recorded for this placement.
                sendNativeCommand(placementId)
                reportAdAction(placementId, ADAction.Returned) //广告返回
                // The reset happens only for placements already present in the map; no new entry
                // is created here.
                if (adClickCounts.containsKey(placementId)) {
                    adClickCounts[placementId] = 0 //加载成功，置零循环点击计数。
                }
            }

            override fun onClickedAd(adType: Int, placementId: Int) {//开屏/插屏/banner/native(广告)  点击
                super.onClickedAd(adType, placementId)
                //短时间多做重复监听---点击日志问题
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // Only the click report is debounced. The interstitial click time below is
                    // stored on every call.
                    reporter.reportClick(placementId)
                    lastClickTime = System.currentTimeMillis()
                }

                // Storing this time makes isLoadIntervalPassed hold back interstitial and
                // splash-position preloads for interstitialAdLoadInterval × 10 seconds after an
                // interstitial click.
                if (placementId == PlacementIds.getInterstitialPosition()) { //插页广告，记录点击时间
                    SPHelper.getInstance().putLongMmkv(lastClickKey, System.currentTimeMillis())
                }
            }

            override fun onNativeAdOpen(adType: Int) {
                super.onNativeAdOpen(adType)
                //短时间多做重复监听---点击日志问题
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // This callback gives only an adType, and that value goes to reportClick where
                    // a placement id is expected. reportClick's per-placement branches compare the
                    // adType against the placement ids.
                    reporter.reportClick(adType)
                    lastClickTime = System.currentTimeMillis()
                }
            }

            override fun onShowAd(adType: Int, placementId: Int) { //开屏/插屏/banner/native 展示
                super.onShowAd(adType, placementId)
                // The per-format and per-screen show events go out before the Shown trace event.
                reporter.reportShow(placementId)
                reportAdAction(placementId, ADAction.Shown) //广告展示
                // Each placement branch runs only for an exact id match; a show on any other
                // placement reports and does nothing more.
                if (placementId == 100710072) { //banner
                    onLoadTiming(ADLoadTiming.Used) //使用
                } else if (placementId == 100710071) {//小图
                    // loadNativeAd with Used passes isTimingAllowed whatever the remote config
                    // says and checks only the switch and canLoad. Showing the placement 100710071
                    // therefore re-requests it at once unless isNativeShowing was set.
                    if (!isNativeShowing) {
                        //显示广告以后，再预加载
                        loadNativeAd(ADLoadTiming.Used) //使用
                    }
                    isNativeShowing = false
                } else if (placementId == PlacementIds.getInterstitialPosition()) {//插页广告展示

                } else if (placementId == PlacementIds.getSplashPosition()) {

                }
            }
        }

        /**
         * Maps the current adFrom and the closed placement to one close command. PLACE_SPLASH
         * matches only the splash position. Every other mapped screen, including its _RESULT_N
         * partner, matches only the interstitial position. A close under an unmapped screen, such
         * as PLACE_EXIT_AD, posts nothing and starts no preload.
         */
        private fun sendCloseCommand(placementId: Int) {
            val command: Any?
            when (adFrom) {
                ADFrom.PLACE_SPLASH -> command = if (placementId == PlacementIds.getSplashPosition()) SplashInsertAdCloseCommand() else null
                ADFrom.PLACE_CLEAN_I, ADFrom.PLACE_CLEAN_RESULT_N -> command = if (placementId == PlacementIds.getInterstitialPosition()) CleanIAdCloseCommand() else null
                ADFrom.PLACE_ACCELERATE_I, ADFrom.PLACE_ACCELERATE_RESULT_N -> command = if (placementId == PlacementIds.getInterstitialPosition()) AccelerateIAdCloseCommand() else null
                ADFrom.PLACE_APP_CLEAN_I, ADFrom.PLACE_APP_CLEAN_RESULT_N -> command = if (placementId == PlacementIds.getInterstitialPosition()) AppCleanIAdCloseCommand() else null
                ADFrom.PLACE_BATTERY_I, ADFrom.PLACE_BATTERY_RESULT_N -> command = if (placementId == PlacementIds.getInterstitialPosition()) BatteryIAdCloseCommand() else null
                ADFrom.PLACE_CPU_I, ADFrom.PLACE_CPU_RESULT_N -> command = if (placementId == PlacementIds.getInterstitialPosition()) CpuIAdCloseCommand() else null

                ADFrom.PLACE_NOTE_I, ADFrom.PLACE_NOTE_RESULT_N -> command = if (placementId == PlacementIds.getInterstitialPosition()) NotificationListAdCloseCommand() else null
                ADFrom.PLACE_SECURITY_I, ADFrom.PLACE_SECURITY_RESULT_N -> command = if (placementId == PlacementIds.getInterstitialPosition()) SecurityAdCloseCommand() else null

                ADFrom.PLACE_CLEAN_FORWARD_I -> command = if (placementId == PlacementIds.getInterstitialPosition()) CleanForwardAdCloseCommand() else null
                else -> command = null
            }
            if (command != null) {
                // The next interstitial preload is requested before the command is posted, so
                // subscribers that react to the close find a load already under way. canLoad still
                // skips the request if an interstitial is already ready or loaded.
                if (placementId == PlacementIds.getInterstitialPosition()) {
                    if (!isNativeShowing) {
                        //显示广告以后，再预加载
                        loadInterstitialAd(ADLoadTiming.Used) //使用
                    }
                    isNativeShowing = false
                }
                // Subscribers receive the command on the thread that delivered the close callback;
                // this method does no thread switching.
                RxBus.getInstance().post(command)
            }
        }

        /**
         * Turns a successful load into a screen-specific RxBus command. Most screens react only to
         * the placement 100710071. PLACE_DAILY_NB and PLACE_MONTHLY_NB post their command for any
         * placement, so an interstitial load under those screens posts it too.
         */
        private fun sendNativeCommand(placementId: Int) {
            // Starts as null. Only branches that assign it can give it a command.
            var command: Any? = null
            when (adFrom) {
                ADFrom.PLACE_CLEAN_I, ADFrom.PLACE_CLEAN_RESULT_N -> {
                    if (placementId == 100710071) command = CleanNAdCommand()
                }
                ADFrom.PLACE_CLEAN_LIST_N -> {
                    if (placementId == 100710071) command = CleanNativeBannerADCommand()
                }
                ADFrom.PLACE_ACCELERATE_I, ADFrom.PLACE_ACCELERATE_RESULT_N -> command = if (placementId != 100710071) null else AccelerateNAdCommand()
                ADFrom.PLACE_APP_CLEAN_I, ADFrom.PLACE_APP_CLEAN_RESULT_N -> command = if (placementId != 100710071) null else AppCleanIAdCloseCommand()
                ADFrom.PLACE_BATTERY_I, ADFrom.PLACE_BATTERY_RESULT_N -> command = if (placementId != 100710071) null else BatteryNAdCommand()
                ADFrom.PLACE_CPU_I, ADFrom.PLACE_CPU_RESULT_N -> command = if (placementId != 100710071) null else CpuNAdCommand()
                ADFrom.PLACE_DAILY_NB -> command = NativeAdDailyCommand()
                ADFrom.PLACE_MONTHLY_NB -> command = NativeAdMonthlyCommand()
                else -> command = null
            }
            if (command != null) {
                RxBus.getInstance().post(command)
            }
        }

        /**
         * Hands the release of the placement's native ads to AdUtils; no AdManager state changes.
         */
        fun closeAdUnit(placementId: Int) {
            AdUtils.getInstance().destroyNativeAds(placementId)
        }

        /**
         * The request is subscribed on the io scheduler with no observeOn, so adSwitch is assigned
         * on a background thread when the answer arrives. Until then, and after an error,
         * isAdClosed keeps using whatever adSwitch already held, and null counts as open.
         */
        fun requestAdSwitch() {
            DataManager.getInstance().adSwitch.subscribeOn(Schedulers.io())
                .subscribe(Consumer<AdSwtichModel> { adSwitch1 ->
                    adSwitch = adSwitch1.data
                }, Consumer<Throwable> {
                    it.printStackTrace()
                })
        }

        /**
         * 加载插屏广告
         */
        @JvmOverloads
        fun loadInterstitialAd(timing: ADLoadTiming = ADLoadTiming.EnterFeature) {
            // The gates run in a fixed order: switch, timing, interval since the last click,
            // remote preload rule, then canLoad. The first one that refuses ends the call without
            // any report, so a refused preload leaves no trace event.
            if (isAdClosed) {
                return
            }
            println("===ad 预加载 InterstitialAd from $timing")
            if (!isTimingAllowed(timing)) {
                return
            }
            if (!isLoadIntervalPassed()) {
                return
            }
            if (!isPreloadAllowed(timing)) {
                return
            }
            if (canLoad(PlacementIds.getInterstitialPosition())) {
                // The timing must be stored before reportAdAction. That method looks it up in
                // adTimings, and without the entry the Requested event would be dropped or would
                // carry an older timing.
                adTimings[PlacementIds.getInterstitialPosition()] = timing
                reportAdAction(PlacementIds.getInterstitialPosition(), ADAction.Requested) //广告响应请求开始时间
                // The shared callback receives the outcome, so loadAdSuccess and loadAdFail handle
                // it like every other placement.
                AdUtils.getInstance().showInterstitial(application, PlacementIds.getInterstitialPosition(), callback)
                println("===ad 预加载 InterstitialAd")

            }
        }

        /**
         * Runs the same gates as loadInterstitialAd, but the request, the stored timing and the
         * trace event all use PlacementIds.getSplashPosition().
         */
        @JvmOverloads
        fun loadBannerAd(timing: ADLoadTiming = ADLoadTiming.EnterFeature) {
            if (isAdClosed) {
                return
            }
            if (!isTimingAllowed(timing)) {
                return
            }
            if (!isLoadIntervalPassed()) {
                return
            }
            if (!isPreloadAllowed(timing)) {
                return
            }
            // The last click time also blocks this path, because isLoadIntervalPassed reads only
            // the interstitial click key.
            if (canLoad(PlacementIds.getSplashPosition())) {
                adTimings[PlacementIds.getSplashPosition()] = timing
                reportAdAction(PlacementIds.getSplashPosition(), ADAction.Requested) //广告响应请求开始时间
                val placementId = PlacementIds.getSplashPosition()
                AdUtils.getInstance().showInterstitial(application, placementId, callback)
            }
        }

        /**
         * 加载小图
         */
        @JvmOverloads
        fun loadNativeAd(timing: ADLoadTiming = ADLoadTiming.EnterFeature) {
            // Native loads skip the click-interval and remote preload gates. Only the switch, the
            // timing rule and canLoad decide whether the placement 100710071 is requested.
            if (isAdClosed) {
                return
            }
            if (!isTimingAllowed(timing)) {
                return
            }
            if (canLoad(100710071)) {
                adTimings[100710071] = timing
                reportAdAction(100710071, ADAction.Requested) //广告响应请求开始时间
                // The values 2 and null are passed to AdUtils unchanged; AdUtils defines their
                // meaning.
                AdUtils.getInstance().showNativeAdWithOptions(application, 100710071, 2, null, callback)
            }
        }

        /**
         * 加载所有的广告
         */
        @JvmOverloads
        fun preloadAll(timing: ADLoadTiming = ADLoadTiming.EnterFeature) {
            // Each loader checks isAdClosed again, so this early return only skips three calls.
            // The order is native, then interstitial, then the splash position, and a refusal by
            // one loader does not stop the others.
            if (isAdClosed) {
                return
            }
            loadNativeAd(timing) // 加载小图
            loadInterstitialAd(timing)
            loadBannerAd(timing)
        }

        @JvmOverloads
        fun onLoadTiming(timing: ADLoadTiming = ADLoadTiming.EnterFeature) {
        }

        /**
         * Example: with isAdEnabled true and adSwitch still null this yields false, so ads are
         * open. Once a server answer with open = false arrives it yields true. With isAdEnabled
         * false it is true in every case.
         */
        private val isAdClosed: Boolean
            get() {
                if (!isAdEnabled) {//广告sdk初始化成功之前的广告开关不生效！
                    return true
                }
                // The server switch counts only after isAdEnabled is true; before that, ads stay
                // closed whatever adSwitch holds.
                return if (adSwitch != null) {
                    !adSwitch!!.open //服务器接口拉取广告sdk开关总控制
                } else {
                    false
                }
            }

        /**
         * Example: with isAdSwitchOn false and no loaded interstitial, the result is RetryConfig's
         * delay. With both the interstitial and the placement 100710071 showable, or with
         * isAdSwitchOn true, the result is 0.
         */
        val retryDelay: Int
            get() = if ((!canShowInterstitialAd() || !canShowNativeAd()) && !isAdSwitchOn) {
                RetryConfig.getRetryDelay()
            } else {
                0
            }

        /**
         * adFrom is set only after the show check passes. The close and click callbacks of this
         * interstitial then map to this screen, and from.name goes to AdUtils with the show
         * request.
         */
        fun showInterstitialAd(from: ADFrom): Boolean {
            if (canShowInterstitialAd()) {
                setCurrentFrom(from)
                return AdUtils.getInstance().showInterstitialByName(PlacementIds.getInterstitialPosition(), from.name)
            }
            return false
        }

        /**
         * Returns true once an ad object was taken from AdUtils, not once it is visible. A Google
         * ad goes into the view's UnifiedNativeAdView through bindNativeAd, which catches its own
         * errors. Any other ad renders itself with style 2 and the self-ad layout.
         */
        fun showNativeAd(from: ADFrom, commonNativeAdView: CommonNativeAdView): Boolean {
            if (!canShowNativeAd()) {
                return false
            }
            setCurrentFrom(from)
            val savn = AdUtils.getInstance().takeNativeAd(100710071)
            if (savn != null) {
                if (savn.isGoogleAd()) {
                    bindNativeAd(savn.nativeAd, commonNativeAdView.getAdView())
                } else {
                    savn.showNativeAd(commonNativeAdView, 2, R.layout.layout_self_ad, R.layout.layout_self_ad, 0, from.name) //自渲染
                }
                return true
            }
            return false
        }

        /**
         * Same flow as showNativeAd, with the same placement and style 2, but for the no-icon
         * view.
         */
        fun showNativeNoIconAd(from: ADFrom, commonNativeAdView: CommonNativeNoIconAdView): Boolean {
            if (!canShowNativeAd()) {
                return false
            }
            setCurrentFrom(from)
            val savn = AdUtils.getInstance().takeNativeAd(100710071)
            if (savn != null) {
                if (savn.isGoogleAd()) {
                    bindNativeAd(savn.nativeAd, commonNativeAdView.getAdView())
                } else {
                    savn.showNativeAd(commonNativeAdView, 2, R.layout.layout_self_ad, R.layout.layout_self_ad, 0, from.name) //自渲染
                }
                return true
            }
            return false
        }

        /**
         * Uses the placement 100710071 like the other native views but asks self-rendered ads for
         * style 1.
         */
        fun showNativeBannerAd(from: ADFrom, commonNativeBannerAdView: CommonNativeBannerAdView): Boolean {
            if (!canShowNativeAd()) {
                return false
            }
            setCurrentFrom(from)
            val savn = AdUtils.getInstance().takeNativeAd(100710071)
            if (savn != null) {
                if (savn.isGoogleAd()) {
                    bindNativeAd(savn.nativeAd, commonNativeBannerAdView.getAdView())
                } else {
                    savn.showNativeAd(commonNativeBannerAdView, 1, R.layout.layout_self_ad, R.layout.layout_self_ad, 0, from.name) //自渲染
                }
                return true
            }
            return false
        }

        /**
         * Checks and shows the splash position; adFrom changes only when an ad is loaded.
         */
        fun showSplashAd(from: ADFrom): Boolean {
            if (canShowSplashAd()) {
                setCurrentFrom(from)
                return AdUtils.getInstance().showInterstitialByName(PlacementIds.getSplashPosition(), from.name)
            }
            return false
        }

        /**
         * A Google ad is bound into the caller's UnifiedNativeAdView. If that view is null,
         * bindNativeAd returns without binding, yet this method still returns true because an ad
         * was taken. Any other ad renders itself into the container.
         */
        fun showBannerAdInContainer(from: ADFrom, container: ViewGroup, unifiedNativeAdView: UnifiedNativeAdView?): Boolean {
            if (!canShowBannerAd()) {
                return false
            }
            setCurrentFrom(from)
            val savn = AdUtils.getInstance().takeNativeAd(100710072)
            if (savn != null) {
                if (savn.isGoogleAd()) {
                    bindNativeAd(savn.nativeAd, unifiedNativeAdView)
                } else {
                    savn.showNativeAd(container, 1, R.layout.layout_self_ad, R.layout.layout_self_ad, 0, from.name) //自渲染
                }
                return true
            }
            return false
        }

        /**
         * Same flow as showBannerAdInContainer, but a Google ad goes into the banner view's own ad
         * view.
         */
        fun showBannerAd(from: ADFrom, commonNativeBannerAdView: CommonNativeBannerAdView): Boolean {
            if (!canShowBannerAd()) {
                return false
            }
            setCurrentFrom(from)
            val savn = AdUtils.getInstance().takeNativeAd(100710072)
            if (savn != null) {
                if (savn.isGoogleAd()) {
                    bindNativeAd(savn.nativeAd, commonNativeBannerAdView.getAdView())
                } else {
                    savn.showNativeAd(commonNativeBannerAdView, 1, R.layout.layout_self_ad, R.layout.layout_self_ad, 0, from.name) //自渲染
                }
                return true
            }
            return false
        }

        /**
         * Fills only the asset views the layout defines. A missing headline is hidden with GONE,
         * so it takes no space, while a missing body or advertiser uses INVISIBLE and keeps its
         * space. An empty call to action leaves the button text as it was. Each view must have the
         * type it is cast to, or the cast exception is caught and printed.
         */
        private fun bindNativeAd(nativeAd: UnifiedNativeAd?, adView: UnifiedNativeAdView?) {
            try {
                if (nativeAd == null || adView == null) {
                    return
                }
                if (adView!!.headlineView != null) { //标题
                    if (nativeAd!!.headline != null) {
                        (adView!!.headlineView as TextView).text = nativeAd!!.headline
                        adView!!.headlineView.visibility = View.VISIBLE
                    } else {
                        adView!!.headlineView.visibility = View.GONE
                    }
                }
                if (adView!!.callToActionView != null) {
                    if (!TextUtils.isEmpty(nativeAd!!.callToAction)) {
                        (adView!!.callToActionView as Button).text = nativeAd!!.callToAction
                    }
                }
                val icon = nativeAd!!.icon //图标
                if (adView!!.iconView != null) {
                    if (icon == null) {
                        adView!!.iconView.visibility = View.GONE
                    } else {
                        (adView!!.iconView as ImageView).setImageDrawable(icon.drawable)
                        adView!!.iconView.visibility = View.VISIBLE
                    }
                }
                if (adView!!.bodyView != null) { //body内容
                    if (nativeAd!!.body == null) {
                        adView!!.bodyView.visibility = View.INVISIBLE
                    } else {
                        (adView!!.bodyView as TextView).text = nativeAd!!.body
                        adView!!.bodyView.visibility = View.VISIBLE
                    }
                }
                if (adView!!.advertiserView != null) { //广告赞助商信息
                    if (nativeAd!!.advertiser != null) {
                        (adView!!.advertiserView as TextView).text = nativeAd!!.advertiser
                        adView!!.advertiserView.visibility = View.VISIBLE
                    } else {
                        adView!!.advertiserView.visibility = View.INVISIBLE
                    }
                }
                // Called last, after every asset view is filled.
                adView!!.setNativeAd(nativeAd)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        /**
         * Returns false with no report when the switch is on or ads are closed. Otherwise it
         * always sends the agent event, and it sends the check events only for screens with a
         * mapped event id. The return value is AdUtils' loaded state for the placement, whatever
         * was reported.
         */
        fun reportAdMiss(placementId: Int, from: ADFrom): Boolean {
            if (isAdSwitchOn || isAdClosed) {
                return false
            }
            ServerApi.reportAgentEventDirect(BaseApp.getInstance().application, placementId)
            val eventId: String?
            when (from) {
                ADFrom.PLACE_SPLASH -> eventId = "Home_Insert" //首页插页
                ADFrom.PLACE_SECURITY_I -> eventId = "Safety_Overpage_AdInset" //安全页插页
                ADFrom.PLACE_SECURITY_RESULT_N -> eventId = "Safety_Overpage_AdNative" //安全结果页native
                ADFrom.PLACE_CLEAN_I -> eventId = "Clean_Overpage_AdInset" //清理页插页
                ADFrom.PLACE_CLEAN_RESULT_N -> eventId = "Clean_Overpage_AdNative" //清理结果页native
                ADFrom.PLACE_CLEAN_LIST_N -> eventId = "Clean_Mainpage_AdBanner" //清理列表页native
                ADFrom.PLACE_CPU_I -> eventId = "CPU_Overpage_AdInset" //CPU插页
                ADFrom.PLACE_CPU_RESULT_N -> eventId = "CPU_Overpage_AdNative" //CPU结果页native
                ADFrom.PLACE_ACCELERATE_I -> eventId = "SpeedUp_Overpage_AdInset" //加速插页
                ADFrom.PLACE_ACCELERATE_RESULT_N -> eventId = "SpeedUp_Overpage_AdNative" //加速结果页native
                ADFrom.PLACE_SCAN_QR_RESULT_N -> eventId = "Scan_Qr_Result_AdNative" //二维码结果native
                ADFrom.PLACE_SCAN_QR_HISTORY_N -> eventId = "Scan_Qr_History_AdNative" //二维码页native
                ADFrom.PLACE_BATTERY_I -> eventId = "Battery_Overpage_AdInset" //省电结果插页
                ADFrom.PLACE_BATTERY_RESULT_N -> eventId = "Battery_Overpage_AdNative" //省电结果native
                ADFrom.PLACE_NOTE_I -> eventId = "Notification_Overpage_AdInset" //通知插页
                ADFrom.PLACE_NOTE_RESULT_N -> eventId = "Notification_Overpage_AdNative" //通知结果native
                ADFrom.PLACE_NOTE_PROTECT_I -> eventId = "Protection_Overpage_AdInset" //通知保护监控 插页
                ADFrom.PLACE_NOTE_PROTECT_RESULT_N -> eventId = "Protection_Overpage_AdNative" //通知保护监控 结果页native
                ADFrom.PLACE_ACCELERATE_NB2 -> eventId = "Speedup_Check_AdNative" //加速检测页Native
                ADFrom.PLACE_ACCELERATE_N -> eventId = "Speedup_Result_AdNative" //加速结果页Native
                ADFrom.PLACE_EXIT_N -> eventId = "Leave_Result_AdNative" //退出结果页Native
                ADFrom.PLACE_BATTERY_NEW_RESULT_N -> eventId = "Battery_NewOverpage_AdNative" //新省电结果native
                ADFrom.PLACE_BATTERY_N -> eventId = "Battery_Mainpage_AdNative"
                ADFrom.PLACE_CLEAN_FORWARD_I -> eventId = "Clean_Forward_AdInset" //垃圾清理前置插页
                ADFrom.PLACE_SECURITY_FORWARD_I -> eventId = "Safety_Forward_AdInset" //病毒扫描前置插页
                else -> eventId = null
            }

            if (eventId != null) {
                // isAdReady is passed as the too-late flag and needsReload as the no-match flag.
                reportCheck(eventId, AdUtils.getInstance().isAdReady(placementId), AdUtils.getInstance().needsReload(placementId))
            }
            return AdUtils.getInstance().isAdLoaded(placementId)
        }

        // 用户在展示的时候，去判断,去统计命中率情况
        private fun reportCheck(eventId: String, isToolate: Boolean, isNomatch: Boolean) {
            // _Check is always sent, and no-match wins over too-late. Example: for
            // "Clean_Overpage_AdInset" with needsReload true, "Clean_Overpage_AdInset_Check" and
            // "Clean_Overpage_AdInset_err_nomatch" are sent, and no too-late event.
            UpEventUtil.reportEvent("${eventId}_Check")
            if (isNomatch) { //不匹配
                UpEventUtil.reportEvent("${eventId}_err_nomatch")
            } else if (isToolate) { //没来得及匹配
                UpEventUtil.reportEvent("${eventId}_err_toolate")
            }
        }

        /**
         * Goes through reportRequest, which sends nothing while ads are disabled, switched on or
         * closed.
         */
        fun reportAdLoad(placementId: Int) { reporter.reportRequest(placementId) }

        /**
         * Sends nothing for placements that never went through a load method here, because no
         * timing was recorded for them.
         */
        fun reportAdAction(placementId: Int, adAction: ADAction) {
            adTimings[placementId]?.let {
                reporter.reportTrace(
                    placementId = placementId, timing = it, //存在时机
                    action = adAction
                )
            }
        }

        fun reportNotOpenAd(placementId: Int, from: ADFrom) {
            reporter.reportNotOpen(placementId, from)
        }

        /**
         * Needs ads open, isAdSwitchOn false and a loaded ad at this placement. Every show method
         * checks this before it touches adFrom.
         */
        fun canShowAd(placementId: Int): Boolean {
            if (isAdClosed) {
                return false
            }
            return if (isAdSwitchOn) {
                false
            } else AdUtils.getInstance().isAdLoaded(placementId) && !isAdClosed
        }

        private fun canShowInterstitialAd(): Boolean {
            return canShowAd(PlacementIds.getInterstitialPosition())
        }

        private fun canShowNativeAd(): Boolean {
            return canShowAd(100710071)
        }

        private fun canShowSplashAd(): Boolean {
            return canShowAd(PlacementIds.getSplashPosition())
        }

        private fun canShowBannerAd(): Boolean {
            return canShowAd(100710072)
        }

        /**
         * A null screen leaves the previous adFrom in place rather than clearing it.
         */
        private fun setCurrentFrom(from: ADFrom?) {
            if (from != null) {
                adFrom = from
                println("=====${adFrom}")
            }
        }

        /**
         * 判断是否可以加载广告
         */
        private fun canLoad(placementId: Int): Boolean {
            return if (isAdClosed) {
                false
            } else !AdUtils.getInstance().isAdReady(placementId) && !AdUtils.getInstance().isAdLoaded(placementId) &&
                    !isAdSwitchOn
        }

        /** No load-time restriction is configured (InterstitialAd_load_time 0). */
        private fun isAdTimingUnrestricted(): Boolean = RemoteConfigUtils.interstitialAdLoadTime == 0

        /**
         * Example: with interstitialAdLoadTime 0 every timing passes. With 1 or 2, the timings
         * Push, Resident and Splash are refused, while Launch, HomePage, EnterFeature and Used
         * pass.
         */
        private fun isTimingAllowed(timing: ADLoadTiming): Boolean {
            return isAdTimingUnrestricted() ||
                    (timing != ADLoadTiming.Push && timing != ADLoadTiming.Resident &&
                            timing != ADLoadTiming.Splash)
        }

        //服务器开关：控制预加载
        private fun isPreloadAllowed(timing: ADLoadTiming): Boolean {
            // Example: key 1 refuses only HomePage, key 2 refuses only EnterFeature, and any other
            // value, 0 included, allows every timing.
            val key = RemoteConfigUtils.interstitialAdLoadTime
            var result = true
            if (key != 0) { //配置了才进行开关
                if (key == 1) { //首页不预加载
                    if (timing == ADLoadTiming.HomePage) {
                        result = false
                    }
                } else if (key == 2) { //进入功能页时，不预加载
                    if (timing == ADLoadTiming.EnterFeature) {
                        result = false
                    }
                }
            }
            println("===ad 预加载 InterstitialAd_load_time key:${RemoteConfigUtils.interstitialAdLoadTime} " + " ,value:$result")
            return result
        }

        /**
         * The configured interval is in units of ten seconds. Example: with
         * interstitialAdLoadInterval 3 the limit is 30000 ms, so a click stored 20 s ago gives
         * false and one stored 40 s ago gives true. With no click stored the default 0 makes the
         * difference large and the result true.
         */
        private fun isLoadIntervalPassed(): Boolean {
            val value: Long? = SPHelper.getInstance().getLong(lastClickKey, 0L)
            val now = System.currentTimeMillis()
            val result = now - value!! > RemoteConfigUtils.interstitialAdLoadInterval * 10 * 1000
            println("===ad 预加载 InterstitialAd_load_interval key:${RemoteConfigUtils.interstitialAdLoadInterval} ,value:$result")
            return result
        }

        /** Sets the server's ad switch (AdSwitchConsumer passes the fresh or the cached one). */
        fun setAdSwitch(adSwitch1: AdSwtichModel.AdSwtich?) {
            // Passing null makes isAdClosed treat the switch as open again.
            adSwitch = adSwitch1
        }

        /** Preloads the placements for this timing; from (if given) gets the load-success command (sendNativeCommand). */
        @JvmStatic @JvmOverloads
        fun loadAd(timing: ADLoadTiming, from: ADFrom? = null) {
            // adFrom is set before the loads start, so sendNativeCommand on a later load success
            // posts this screen's command. A null from keeps the previous screen.
            setCurrentFrom(from)
            preloadAll(timing)
        }

        /** Seconds the junk scan result waits (one progress tick a second) before it is shown. */
        fun getCountdownSeconds(): Int = 3

        /** The shared instance for callers that show an ad through an AdManager object. */
        val instance: AdManager by lazy { AdManager() }

        /** Java callers reach the companion as AdManager.companion. */
        @JvmField val companion = this
    }

    /**
     * Turns placement ids plus the companion's current adFrom into event names for UpEventUtil and
     * ServerApi. It reads isAdEnabled, isAdSwitchOn and isAdClosed directly, so its results depend
     * on the same shared state as the gates.
     */
    private class AdReporter {

        fun reportNotOpen(placementId: Int, from: ADFrom) { //广告开关未开
            // Nothing is reported before the SDK is marked enabled.
            if (!isAdEnabled) {
                return
            }
            // Inside this branch the server not-open event is always sent, even for screens with
            // no mapped event name.
            if (!isAdSwitchOn && !isAdClosed) {
                val eventId: String? = when (from) {
                    ADFrom.PLACE_SECURITY_I -> "Safety_Overpage_AdInset_err_notopen"
                    ADFrom.PLACE_SECURITY_RESULT_N -> "Safety_Overpage_AdNative_err_notopen"
                    ADFrom.PLACE_CLEAN_I -> "Clean_Overpage_AdInset_err_notopen"
                    ADFrom.PLACE_CLEAN_RESULT_N -> "Clean_Overpage_AdNative_err_notopen"
                    ADFrom.PLACE_CLEAN_LIST_N -> "Clean_Mainpage_AdBanner_err_notopen"
                    ADFrom.PLACE_CPU_I -> "CPU_Overpage_AdInset_err_notopen"
                    ADFrom.PLACE_CPU_RESULT_N -> "CPU_Overpage_AdNative_err_notopen"
                    ADFrom.PLACE_ACCELERATE_I -> "SpeedUp_Overpage_AdInset_err_notopen"
                    ADFrom.PLACE_ACCELERATE_RESULT_N -> "SpeedUp_Overpage_AdNative_err_notopen"
                    ADFrom.PLACE_SCAN_QR_RESULT_N -> "Scan_Qr_Result_AdNative_err_notopen"
                    ADFrom.PLACE_SCAN_QR_HISTORY_N -> "Scan_Qr_History_AdNative_err_notopen"
                    ADFrom.PLACE_BATTERY_I -> "Battery_Overpage_AdInset_err_notopen"
                    ADFrom.PLACE_BATTERY_RESULT_N -> "Battery_Overpage_AdNative_err_notopen"
                    ADFrom.PLACE_NOTE_I -> "Notification_Overpage_AdInset_err_notopen"
                    ADFrom.PLACE_NOTE_RESULT_N -> "Notification_Overpage_AdNative_err_notopen"
                    ADFrom.PLACE_NOTE_PROTECT_I -> "Protection_Overpage_AdInset_err_notopen"
                    ADFrom.PLACE_NOTE_PROTECT_RESULT_N -> "Protection_Overpage_AdNative_err_notopen"
                    ADFrom.PLACE_ACCELERATE_N -> "Speedup_Result_AdNative_err_notopen"
                    ADFrom.PLACE_ACCELERATE_NB2 -> "Speedup_Check_AdNative_err_notopen"
                    ADFrom.PLACE_EXIT_N -> "Leave_Result_AdNative_err_notopen"
                    ADFrom.PLACE_BATTERY_N -> "Battery_Mainpage_AdNative_err_notopen"
                    ADFrom.PLACE_BATTERY_NEW_RESULT_N -> "Battery_NewOverpage_AdNative_err_notopen"
                    ADFrom.PLACE_CLEAN_FORWARD_I -> "Clean_Forward_AdInset_err_notopen"
                    ADFrom.PLACE_SECURITY_FORWARD_I -> "Safety_Forward_AdInset_err_notopen"
                    else -> null
                }
                if (eventId != null) {
                    UpEventUtil.reportEvent(eventId)
                }
                ServerApi.sendNotOpenEvent(BaseApp.getInstance().application, placementId)
            }
        }

        /**
         * Reports only when ads are enabled, open and isAdSwitchOn is false, the same conditions
         * under which loads are allowed.
         */
        fun reportRequest(placementId: Int) { //广告响应请求
            if (!isAdEnabled) {
                return
            }
            if (isAdSwitchOn || isAdClosed) {
                return
            }
            ServerApi.sendAgentEvent(BaseApp.getInstance().application, placementId)
        }

        fun reportShow(placementId: Int) { //广告展示
            // Only the interstitial position and the placement 100710071 get a per-format show
            // event.
            var value: String? = null
            when (placementId) {
                PlacementIds.getInterstitialPosition() -> value = "PerAdinset_Show"
                100710071 -> value = "PerAdNative_Show"
            }
            UpEventUtil.reportEvent(value)

            var eventId: String? = null
            // The screen comes from the shared adFrom, so a show is credited to the screen of the
            // latest show or loadAd call.
            when (adFrom) {
                ADFrom.PLACE_CLEAN_I, ADFrom.PLACE_CLEAN_RESULT_N -> //清理结果页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "Clean_Overpage_AdInset_Show" //清理插页广告展示
                    100710071 -> "Clean_Overpage_AdNative_Show"
                    100710072 -> "Clean_Mainpage_AdBanner_Show"
                    else -> null
                }
                ADFrom.PLACE_CLEAN_LIST_N -> //清理列表页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "Clean_Overpage_AdInset_Show" //清理插页广告展示
                    100710071 -> "Clean_Overpage_AdNative_Show"
                    100710072 -> "Clean_Mainpage_AdBanner_Show"
                    else -> null
                }
                ADFrom.PLACE_SECURITY_I, ADFrom.PLACE_SECURITY_RESULT_N -> //安全结果页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "Safety_Overpage_AdInset_Show" //安全插页广告展示
                    100710071 -> "Safety_Overpage_AdNative_Show"
                    else -> null
                }
                ADFrom.PLACE_ACCELERATE_I, ADFrom.PLACE_ACCELERATE_RESULT_N -> //加速结果页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "SpeedUp_Overpage_AdInset_Show" //加速插页广告展示
                    100710071 -> "SpeedUp_Overpage_AdNative_Show"
                    else -> null
                }
                ADFrom.PLACE_CPU_I, ADFrom.PLACE_CPU_RESULT_N -> //CPU结果页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "CPU_Overpage_AdInset_Show" //CPU插页广告展示
                    100710071 -> "CPU_Overpage_AdNative_Show"
                    else -> null
                }
                ADFrom.PLACE_NOTE_I, ADFrom.PLACE_NOTE_RESULT_N -> //通知栏结果页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "Notification_Overpage_AdInset_Show" //通知栏
                    100710071 -> "Notification_Overpage_AdNative_Show"
                    else -> null
                }
                ADFrom.PLACE_NOTE_PROTECT_I, ADFrom.PLACE_NOTE_PROTECT_RESULT_N -> //保护监控页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "Protection_Overpage_AdInset_Show"
                    100710071 -> "Protection_Overpage_AdNative_Show"
                    else -> null
                }
                ADFrom.PLACE_BATTERY_I, ADFrom.PLACE_BATTERY_RESULT_N -> //电池
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "Battery_Overpage_AdInset_Show" //插页广告展示
                    100710071 -> "Battery_Overpage_AdNative_Show"
                    else -> null
                }
                // The entries from here down, except the two QR screens, report regardless of
                // which placement was shown.
                ADFrom.PLACE_ACCELERATE_NB2 -> eventId = "Speedup_Check_AdNative_Show" //加速杀应用进度页Native
                ADFrom.PLACE_ACCELERATE_N -> eventId = "Speedup_Result_AdNative_Show" //加速结果页Native
                ADFrom.PLACE_BATTERY_NEW_RESULT_N -> eventId = "Battery_NewOverpage_AdNative_Show" //新省电结果native
                ADFrom.PLACE_SCAN_QR_RESULT_N -> eventId = if (placementId == 100710071) "Scan_Qr_Result_AdNative" else null //二维码结果native
                ADFrom.PLACE_SCAN_QR_HISTORY_N -> eventId = if (placementId == 100710071) "Scan_Qr_History_AdNative" else null //二维码页native
                ADFrom.PLACE_EXIT_N -> eventId = "Leave_Result_AdNative_Show" //退出结果页Native
                ADFrom.PLACE_BATTERY_N -> eventId = "Battery_Mainpage_AdNative_Show" //省电主页Native
                ADFrom.PLACE_CLEAN_FORWARD_I -> eventId = "Clean_Forward_AdInset_Show" //垃圾清理前置插页
                ADFrom.PLACE_SECURITY_FORWARD_I -> eventId = "Safety_Forward_AdInset_Show" //病毒扫描前置插页
                else -> {
                }
            }
            if (eventId != null) {
                UpEventUtil.reportEvent(eventId)
            }
        }

        /**
         * One click can produce two events: a permission-skip event when permissions are missing
         * and adFrom is a CPU, battery or accelerate screen, then the regular click event for the
         * screen and placement.
         */
        fun reportClick(placementId: Int) {
            // 权限跳过 - 优等 埋点上报
            val permFlag = hasMissingPermissions()
            if (permFlag) {
                // All three isExcellent values are read on every click with missing permissions,
                // though only the one matching adFrom is used.
                val exA = AccelerateCleaningActivity.isExcellent()
                val exB = BatteryOptimizingActivity.isExcellent()
                val exC = CPUCoolingActivity.isExcellent()
                var icEventId: String? = null
                when (adFrom) {
                    ADFrom.PLACE_CPU_RESULT_N -> icEventId = if (exC) "CpuCool_PermSkip_Excellent_NativeAD_Click" else "CpuCool_PermSkip_Result_NativeAD_Click"
                    ADFrom.PLACE_CPU_I -> icEventId = if (exC) "CpuCool_PermSkip_Excellent_InsertAD_Click" else "CpuCool_PermSkip_Result_InsertAD_Click"
                    ADFrom.PLACE_BATTERY_RESULT_N -> icEventId = if (exB) "PowerSave_PermSkip_Excellent_NativeAD_Click" else "PowerSave_PermSkip_Result_NativeAD_Click"
                    ADFrom.PLACE_BATTERY_I -> icEventId = if (exB) "PowerSave_PermSkip_Excellent_InsertAD_Click" else "PowerSave_PermSkip_Result_InsertAD_Click"
                    ADFrom.PLACE_ACCELERATE_RESULT_N -> icEventId = if (exA) "PhoneBoost_PermSkip_Excellent_NativeAD_Click" else "PhoneBoost_PermSkip_Result_NativeAD_Click"
                    ADFrom.PLACE_ACCELERATE_I -> icEventId = if (exA) "PhoneBoost_PermSkip_Excellent_InsertAD_Click" else "PhoneBoost_PermSkip_Result_InsertAD_Click"
                    else -> {
                    }
                }
                if (icEventId != null) {
                    UpEventUtil.reportEvent(icEventId)
                }
            }
            var eventId: String? = null
            // Screens without a branch here, PLACE_DAILY_NB for example, send no regular click
            // event.
            when (adFrom) {
                ADFrom.PLACE_CPU_I, ADFrom.PLACE_CPU_RESULT_N -> //CPU结果页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "CPU_Overpage_AdInset_Click"
                    100710071 -> "CPU_Overpage_AdNative_Click"
                    else -> null
                }
                ADFrom.PLACE_BATTERY_I, ADFrom.PLACE_BATTERY_RESULT_N -> //电池结果页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "Battery_Overpage_AdInset_Click"
                    100710071 -> "Battery_Overpage_AdNative_Click"
                    else -> null
                }
                ADFrom.PLACE_SPLASH -> //开屏
                eventId = when (placementId) {
                    PlacementIds.getSplashPosition() -> "Home_Insert_Click" //开屏广告点击
                    else -> null
                }
                ADFrom.PLACE_CLEAN_I, ADFrom.PLACE_CLEAN_RESULT_N -> //清理结果页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "Clean_Overpage_AdInset_Click"
                    100710071 -> "Clean_Overpage_AdNative_Click"
                    100710072 -> "Clean_Mainpage_AdBanner_Click"
                    else -> null
                }
                ADFrom.PLACE_CLEAN_LIST_N -> //清理列表页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "Clean_Overpage_AdInset_Click"
                    100710071 -> "Clean_Overpage_AdNative_Click"
                    100710072 -> "Clean_Mainpage_AdBanner_Click"
                    else -> null
                }
                ADFrom.PLACE_SECURITY_I, ADFrom.PLACE_SECURITY_RESULT_N -> //安全结果页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "Safety_Overpage_AdInset_Click"
                    100710071 -> "Safety_Overpage_AdNative_Click"
                    else -> null
                }
                ADFrom.PLACE_ACCELERATE_I, ADFrom.PLACE_ACCELERATE_RESULT_N -> //加速结果页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "SpeedUp_Overpage_AdInset_Click"
                    100710071 -> "SpeedUp_Overpage_AdNative_Click"
                    else -> null
                }
                ADFrom.PLACE_NOTE_I, ADFrom.PLACE_NOTE_RESULT_N -> //通知栏结果页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "Notification_Overpage_AdInset_Click" //通知栏
                    100710071 -> "Notification_Overpage_AdNative_Click"
                    else -> null
                }
                ADFrom.PLACE_NOTE_PROTECT_I, ADFrom.PLACE_NOTE_PROTECT_RESULT_N -> //保护监控页
                eventId = when (placementId) {
                    PlacementIds.getInterstitialPosition() -> "Protection_Overpage_AdInset_Click"
                    100710071 -> "Protection_Overpage_AdNative_Click"
                    else -> null
                }
                ADFrom.PLACE_SCAN_QR_RESULT_N -> eventId = if (placementId == 100710071) "Scan_Qr_Result_AdNative" else null //二维码结果native
                ADFrom.PLACE_SCAN_QR_HISTORY_N -> eventId = if (placementId == 100710071) "Scan_Qr_History_AdNative" else null //二维码页native
                ADFrom.PLACE_ACCELERATE_NB2 -> eventId = "Speedup_Check_AdNative_Click" //加速杀应用进度页Native
                ADFrom.PLACE_ACCELERATE_N -> eventId = "Speedup_Result_AdNative_Click" //加速结果页Native
                ADFrom.PLACE_EXIT_N -> eventId = "Leave_Result_AdNative_Click" //退出结果页Native
                ADFrom.PLACE_BATTERY_N -> eventId = "Battery_Mainpage_AdNative_Click" //省电主页native
                ADFrom.PLACE_BATTERY_NEW_RESULT_N -> eventId = "Battery_NewOverpage_AdNative_Click" //省电结果native
                ADFrom.PLACE_CLEAN_FORWARD_I -> eventId = if (placementId == PlacementIds.getInterstitialPosition()) "Clean_Forward_AdInset_Click" else null //垃圾清理前置插页
                ADFrom.PLACE_SECURITY_FORWARD_I -> eventId = if (placementId == PlacementIds.getInterstitialPosition()) "Safety_Forward_AdInset_Click" else null //病毒扫描前置插页
                // The exit event is sent for a click on any placement while adFrom is
                // PLACE_EXIT_AD.
                ADFrom.PLACE_EXIT_AD -> eventId = "exit_insert_click"
                else -> {
                }
            }

            if (eventId != null) {
                UpEventUtil.reportEvent(eventId)
            }
        }

        //广告追踪：请求、返回、展示
        fun reportTrace(placementId: Int, timing: ADLoadTiming, action: ADAction) {
            // Builds "AD_Trace_<place>_<timing>_<action>". Example: the interstitial position,
            // HomePage and Shown give "AD_Trace_Interstitial_HomePage_Shown". A placement without
            // a name leaves place empty, so the splash position with Launch and Requested gives
            // "AD_Trace__Launch_Requested".
            var place = ""
            when (placementId) {
                PlacementIds.getInterstitialPosition() -> place = "Interstitial" //插页
                100710071 -> place = "Native" //小图
                100710072 -> place = "Banner"
            }
            var timingStr = ""
            when (timing) {
                ADLoadTiming.Launch -> timingStr = "Launch" //启动
                ADLoadTiming.HomePage -> timingStr = "HomePage" //首页
                ADLoadTiming.EnterFeature -> timingStr = "EnterFeature" //进入功能
                ADLoadTiming.Used -> timingStr = "Used" //使用
                ADLoadTiming.Splash -> timingStr = "Splash" //开屏
                ADLoadTiming.Push -> timingStr = "Push" //推送
                ADLoadTiming.Resident -> timingStr = "Resident" //常驻
            }
            var actionStr = ""
            when (action) {
                ADAction.Requested -> actionStr = "Requested" //广告响应请求开始时间
                ADAction.Returned -> actionStr = "Returned" //广告返回时间
                ADAction.Shown -> actionStr = "Shown" //广告展示时间
            }
            // The _InitFail suffix is added only to Requested events, and only when initResult is
            // false.
            var eventName = "AD_Trace" + "_" + place + "_" + timingStr + "_" + actionStr
            //广告SDK初始化失败
            eventName = if (initResult == false) {
                // Example: with initResult false, a Requested event becomes
                // "AD_Trace_Native_Used_Requested_InitFail", while the Returned and Shown events
                // keep their plain names.
                if (action == ADAction.Requested) {
                    "${eventName}_InitFail" //初始化失败
                } else eventName
            } else eventName
            // Sent without checking isAdEnabled or the switch; the load gates that run before
            // reportAdAction decide whether this is reached.
            UpEventUtil.reportEvent(eventName)
        }
    }


    /**
     * Shows the ready native ad of [from] in [container] (the small banner form when [banner]);
     * null when no ad could be shown. The handle empties the container again.
     */
    fun showAd(activity: android.app.Activity, from: ADFrom, container: ViewGroup, banner: Boolean): lib.app.module.feature.util.ad.NativeAdHandle? {
        // The view is built before any check. If no ad is shown it is dropped and the container
        // keeps its current children.
        val shown: View = if (banner) CommonNativeBannerAdView(activity) else CommonNativeAdView(activity)
        val ok = if (banner) showNativeBannerAd(from, shown as CommonNativeBannerAdView) else showNativeAd(from, shown as CommonNativeAdView)
        if (!ok) {
            return null
        }
        // The container is cleared only after an ad was taken, so a failed attempt leaves the
        // existing content in place.
        container.removeAllViews()
        container.addView(shown)
        // The handle clears the whole container, not just the ad view added here, so anything
        // added to it later is removed as well.
        return lib.app.module.feature.util.ad.NativeAdHandle { container.removeAllViews() }
    }
}
