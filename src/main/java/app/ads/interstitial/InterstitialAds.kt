/*
 * Manages two interstitial slots, a regular one and a launch one, on top of the ad SDK, together
 * with the Mixbus banner and native helper. initSdk sets sdkInitialized, which the show, canShow
 * and load paths check before doing anything. Preloading creates each slot on first use and starts
 * a load. Showing runs a fixed chain of checks: server switch, VIP, SDK state, network and
 * foreground. A failed check logs a skip event that names it; otherwise the show interval is
 * recorded and reported before the ad is displayed. The show listeners adjust the shared ad count
 * and, on failure or close, post a per-screen handler event on RxBus.
 */
package app.ads.interstitial

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.cylerix.android.keepsafe.SafeApplication
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.ad.AdMixBannerNativeHelper
import com.syvitia.libs.statistics.CoreEvents
import com.jalvator.ads.optAdApi.OptAdSdk
import com.jalvator.ads.optAdApi.ad.OptInterstitial
import com.jalvator.ads.optAdApi.bean.OptAdError
import com.jalvator.ads.optAdApi.bean.OptAdInfo
import com.jalvator.ads.optAdApi.bean.OptStatus
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig
import com.jalvator.ads.optAdApi.helper.AssistCallback
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener
import com.jalvator.ads.optAdApi.listener.OptAdShowListener
import com.pelrivik.android.base.utils.L
import app.ads.interstitial.support.AdInitCallback
import app.storage.NetworkUtil
import app.ads.events.BatteryAdFromHandler
import app.ads.events.BoostAdFromHandler
import app.ads.events.CleanNotificationsAdFromHandler
import app.ads.events.HomeAdFromHandler
import app.ads.events.JunkListAdFromHandler
import app.ads.events.VirusAdFromHandler
import app.ads.report.data.InsertAdEvent
import app.analytics.core.AnalyticsSdk
import app.base.AppContextHolder
import com.pelrivik.android.base.RxBus
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.util.LocalManageUtil
import com.cylerix.android.keepsafe.util.VipManager
import sdk.ads.core.lifecycle.ForegroundMonitor
import app.track.core.api.EventCallback
import app.track.core.api.impl.EventDispatcher

/**
 * 插屏广告管理器
 *
 * 核心职责：
 * - OptAdSdk 初始化和管理
 * - 普通插屏广告和开屏插屏广告的加载、展示、预加载
 * - 广告事件上报
 * - 与 VIP 系统集成（VIP 用户不展示广告）
 */
object InterstitialAds {

    /**
     * The regular slot is null until preloadInterstitial, or load, first creates it, and is then
     * reused for every later load and show.
     */
    private var interstitial: OptInterstitial? = null
    private var openInterstitial: OptInterstitial? = null  // 分离开屏插屏实例
    /**
     * Only getRetryDelay reads this flag; when it is true, that method returns 0 even if ads
     * cannot show.
     */
    private var adDisabled = false

    init {
        // 触发应用上下文的获取
        AppContextHolder.getInstance().getContext()
    }

    // SDK是否初始化成功
    private var sdkInitialized = false

    // 平台 20 的广告点击计数
    private var showCount = 0

    // 上次展示时间
    @Volatile
    private var lastShowTime = 0L

    /**
     * 预加载开屏插屏广告
     */
    fun preloadOpenAd(application: Application?) {
        // Creates the launch slot on first use, makes sure the SDK is initialized, then starts a
        // load. A repeat call reuses the same slot and only requests another load.
        L.b("ksead-startPreloadInsertAdOpen")
        if (openInterstitial == null) {
            openInterstitial = OptInterstitial("IAD_PUB_1003002")
        }

        // The SDK is initialized before loadAd is called. A null application falls back to the
        // holder's application.
        if (!OptAdSdk.isInitialize()) {
            val context = application ?: AppContextHolder.getInstance().application
            SafeApplication.initNewAdSdk(context)
        }
        // 加载开屏插屏广告
        openInterstitial?.loadAd(false, OpenInterstitialLoadListener())
    }

    /**
     * 判断开屏广告是否预加载完成
     */
    fun isOpenAdLoaded(): Boolean {
        // With no launch slot created yet, the safe call yields null, so this returns false.
        return isOpenAdReady() && openInterstitial?.isLoadComplete == true
    }

