/*
 * Home-screen fragment that binds a grid of feature entries to their screens, and holds back
 * several of them behind runtime-permission, usage-access or Wi-Fi readiness checks. Every tap
 * goes through onClick, which resets clickTarget, logs an event and dispatches. Flows that must
 * wait for a permission store clickTarget so that onPermissionsGranted can replay them through
 * handleTarget. Usage access goes from a dialog to the system settings screen, and then a
 * one-second timer polls until the permission appears and sends the user back to MainActivity.
 * onResume refreshes the rocket animation, VIP banner and notification notice each time, and also
 * finishes a wallpaper request left pending by a storage-permission prompt.
 */
package com.cylerix.android.keepsafe.ui.home

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.net.KtHttpHeaderInterceptor
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog
import com.cylerix.android.keepsafe.ui.game.GameAccelerateActivity
import com.cylerix.android.keepsafe.ui.security.SecurityFullScanActivity
import com.cylerix.android.keepsafe.ui.view.FunctionTitleRightRocketAnimView
import com.cylerix.android.keepsafe.ui.vip.AutoJunkFileActivity
import com.cylerix.android.keepsafe.ui.vip.AutoSafeActivity
import com.cylerix.android.keepsafe.ui.vip.VipActivity
import com.cylerix.android.keepsafe.ui.vip.guide.FunctionVipGuideActivity
import com.cylerix.android.keepsafe.wallpaper.floatwallpaper.FloatWallpaper
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.config.AppCache2
import lib.app.core.main.events.NotificationUpdateEvent
import app.scan.monitor.DownloadMonitor
import lib.app.feature.core.ui.home.FunctionPresenter
import lib.app.feature.core.ui.home.HomeView
import app.main.android.core.event.UserLoginEvent
import lib.app.feature.core.utils.EventRegistry
import app.ads.interstitial.NetworkUtils
import app.ads.interstitial.NotificationHelperStore
import app.ads.interstitial.ResultNavigator
import app.ads.interstitial.getUsageStatsMissingPermissions as getAppManagerPermissions
import app.ads.interstitial.getAppUsePermissionName
import app.ads.interstitial.getUsageStatsPermissionList
import app.ads.interstitial.isBackgroundPopAllowed
import app.base.AppContextHolder
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.StatusBarUtils
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import app.storage.model.Measurement
import com.android.skyunion.component.ComponentFactory
import lib.permission.listener.PermissionResultListener
import java.util.Timer
import java.util.TimerTask

/**
 * Implements HomeView so that the FunctionPresenter created in initView can call back into it, and
 * acts as the single click listener for every entry view.
 */
class FunctionFragment : BaseFunctionFragment(), HomeView, View.OnClickListener {

    /**
     * Set by showPermissionDialog and cleared whenever the confirm action or the polling timer
     * dismisses it, so non-null means the dialog may still be on screen.
     */
    private var permissionDialog: PermissonSingleDialog? = null
    /**
     * Set when the usage-access settings screen is opened. The timer navigates to MainActivity and
     * runs permissionCallback only while this is true, and it resets the flag first so that
     * happens once.
     */
    private var waitingForUsageAccess = false
    /**
     * Usage-access polling timer, null when not running. startCheckTimer checks for null so a
     * second timer is never scheduled on top of a running one.
     */
    private var checkTimer: Timer? = null
    private var backupTimer: Timer? = null

    /**
     * The gated entry the user last tapped, kept so a later permission grant can rerun it. onClick
     * resets it to NULL before each dispatch, so taps on ungated entries leave nothing to replay.
     */
    private var clickTarget: TargetViewId = TargetViewId.NULL
    /**
     * True while a storage request from the rocket tap is outstanding; the next onResume consumes
     * it once and opens the wallpaper picker.
     */
    private var wallpaperPending = false
    /**
     * One-shot action run after the timer sees usage access granted, then cleared.
     */
    private var permissionCallback: (() -> Unit)? = null

    /**
     * Cancels and nulls the timer so that startCheckTimer can create a fresh one later.
     */
    private fun stopCheckTimer() {
        checkTimer?.apply {
            cancel()
            checkTimer = null
        }
    }

    /**
     * Both read and write storage must be held; if either is missing the result is false.
     */
    private fun hasStoragePermission(): Boolean {
        return PermissionsHelper.hasPermissions(
            activity, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        )
    }