    /**
     * 判断普通插屏广告是否准备好
     */
    fun isInterstitialReady(): Boolean {
        return interstitial?.isReady != null
    }

    /**
     * 判断开屏插屏广告是否准备好
     */
    fun isOpenAdReady(): Boolean {
        return openInterstitial?.isReady != null
    }

    /**
     * 预加载普通插屏广告和 Mixbus 广告
     */
    fun preloadAll() {
        // Starts only the regular interstitial and Mixbus; the launch slot is preloaded separately
        // through preloadOpenAd.
        L.b("ksead-startPreLoad")
        preloadInterstitial()  // 普通插屏
        //预加载Mixbus广告
        AdMixBannerNativeHelper.loadAd()
    }

    /**
     * 预加载普通插屏广告
     */
    fun preloadInterstitial() {
        L.b("ksead-startPreloadInsertAd")
        //设置预加载广告位
        if (interstitial == null) {
            interstitial = OptInterstitial("IAD_PUB_1003003")
        }

        interstitial?.loadAd(true, InterstitialLoadListener())
    }

    /**
     * 停止预加载
     */
    fun stopPreload() {
        L.b("ksead-stopPreload")
        // Stops auto-loading for the regular slot and for Mixbus only; a launch slot, if one
        // exists, keeps its loading.
        interstitial?.stopAutoLoad()

        //预加载Mixbus广告位停止预加载
        AdMixBannerNativeHelper.stopAutoLoad()
    }

    /**
     * 初始化 OptAdSdk
     *
     * @param application 应用实例
     * @param appIconId 应用图标 ID
     * @param appName 应用名称
     * @param backgroundTimeClassList 传给 setFilterForegroundActivity 的 Activity 列表
     * @param callback 初始化回调
     */
    fun initSdk(
        application: Application?,
        appIconId: Int?,
        appName: String?,
        backgroundTimeClassList: List<String>?,
        callback: AdInitCallback?
    ) {
        // These early returns skip the callback entirely, so callers get neither onSuccess nor
        // onError.
        if (isAdDisabledByServer()) return
        // A VIP user never initializes the SDK, so sdkInitialized stays false and the later show,
        // canShow and load calls return early.
        if (VipManager.isVip()) return
        // This is logged before the try, so the start event appears even when initialization then
        // throws.
        EventTracker.trackEvent("Ads_SDK_Init_Start", "SDK=New")
        try {
            // 1. 先初始化事件采集
            initTracking(application)

            // 2. 初始化广告SDK
            OptAdSdk.initialize(
                application,
                OptAdSdkConfig.Builder()
                    .setAppId("YOUR_APP_ID")
                    .setAppKey("YOUR_APP_KEY")
                    .setAppName(appName)
                    .setAppIconId(appIconId ?: -1)
                    .setAdUrl("https://api.jalvator.net")
                    .setAdEventUrl("https://api.data.jalvator.net/innovads/api")
                    .setChannel("") // 渠道信息
                    .setDebug(false)
                    .setEnableLog(false)
                    .setLanguage(LocalManageUtil.getLanguageCode(application))
                    .setMute(true) // 初始静音
                    .setLocalConfig("ad_unit_json_release")
                    .setDisableAutoLoadInBackground(true)
                    .setMediaSource("")
                    .setCampaign("")
                    .setFilterForegroundActivity(backgroundTimeClassList)
                    .setAssistCallback(AssistCallbackImpl())
                    .build()
            )
            // The flag is set only after initialize returns without throwing.
            sdkInitialized = true
            callback?.onSuccess()
        } catch (e: Throwable) {
            // Any Throwable is caught and handed to the callback wrapped in an Error, so a failing
            // SDK never propagates out of initSdk.
            sdkInitialized = false
            callback?.onError(Error(e))
        }
    }


    /** 广告SDK是否初始化成功*/
    fun isSdkInitialized(): Boolean = sdkInitialized


    /** 展示开屏插屏广告*/
    fun showOpenInterstitial(activity: Activity?, adFrom: ADFrom) {
        L.b("ksead-showInsertAd")
        val openAd = openInterstitial
        // When no launch slot exists yet, this call only starts a preload and returns, so it never
        // shows anything; a later call can show once loading has run.
        if (null == openAd) {
            //mInterstitial开屏为空则 预加载
            L.b("ksead-showInsertAd null == mOptInterstitialOpen")
            preloadOpenAd(activity?.application)
            return
        }

        // The enum name serves both as the position id given to the slot and as the ADID in every
        // skip and no-ready event.
        val adId: String = adFrom.name
        //服务端关闭广告时不展示
        if (isAdDisabledByServer()) {
            EventTracker.trackEvent(
                "Ads_NM_Insert_Skip",
                "ADID=$adId;SkipType=ServerClose"
            )
            return
        }

        //VIP用户不展示广告
        if (VipManager.isVip()) {
            EventTracker.trackEvent("Ads_NM_Insert_Skip", "ADID=$adId;SkipType=vip")
            return
        }

        // Checked after the server and VIP gates, so initFailed is reported only for non-VIP users
        // while the server switch is open.
        if (!sdkInitialized) {
            EventTracker.trackEvent("Ads_NM_Insert_Skip", "ADID=$adId;SkipType=initFailed")
            return
        }

        //无网络不展示广告
        if (!NetworkUtil.isConnected()) {
            // The skip type has the network state appended, giving one distinct event value per
            // state.
            EventTracker.trackEvent(
                "Ads_NM_Insert_Skip",
                "ADID=$adId;SkipType=NotNetwork${NetworkUtil.getNetworkState()}"
            )
            return
        }

        //在后台不展示广告
        if (!ForegroundMonitor.getInstance().isForeground()) {
            EventTracker.trackEvent("Ads_NM_Insert_Skip", "ADID=$adId;SkipType=Background")
            return
        }

        val isReady = openInterstitial?.isReady != null
        L.b("ksead-showInsertAd-Open isReady:$isReady")

        //广告事件统计
        CoreEvents.Ad.InterstitialAd.shouldShow(adId)
        // Integer division turns milliseconds into whole seconds. Example: a previous show at
        // 10000 ms and now at 25500 ms gives 15500, reported as 15. The first show since launch
        // reports 0.
        val showInterval = recordAdFromAndGetInterval(adId) / 1000
        // Must follow recordAdFromAndGetInterval, because that call moves the previous source into
        // lastAdFrom, which is what gets reported here. Event type 2 and an empty ad unit id are
        // sent for every attempt that reaches this point, ready or not.
        reportInsertEvent(2, showInterval, adId, lastAdFrom, "", isReady)

        // shouldShow reaches the slot before the ready branch, so it is sent even when nothing is
        // then displayed.
        openInterstitial?.shouldShow(adId)
        if (isReady) {
            openInterstitial?.show(
                activity,
                adId,
                OpenInterstitialShowListener()
            )
        } else {
            EventTracker.trackEvent("Ads_NM_Insert_NoReady", "ADID=$adId")
        }
    }

    /**
     * 是否可以展示指定广告
     */
    fun canShow(position: Int): Boolean {
        // Applies the server, VIP and SDK gates but not the network and foreground checks that the
        // show methods use.
        Log.d("ksead-", "canShow $position")

        if (isAdDisabledByServer()) {
            return false
        }

        if (VipManager.isVip()) {
            return false
        }

        if (!sdkInitialized) {
            return false
        }

        // Only the three interstitial positions and the Mixbus position 100710071 can yield true.
        // Any other number, including the banner position 100710072 that load accepts, yields
        // false.
        return when (position) {
            100710207, 100710208, 100710209 -> isInterstitialReady()
            100710071 -> AdMixBannerNativeHelper.isReady()
            else -> false
        }.also { Log.d("ksead-", "canShow $it") }
    }

    fun initTracking(application: Application?) {
        // Analytics is started with a null config, then the shared dispatcher is given
        // EventTrackingCallback so dispatched events reach EventTracker.
        AnalyticsSdk.init(application, null as AnalyticsSdk.Config?)
        EventDispatcher.getInstance().setCallback(EventTrackingCallback(application))
    }