    /**
     * Comparing with true makes a null wifiHelper count as not ready.
     */
    private fun canRunFullScan(): Boolean {
        return wifiHelper?.isReady() == true && wifiHelper?.isEnabled() == true
    }

    private fun openAppManager() {
        // The list holds the usage-stats permissions still missing. When it is empty the manager
        // opens at once; otherwise it opens from the dialog callback, after the timer sees the
        // grant.
        val list = getAppManagerPermissions(context)
        if (list.size == 0) {
            ResultNavigator.openAppManager(activity)
        } else {
            trackEvent("SoftwareManagement_PermissionApplication1_Show")
            showPermissionDialog {
                ResultNavigator.openAppManager(activity)
            }
        }
    }

    /**
     * Opens notification settings when no intercepted count is recorded on the notice tag and
     * either the listener permission is missing or the clean switch is off. Any non-null tag, such
     * as 3 set by updateNotificationNotice, goes straight to the guide.
     */
    private fun openNotificationManage() {
        clickTarget = TargetViewId.NOTIFICATION_MANAGE
        // The view!! here throws if this runs after the view has been destroyed.
        if (view!!.findViewById<TextView>(R.id.tv_show_notice).tag == null
            && (!PermissionsHelper.hasPermission(
                AppContextHolder.getInstance().context,
                Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE
            ) || !KeyValueStore.getInstance()
                .getBoolean("notification_clean_switch_on", false))
        ) {
            ResultNavigator.openNotificationSetting(activity, false)
        } else {
            ResultNavigator.openNotificationGuide(activity)
        }
    }

    private fun onRocketClick() {
        // Persisting the click makes updateRocketAnim keep the animation paused on every later
        // resume.
        KeyValueStore.getInstance().putBooleanMmkv("has_click_function_fragment_title_right_rocket", true)
        view?.findViewById<FunctionTitleRightRocketAnimView>(R.id.view_rocket_anim)?.pauseAnimation()

        val act = activity ?: return
        // Storage is requested only below API 30. From 30 up, or with storage already granted, the
        // picker opens at once with mode 4; the request path instead opens it from onResume with
        // mode 3.
        if (!hasStoragePermission() && Build.VERSION.SDK_INT < 30) {
            requestStoragePermission(this)
            // Flag is set after the request, so the resume that follows the system permission
            // prompt opens the picker.
            wallpaperPending = true
        } else {
            FloatWallpaper.setPendingMode(4)
            FloatWallpaper.openLivePicker(act)
        }
    }

    private fun openWifiSafe() {
        clickTarget = TargetViewId.WIFI
        // Records WIFI as the target before checking, so a grant triggered by this check replays
        // the Wi-Fi flow.
        checkWifiPermissions(true)
    }

    private fun updateRocketAnim() {
        // Animates until the rocket has been tapped once; after that it stays paused.
        val clicked = KeyValueStore.getInstance()
            .getBoolean("has_click_function_fragment_title_right_rocket", false)
        val anim = view?.findViewById<FunctionTitleRightRocketAnimView>(R.id.view_rocket_anim)
        if (clicked) {
            anim?.pauseAnimation()
        } else {
            anim?.startAnimation()
        }
    }

    private fun updateVipBanner() {
        val isVIP = NetworkUtils.isVip()
        val layoutUpdateVip = view?.findViewById<LinearLayout>(R.id.layout_update_VIP)
        if (isVIP) {
            layoutUpdateVip?.visibility = View.GONE
        } else {
            layoutUpdateVip?.visibility = View.VISIBLE
        }
    }

    /**
     * Schedules a poll every 1000 ms starting immediately on the Timer's own thread. Each run
     * returns early if the fragment is detached or the activity finishing, and posts all UI work
     * to the main thread through AppContextHolder.post.
     */
    private fun startCheckTimer() {
        if (checkTimer == null) {
            checkTimer = Timer()
            checkTimer?.schedule(object : TimerTask() {
                override fun run() {
                    val cxt = context ?: return
                    val act = activity ?: return
                    if (act.isFinishing) return
                    val list = getUsageStatsPermissionList(cxt)
                    // An empty list means no usage-stats permission is missing.
                    if (list.size == 0) {
                        // 有权限
                        AppContextHolder.post {
                            // Checked again because the activity may finish between the poll and
                            // the posted runnable.
                            if (activity != null && !activity!!.isFinishing) {
                                permissionDialog?.apply {
                                    dismiss()
                                    permissionDialog = null
                                }
                                // Cancels the floating guide that requestUsageAccess may still
                                // have pending, in case access arrives before it shows.
                                FloatWindow.cancelDelayedPermissionShow(context)
                                // 如果当前有Usage权限， 就不需要在检查了
                                stopCheckTimer()
                                if (waitingForUsageAccess) {
                                    waitingForUsageAccess = false
                                    activity?.let {
                                        // Closes the settings screen opened with the same request
                                        // code 10086 in requestUsageAccess.
                                        it.finishActivity(10086)
                                        L.log("CODE_REQUEST_USAGE finish return main")
                                    }
                                    trackEvent("Permission_Enable_Success")
                                    val intent = Intent(context, MainActivity::class.java)
                                    intent.putExtra("intent_param_mode", 20)
                                    startActivity(intent)
                                    // Invoked after navigating and then cleared, so the callback
                                    // runs once per grant.
                                    permissionCallback?.invoke()
                                    permissionCallback = null
                                }
                            }
                        }
                    }
                }
            }, 0, 1000)
        }
    }