    /** 展示普通插屏广告*/
    fun showInterstitial(activity: Activity?, adFrom: ADFrom) {
        L.b("ksead-showInsertAd")
        // The gate chain and reporting sequence are the same as in showOpenInterstitial, applied
        // to the regular slot. A missing slot triggers a preload, and this call shows nothing.
        val ad = interstitial
        if (null == ad) {
            //mInterstitial为空则 预加载
            L.b("ksead-showInsertAd null == mOptInterstitial")
            preloadInterstitial()
            return
        }

        val adId: String = adFrom.name
        //服务端关闭广告时不展示
        if (isAdDisabledByServer()) {
            EventTracker.trackEvent(
                "Ads_NM_Insert_Skip",
                "ADID=$adId;SkipType=ServerClose"
            )
            return
        }

        //VIP用户不展示广告
        if (VipManager.isVip()) {
            EventTracker.trackEvent("Ads_NM_Insert_Skip", "ADID=$adId;SkipType=vip")
            return
        }

        if (!sdkInitialized) {
            EventTracker.trackEvent("Ads_NM_Insert_Skip", "ADID=$adId;SkipType=initFailed")
            return
        }

        //无网络不展示广告
        if (!NetworkUtil.isConnected()) {
            EventTracker.trackEvent(
                "Ads_NM_Insert_Skip",
                "ADID=$adId;SkipType=NotNetwork${NetworkUtil.getNetworkState()}"
            )
            return
        }

        //在后台不展示广告
        if (!ForegroundMonitor.getInstance().isForeground()) {
            EventTracker.trackEvent("Ads_NM_Insert_Skip", "ADID=$adId;SkipType=Background")
            return
        }

        val isReady = interstitial?.isReady != null
        L.b("ksead-showInsertAd isReady:$isReady")

        //广告事件统计
        CoreEvents.Ad.InterstitialAd.shouldShow(adId)
        val showInterval = recordAdFromAndGetInterval(adId) / 1000
        reportInsertEvent(2, showInterval, adId, lastAdFrom, "", isReady)

        interstitial?.shouldShow(adId)
        if (isReady) {
            // Show results arrive on InterstitialShowListener, which updates the ad count and
            // posts the source handler on failure or close.
            interstitial?.show(activity, adId, InterstitialShowListener())
        } else {
            EventTracker.trackEvent("Ads_NM_Insert_NoReady", "ADID=$adId")
        }
    }

    /**
     * 根据广告来源发送对应事件
     * @param adFrom 来源 ID
     */
    fun registerAdFromHandler(adFrom: String?) {
        // Maps a source name to the handler event of its feature; both the launch and home insert
        // sources map to the home handler. A null or unmatched name gives null, and nothing is
        // posted.
        val handler: Any? = when {
            adFrom == ADFrom.Launch_Insert.name ||
                    adFrom == ADFrom.Home_Insert.name -> HomeAdFromHandler()

            adFrom == ADFrom.Junk_List_Insert.name -> JunkListAdFromHandler()

            adFrom == ADFrom.Boost_List_Insert.name ||
                    adFrom == ADFrom.Boost_BackEnd_Insert.name ||
                    adFrom == ADFrom.Boost_Done_Mix.name -> BoostAdFromHandler()

            adFrom == ADFrom.Battery_List_Insert.name ||
                    adFrom == ADFrom.Battery_Done_Mix.name -> BatteryAdFromHandler()

            adFrom == ADFrom.CleanNotifications_Clean_Insert.name ||
                    adFrom == ADFrom.CleanNotifications_CleanResult_Mix.name -> CleanNotificationsAdFromHandler()

            adFrom == ADFrom.Virus_List_Insert.name ||
                    adFrom == ADFrom.Virus_Done_Mix.name -> VirusAdFromHandler()

            else -> null
        }
        handler?.let {
            // A new handler instance is posted on each call.
            RxBus.getInstance().post(it)
        }
    }

    /**
     * 插屏或 Mixbus 广告不可展示且未禁用广告时返回 RetryConfig 的延迟，否则返回 0
     */
    fun getRetryDelay(): Int {
        // A retry is needed when either the current interstitial position or Mixbus position
        // 100710071 cannot show, unless adDisabled is set. Example: interstitial ready but Mixbus
        // not gives the RetryConfig delay; both ready, or adDisabled true, gives 0. Because
        // canShow is false for VIP users, they also get the delay unless adDisabled is set.
        val needRetry = (!canShow(PlacementIds.getInterstitialPosition())
                || !canShow(100710071)) && !adDisabled
        return if (needRetry) {
            RetryConfig.getRetryDelay()
        } else {
            0
        }
    }

    // 设置是否禁用广告
    fun setAdDisabled(disabled: Boolean) {
        adDisabled = disabled
    }

    fun onAdStatusChanged(status: Int) {
    }

    fun onAdEventReport(event: Int, adFrom: ADFrom) {
    }

    // 当前始终返回 false
    fun isAdDisabledByServer(): Boolean = false

    /**
     * 事件跟踪回调实现
     */
    internal class EventTrackingCallback(application: Application?) : EventCallback {

        override fun onEvent(eventName: String?, params: Bundle?) {
            // Forwards each dispatched event name and bundle to EventTracker unchanged.
            EventTracker.trackBundle(eventName, params)
        }
    }

    @Volatile
    private var currentAdFrom = ""

    private var lastAdFrom = ""
    /**
     * Moves the previous source into lastAdFrom, stores the new one, and returns the milliseconds
     * since the previous call. It returns 0 on the first call, since lastShowTime starts at 0.
     * Example: after calls with A and then B, lastAdFrom is A. The time is stamped whenever this
     * runs, even if the ad is then not ready.
     */
    fun recordAdFromAndGetInterval(adFrom: String): Long {
        lastAdFrom = currentAdFrom
        currentAdFrom = adFrom

        val now = System.currentTimeMillis()
        val interval = if (lastShowTime > 0) now - lastShowTime else 0L
        lastShowTime = now

        return interval
    }

    fun reportInsertEvent(
        eventType: Int?, interval: Long?, adPositionId: String?,
        lastAdFrom: String?, adUnitId: String?, adIsReady: Boolean?
    ) {
        // A null type, interval or ready flag sends a null event to EventTracker instead of
        // building one; the position, previous source and unit id may be null and are passed
        // through.
        val event = if (eventType != null && interval != null && adIsReady != null) {
            InsertAdEvent.create(eventType, interval, adPositionId, lastAdFrom, adUnitId, adIsReady)
        } else {
            null
        }
        EventTracker.trackEventData(event)
    }


    fun loadBannerAd(
        adFrom: ADFrom?,
        container: ViewGroup?,
        lifecycle: Lifecycle?,
        renderView: (() -> Unit)?
    ) {
        // Delegates to the Mixbus helper; a null adFrom passes a null name through.
        AdMixBannerNativeHelper.showAd(container, adFrom?.name, lifecycle, renderView)
    }

    fun canShowAndReport(event: Int, adFrom: ADFrom): Boolean {
        // Applies the same gates and the same position mapping as canShow, with event used as the
        // position number.
        Log.d("ksead-", "canShowAndReport $event")

        if (isAdDisabledByServer()) {
            return false
        }
        if (VipManager.isVip()) {
            return false
        }

        if (!sdkInitialized) {
            return false
        }

        val canShow = when (event) {
            100710207 ,100710208, 100710209 -> isInterstitialReady()
            100710071 -> AdMixBannerNativeHelper.isReady()
            else -> false
        }
        Log.d("ksead-", "canShowAndReport $canShow")
        return canShow
    }

    /**
     * The load callbacks for the regular slot only log; readiness is read later from the slot
     * itself and is not tracked here.
     */
    private class InterstitialLoadListener() : OptAdLoadListener {
        override fun onAdLoadFirst(optAdInfo: OptAdInfo?) {
            L.b("ksead-OptInterstitial-onAdLoadFirst")
        }

        override fun onAdLoadEnd(
            optStatus: OptStatus?,
            optAdInfo: OptAdInfo?,
            optAdError: OptAdError?
        ) {
            L.b("ksead-OptInterstitial-onAdLoadEnd")
        }

        override fun cannotConcurrencyLoadByPlacementIsLoading() {
            L.b("ksead-OptInterstitial-cannotConcurrencyLoadByPlacementIsLoading")
        }
    }

    private class OpenInterstitialLoadListener() : OptAdLoadListener {
        override fun onAdLoadFirst(optAdInfo: OptAdInfo?) {
            L.b("ksead-OptInterstitial-Open-onAdLoadFirst")

        }

        override fun onAdLoadEnd(
            optStatus: OptStatus?,
            optAdInfo: OptAdInfo?,
            optAdError: OptAdError?
        ) {
            L.b("ksead-OptInterstitial-Open-onAdLoadEnd")

        }

        override fun cannotConcurrencyLoadByPlacementIsLoading() {
            L.b("ksead-OptInterstitial-Open-cannotConcurrencyLoadByPlacementIsLoading")

        }
    }