    /**
     * Opens the scan directly when Wi-Fi is ready and enabled. Otherwise below API R it goes
     * through fullScanCallback, and from R up through requestScan with a lambda that opens the
     * same scan screen.
     */
    private fun startFullScan() {
        clickTarget = TargetViewId.FULL_SCAN
        if (canRunFullScan()) {
            openActivity(SecurityFullScanActivity::class.java)
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // The !! throws if initView has not yet assigned wifiHelper.
                wifiHelper!!.requestScan(fullScanCallback())
            } else {
                wifiHelper!!.requestScan({ openActivity(SecurityFullScanActivity::class.java) }, 31, false)
            }
        }
    }

    /**
     * Opens usage-access settings under request code 10086 and arms the flag the timer checks. 500
     * ms later, if the activity is still alive, it shows the floating permission guide over
     * settings.
     */
    private fun requestUsageAccess() {
        PermissionsHelper.openUsageAccessSettings(activity, 10086)
        waitingForUsageAccess = true

        AppContextHolder.postDelayed({
            if (activity != null && !activity!!.isFinishing) {
                trackEvent("PhoneBoost_PermissionApplication1_Guide_Show")
                FloatWindow.showPermissionView(context)
            }
        }, 500)
    }

    /**
     * Builds the notice from the localized template by splitting on the literal placeholder and
     * putting the count in red between the halves. For example "Blocked %1$s items" with count 5
     * yields "Blocked  <font color=...>5</font>  items".
     */
    private fun updateNotificationNotice() {
        val count = NotificationHelperStore.getNotificationCount()

        if (count > 0) {
            val contentString = getString(R.string.homepage_txt_Intercept)
            val strs = contentString.split("%1\$s")

            // The tag is set before formatting, so even if formatting fails openNotificationManage
            // sees a count and goes to the guide.
            view!!.findViewById<TextView>(R.id.tv_show_notice).tag = count

            try {
                // A template without the placeholder has no strs[1]; the exception is caught and
                // the previous text stays.
                val htmlPart1 = strs[0]
                val htmlPart2 = strs[1]

                val contentHtml = "$htmlPart1 <font color=\"#ff5959\">$count</font> $htmlPart2"

                val formatContent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(contentHtml, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(contentHtml)
                }
                view!!.findViewById<TextView>(R.id.tv_show_notice).text = formatContent
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } else {
            // A null tag marks that no count is shown, which openNotificationManage reads.
            view!!.findViewById<TextView>(R.id.tv_show_notice).tag = null
            view!!.findViewById<TextView>(R.id.tv_show_notice).text =
                    getString(R.string.Home_Notificationbarcleanup_Content)
        }
    }

    /**
     * Routes every entry to onClick and subscribes to the two refresh events.
     */
    override fun bindListeners() {
        view!!.findViewById<FunctionTitleRightRocketAnimView>(R.id.view_rocket_anim).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.layout_notification_manage).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_game_accelerate).setOnClickListener(this)// 游戏加速
        view!!.findViewById<LinearLayout>(R.id.ll_full_scan).setOnClickListener(this) // 全面扫描
        view!!.findViewById<LinearLayout>(R.id.ll_browser).setOnClickListener(this) // 安全浏览器
        view!!.findViewById<LinearLayout>(R.id.ll_wifi).setOnClickListener(this) // WiFi检查
        view!!.findViewById<LinearLayout>(R.id.ll_battery).setOnClickListener(this) // 电池保护
        view!!.findViewById<LinearLayout>(R.id.ll_app_manager).setOnClickListener(this) // 应用管理
        view!!.findViewById<LinearLayout>(R.id.layout_auto_safe).setOnClickListener(this) // 自动体检
        view!!.findViewById<LinearLayout>(R.id.ll_camera_check)
            .setOnClickListener(this) // 摄像头入侵检测
        view!!.findViewById<LinearLayout>(R.id.layout_auto_trash).setOnClickListener(this) // 自动清理
        view?.findViewById<LinearLayout>(R.id.layout_update_VIP)?.setOnClickListener(this)

        // Bound until DESTROY_VIEW because updateNotificationNotice dereferences view with !!.
        // Errors are dropped.
        RxBus.getDefault().observe(NotificationUpdateEvent::class.java)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                updateNotificationNotice()
            }, {})
        // Bound to the activity lifecycle, so it can fire with no view; updateVipBanner uses safe
        // calls and then does nothing.
        RxBus.getDefault().observe(UserLoginEvent::class.java)
            .compose((activity as BaseActivity).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                updateVipBanner()
            }, {
                L.log(it.message)
            })
    }

    /**
     * Clears any earlier target first; helpers for gated entries set it again before checking
     * permissions.
     */
    override fun onClick(view: View?) {
        view ?: return
        clickTarget = TargetViewId.NULL
        when (view.id) {
            R.id.ll_full_scan -> {
                // 全面扫描
                trackEvent("Homepage_FullScan_Click")
                startFullScan()
            }
            R.id.ll_browser -> {
                // 安全浏览器
                trackEvent("Home_Browser_Click")
                ComponentFactory.getInstance().getBrowserProvider().openBrowserWithInterceptor(context, KtHttpHeaderInterceptor())
            }
            R.id.ll_camera_check -> { // 摄像头入侵检测
                trackEvent("Home_CamDetect_CLick")
                // Opens the VIP guide for the camera type, passing the two event names along.
                FunctionVipGuideActivity.open(requireContext(), FunctionVipGuideActivity.typeCamera, "HIBP_toVip", "HIBP_MainPage_Show")
            }

            R.id.ll_app_manager -> {
                // 应用管理
                trackEvent("Homepage_APPManager_Click")
                openAppManager()
            }
            R.id.view_rocket_anim -> {
                // 个性化壁纸
                onRocketClick()
            }

            R.id.ll_battery -> {
                // 电池保护
                trackEvent("Homepage_BatteryProtect_Click")
                ComponentFactory.getInstance().getBatteryProvider().startBatteryActivity(context)
            }
            R.id.ll_wifi -> {
                // WiFi检查
                trackEvent("Homepage_WiFiSafe_Click")
                openWifiSafe()
            }
            R.id.layout_notification_manage -> {
                trackEvent("Homepage_Notification_Click")
                openNotificationManage()
            }
            R.id.ll_game_accelerate -> {
                // 游戏加速
                trackEvent("Homepage_Gameturbo_Click")
                openActivity(GameAccelerateActivity::class.java)
            }
            R.id.layout_auto_safe -> {
                // 自动体检
                trackEvent("More_AutoDetect_Click")
                openActivity(AutoSafeActivity::class.java)
            }
            R.id.layout_auto_trash -> {
                // 自动清理
                trackEvent("More_AutoClean_Click")
                openActivity(AutoJunkFileActivity::class.java)
            }
            R.id.layout_update_VIP -> {
                trackEvent("Home_NoadBanner_Click")
                VipActivity.startVipActivity(activity, 0)
            }
        }
    }

    /**
     * Refreshes on every resume so changes made in other screens, such as login or new intercepted
     * notifications, show here.
     */
    override fun onResume() {
        super.onResume()
        updateRocketAnim()
        updateVipBanner()
        updateNotificationNotice()

        // Cleared before opening so the picker launches once per rocket-triggered storage request.
        if (wallpaperPending) {
            wallpaperPending = false
            activity?.let {
                FloatWallpaper.setPendingMode(3)
                FloatWallpaper.openLivePicker(it)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Only pauses here; onStop cancels the animation fully.
        view?.findViewById<FunctionTitleRightRocketAnimView>(R.id.view_rocket_anim)?.pauseAnimation()
    }

    override fun onStop() {
        super.onStop()
        view?.findViewById<FunctionTitleRightRocketAnimView>(R.id.view_rocket_anim)?.cancelAnimation()
        // Resources are released only when the activity is finishing; an ordinary stop returns
        // after cancelling the animation.
        if (activity?.isFinishing == false) {
            return
        }

        // Any error during teardown is swallowed so onStop always completes.
        try {
            EventRegistry.unregister(this)
            wifiHelper?.release()
            checkTimer?.apply {
                cancel()
                purge()
                checkTimer = null
            }
            backupTimer?.apply {
                cancel()
                purge()
                backupTimer = null
            }
            // Uses dismissAllowingStateLoss because after onStop the state may already be saved,
            // and a normal dismiss could then throw.
            permissionDialog?.run {
                if (isVisible) {
                    dismissAllowingStateLoss()
                }
            }
        } catch (e: Throwable) {
        }
    }

    override fun onEventReceived(m: Measurement?, ts: Long) {

    }

    override fun onDataRefresh() {
    }

    override fun getBaseActivity(): BaseActivity? {
        // The cast throws if the host activity is not a BaseActivity, and yields null when
        // detached.
        return activity as BaseActivity?
    }

    override fun onFirstVisible() {
    }

    override fun onVisibleChanged() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_function
    }

    override fun onDataLoaded() {

    }

    /**
     * The source tags are written before the fast-click check, so they change even when the replay
     * is skipped. NULL and any other target do nothing.
     */
    private fun handleTarget(clickId: TargetViewId) {
        AppCache2.sourceTag = "_FromMainEnter"
        AppCache2.sourceTagAlt = "_FromMainEnter"
        if (CommonUtil.isFastClick()) return
        when (clickId) {
            TargetViewId.FULL_SCAN -> startFullScan()
            TargetViewId.NOTIFICATION_MANAGE -> openNotificationManage()
            TargetViewId.WIFI -> openWifiSafe()
            else -> {}
        }
    }

    override fun onPermissionsGranted(requestCode: Int, grantPermissions: List<String>) {
        // Returns when there is no presenter or the activity is null or finishing; the != false
        // test alone already covers null.
        if (wifiHelper == null || activity?.isFinishing != false || activity == null) {
            return
        }
        trackEvent("homepage_readwrite_agree")
        // Only the first granted permission is checked, and an empty list would throw here.
        val perm = grantPermissions[0]
        L.log("$perm  onSucceed  $requestCode")

        when (perm) {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> wifiHelper?.onLocationGranted()
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE -> {
                // 开始监听
                DownloadMonitor.startMonitoring()
                wifiHelper?.onStorageGranted()
            }
        }
        // The rocket flow never sets a target, and onClick cleared it, so for that flow this
        // replays nothing; wallpaperPending covers that case instead.
        handleTarget(clickTarget)
    }

    /**
     * Request code 996; the given listener receives the result.
     */
    private fun requestStoragePermission(f: PermissionResultListener) {
        PermissionsHelper.requestPermissions(
            activity, this, 996, f,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The presenter is created first because the click helpers and permission callbacks all go
        // through wifiHelper.
        wifiHelper = FunctionPresenter(context, this)
        val params = this.view?.findViewById<LinearLayout>(R.id.ll_function_title)?.layoutParams
        // Pushes the title bar below the status bar, but only when its parent is a
        // ConstraintLayout.
        if (params is ConstraintLayout.LayoutParams) {
            params.setMargins(
                0, StatusBarUtils.getStatusBarHeight(activity), 0, 0
            )
        }
        setupTitleBar()
        initData()
    }

    /**
     * Stores the callback before showing. The dialog is shown only when the activity is not
     * finishing, yet the confirm action is attached in either case. Confirm dismisses it and opens
     * settings, and starts polling only if background pop-ups are allowed.
     */
    private fun showPermissionDialog(callback: (() -> Unit)?) {
        permissionCallback = callback
        permissionDialog = PermissonSingleDialog().apply {
            setPermissionName(getAppUsePermissionName(this@FunctionFragment.context))
            setDescriptionResId(R.string.PhoneBoost_AccessibilityPermission_Dialoge1)
        }
        if (activity?.isFinishing == false) {
            permissionDialog?.show(childFragmentManager)
        }
        permissionDialog?.confirmAction = {
            permissionDialog?.run {
                dismiss()
                permissionDialog = null
            }
            requestUsageAccess()
            if (isBackgroundPopAllowed(context)) {
                startCheckTimer()
            }
        }
    }

    /**
     * Lets HomeView callers choose which gated entry a later grant replays.
     */
    override fun setClickTarget(clickId: TargetViewId) {
        clickTarget = clickId
    }

}