    private class InterstitialShowListener() : OptAdShowListener {
        override fun onAdShowSuccess(optAdInfo: OptAdInfo?) {
            L.b("ksead-OptInterstitial-onAdShowSuccess")
            // The shared count rises on a successful show, and onAdShowFailed lowers it.
            AppendAdHelper.incrementAdCount()
            CoreEvents.Ad.InterstitialAd.show(optAdInfo?.positionId ?: "")
        }

        override fun onAdShowFailed(optAdInfo: OptAdInfo?, optAdError: OptAdError?) {
            L.b("ksead-OptInterstitial-onAdShowFailed:" + optAdError?.msg)
            AppendAdHelper.decrementAdCount()
            // Failure and close both post the source handler for the position, so the handler
            // fires whether or not the ad appeared.
            registerAdFromHandler(optAdInfo?.positionId)
        }

        override fun onAdClicked(optAdInfo: OptAdInfo?) {
            L.b("ksead-OptInterstitial-onAdClicked")
            CoreEvents.Ad.InterstitialAd.click(optAdInfo?.positionId ?: "")
            if (optAdInfo?.platformId == 20) {
                showCount++
                if (showCount > 1 && interstitial != null) {
                    showCount = 0
                }
            }
        }

        override fun onAdClose(optAdInfo: OptAdInfo?) {
            L.b("ksead-OptInterstitial-onAdClose")
            registerAdFromHandler(optAdInfo?.positionId)
        }

        override fun onAdReward(optAdInfo: OptAdInfo?, p1: Int) {
        }
    }

    /**
     * Mirrors InterstitialShowListener for the launch slot with its own log tags. It updates the
     * same ad count and the same showCount.
     */
    private class OpenInterstitialShowListener() : OptAdShowListener {
        override fun onAdShowSuccess(optAdInfo: OptAdInfo?) {
            L.b("ksead-OptInterstitial-Open-onAdShowSuccess")
            AppendAdHelper.incrementAdCount()
            CoreEvents.Ad.InterstitialAd.show(optAdInfo?.positionId ?: "")
        }

        override fun onAdShowFailed(optAdInfo: OptAdInfo?, optAdError: OptAdError?) {
            L.b("ksead-OptInterstitial-Open-onAdShowFailed:" + optAdError?.msg)
            AppendAdHelper.decrementAdCount()
            registerAdFromHandler(optAdInfo?.positionId)
        }

        override fun onAdReward(optAdInfo: OptAdInfo?, p1: Int) {
        }

        override fun onAdClicked(optAdInfo: OptAdInfo?) {
            L.b("ksead-OptInterstitial-Open-onAdClicked")
            CoreEvents.Ad.InterstitialAd.click(optAdInfo?.positionId ?: "")
            if (optAdInfo?.platformId == 20) {
                showCount++
                if (showCount > 1 && openInterstitial != null) {
                    showCount = 0
                }
            }
        }

        override fun onAdClose(optAdInfo: OptAdInfo?) {
            L.b("ksead-OptInterstitial-Open-onAdClose")
            registerAdFromHandler(optAdInfo?.positionId)
        }
    }

    private class AssistCallbackImpl() : AssistCallback {
        override fun reInitSdk() {
            // 暂不处理
        }
    }

    /** Feature screens load their position's ad ahead: Mixbus for 100710071 and the banner 100710072, else the interstitial. */
    fun load(position: Int) {
        // VIP users and an uninitialized SDK load nothing. Unlike the show paths, the server
        // switch is not checked here.
        if (VipManager.isVip() || !sdkInitialized) return
        // Example: 100710072 loads Mixbus, while 100710207, or any number other than the two
        // Mixbus ones, preloads the regular interstitial.
        if (position == 100710071 || position == 100710072) AdMixBannerNativeHelper.loadAd() else preloadInterstitial()
    }

    /** adFrom names the screen; the load is the same for every screen of the position. */
    fun preloadFor(position: Int, adFrom: ADFrom) = load(position)

    /** A feature screen showing its ad position: recorded as the current position and time. */
    fun markPositionShown(position: Int) {
        // Updates currentAdFrom, lastAdFrom and lastShowTime as a show does, with the position
        // number as the source text. The next show's interval and previous source are therefore
        // measured from here; the returned interval is discarded.
        recordAdFromAndGetInterval(position.toString())
    }
}
