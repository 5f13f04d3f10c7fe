/*
 * Shows the result page after a phone boost and guides the user through any deep-accelerate
 * permissions still missing. The result area fades in after 500 ms, a native ad loads after 1000
 * ms, and recommendations refresh after 1800 ms. The intent's mode picks the result icon and text.
 * The guide opens the settings page for one permission, shows a floating hint, and then either
 * polls every second on a Timer or defers a single check to onResume. When polling sees the
 * current permission granted, it relaunches this activity, and onNewIntent moves the guide on to
 * the next missing permission. permissionArray, permissionIndex, handledIndices, timer and
 * checkPending carry this state between those steps.
 */
package com.cylerix.android.keepsafe.ui.accelerate

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.cylerix.android.keepsafe.SafeApplication
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.AcceleratePermissionStepDialog
import com.cylerix.android.keepsafe.ui.dialog.PermissionUserConfirmDialog
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsafe.widget.ResultRecommendView
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper

import kotlinx.android.synthetic.main.activity_accelerate_detail.*

import lib.base.core.app.ActivityStack
import app.base.AppContextHolder
import com.pelrivik.android.base.RxBus
import app.storage.KeyValueStore
import app.analytics.EventTracker
import app.device.DisplayInfo
import com.cylerix.android.keepsafe.command.AccelerateNAdCommand
import lib.app.main.module.event.CloseEvent
import lib.app.main.module.event.CpuScanStartEvent
import com.cylerix.android.keepsafe.util.CleanUtils
import lib.app.main.module.event.RamCleanedEvent
import app.ui.dialog.PermissionTipDialog
import com.cylerix.android.keepsafe.util.GradeViewUtils
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.AppendAdHelper
import com.pelrivik.android.base.utils.L as LogUtils
import app.ads.interstitial.getDeepAccelerateMissingPermissions
import app.ads.interstitial.hasMissingPermissions
import app.ads.interstitial.openPermissionSettings

import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccelerateDetailActivity : BaseActivity() {
    private val TAG = "AccelerateDetailActivity"

    /**
     * Set by toOpenSettingsAndShowGuide when it does not poll. onResume consumes it once, outside
     * the step-dialog branch, to check whether every permission is now granted.
     */
    private var checkPending = false

    // 权限弹窗（单个）
    private var singleDialog: PermissonSingleDialog? = null
    // 权限提示弹窗
    private var tipDialog: PermissionTipDialog? = null
    // 分步弹窗
    private var stepDialog: AcceleratePermissionStepDialog? = null
    // 权限确认弹窗
    private var confirmDialog: PermissionUserConfirmDialog? = null

    /**
     * Read from the intent in initData. It is 1 when the extra is absent, and only 0, 1 and 2
     * change the result views.
     */
    private var mode = 0
    // 轮询权限是否开启
    private var timer: Timer? = null
    // 当前引导的权限在 permissionArray 中的下标
    private var permissionIndex = -1

    /**
     * Indices of permissionArray for which the polling task has already relaunched this activity.
     * onNewIntent continues the guide only if permissionIndex is in this set and then removes it,
     * so a repeated delivery for the same step is ignored.
     */
    private var handledIndices = hashSetOf<Int>()
    // 未获取到的权限
    private var permissionArray = arrayListOf<String>()


    /**
     * Creates all four dialogs here so initListener, onResume and the guide flow can call them. It
     * also hides vgResult until the delayed entrance animation runs.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        trackEvent("SpeedUp_Overpage_Show")
        L.debug(TAG, "initView执行")

        initViews()
        window.statusBarColor = resources.getColor(R.color.gradient_blue_start)

        titleBarView.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))
        titleBarView.setSubPageTitle(R.string.Home_ScanResult_PhoneBoost)
        stepDialog = AcceleratePermissionStepDialog()
        tipDialog = PermissionTipDialog()
        singleDialog = PermissonSingleDialog()
        confirmDialog = PermissionUserConfirmDialog()
        // Starts fully transparent so the result area does not show before animateResultIn fades
        // it in 500 ms later.
        vgResult.alpha = 0f
        AppContextHolder.postDelayed({ animateResultIn() }, 500)

        if (SafeApplication.isNewInstall()) {
            trackEvent("Homepage_newuser_speedup_overpage")
        }

        GradeViewUtils.setupGradeView(gradeview, this)
    }

    /** 结果区域淡入并从屏幕中部上移 */
    private fun animateResultIn() {
        val alphaAnimator = ObjectAnimator.ofFloat(vgResult, "alpha", 0f, 1f)
        // Starts half a screen below its resting place. On a 2400 px tall screen it slides up from
        // 1200 px to 0 while fading in over 1000 ms.
        val translationAnimator = ObjectAnimator.ofFloat(vgResult, "translationY", DisplayInfo.getScreenHeight(this) / 2f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnimator, translationAnimator)
        animatorSet.duration = 1000
        animatorSet.start()
    }

    override fun initData() {
        KeyValueStore.getInstance().putLong("last_accelerate_or_cool_down_time", System.currentTimeMillis())

        // A snapshot of the permissions missing on entry. Its order fixes the indices used by
        // permissionIndex and handledIndices, while later checks re-read the live missing list
        // separately.
        permissionArray = getDeepAccelerateMissingPermissions(this)
        if (permissionArray.size == 0) {
            trackEvent("PhoneBoost_CleaningResult_Show")
        } else {
            trackEvent("PhoneBoost_CleaningResult1_Show")
        }

        // EventBus throws if the same subscriber registers twice, so the check keeps a second
        // initData call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        try {
            // Missing extras default to 0. The event posted below carries the raw RAM amount,
            // while the text shown uses twice that value.
            val amountRam = intent.getIntExtra("intent_param_amount_ram", 0)
            val amountApp = intent.getIntExtra("intent_param_amount_app", 0)
            KeyValueStore.getInstance().putBooleanMmkv("refresh_home_ram", false)
            EventBus.getDefault().post(RamCleanedEvent(amountRam))

            mode = intent.getIntExtra("intent_param_mode", 1)

            scheduleNativeView()
            scheduleRecommend()

            // Mode 1 also adds the doubled amount to the total clean size. For example, amountRam
            // 300 becomes formatMemory(600) = "600MB" and 600 × 1024 × 1024 = 629,145,600 added.
            // Mode 2 shows the same text without adding to the total. Mode 0 shows a check icon
            // with fixed text.
            when (mode) {
                1 -> {
                    trackEvent("PhoneBoost_Result_DeepFreeMemory_Show")
                    imgResult.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.resultspage_ic_rocket))
                    tvResult.text = getString(R.string.PhoneBoost_Result_FreeMemoryResult, amountApp, formatMemory(amountRam * 2))
                    CleanUtils.getInstance().addTotalCleanSize(amountRam.toLong() * 2 * 1024L * 1024L)
                }
                2 -> {
                    imgResult.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.resultspage_ic_rocket))
                    tvResult.text = getString(R.string.PhoneBoost_Result_FreeMemoryResult, amountApp, formatMemory(amountRam * 2))
                }
                0 -> {
                    if (permissionArray.size == 0) {
                        trackEvent("PhoneBoost_CleaningResult2_Excellent_Show")
                    } else {
                        trackEvent("PhoneBoost_CleaningResult1_Excellent_Show")
                    }
                    imgResult.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.resultspage_ic_check))
                    tvResult.text = getString(R.string.Home_CleanResult_Content2)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
        // Uses the same ad id that isAdAllowed checks before the recommendations are refreshed.
        InterstitialAds.onAdStatusChanged(100710071)
    }

    /** 1000ms 后展示原生广告 */
    private fun scheduleNativeView() {
        AppContextHolder.postDelayed({ showNativeView() }, 1000)
    }

    /** 1800ms 后刷新推荐 */
    private fun scheduleRecommend() {
        AppContextHolder.postDelayed({
            result_recommend_view?.refresh(ResultRecommendView.PageFrom.ACCELERATE, 2, isAdAllowed())
        }, 1800)
    }

    override fun initListener() {
        // Despite its name, grantedPermissionList holds the permissions that are still missing.
        // Only the first one is requested, in the fixed order usage stats, accessibility,
        // background popup.
        stepDialog?.setOnCheckClickListener {
            trackEvent("PhoneBoost_PermissionApplication3_Check_Click")
            val grantedPermissionList = getDeepAccelerateMissingPermissions(this@AccelerateDetailActivity)
            if (grantedPermissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                requestPermission("android.permission.PACKAGE_USAGE_STATS")
            } else if (grantedPermissionList.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                requestPermission("android.permission.BIND_ACCESSIBILITY_SERVICE")
            } else if (grantedPermissionList.contains("BACKGROUND_POP")) {
                requestPermission("BACKGROUND_POP")
            }
        }

        // Each AccelerateNAdCommand on RxBus reloads the native ad until the lifecycle binding
        // ends. Errors are ignored.
        RxBus.getInstance()
            .toObservable(AccelerateNAdCommand::class.java)
            .compose(bindLifecycle())
            .subscribe({ onShowNativeViewCommand(it) }, { })
    }

    /** 检查广告是否可以展示 */
    private fun isAdAllowed(): Boolean {
        return InterstitialAds.canShow(100710071)
    }

    /** 展示原生广告 */
    private fun showNativeView() {
        // Called from a delayed post and from RxBus, so it can run after the page has closed. The
        // load callback checks again for the same reason.
        if (isFinishing || isDestroyed) return

        InterstitialAds.loadBannerAd(
            ADFrom.Boost_Done_Mix, common_native_ad, lifecycle
        ) {
            if (isFinishing || isDestroyed) return@loadBannerAd
            if (hasMissingPermissions()) {
                EventTracker.trackEvent("PhoneBoost_PermSkip_Result_NativeAD_Show")
            }
            // The ad view is made visible only once the banner callback fires, then fades in over
            // 500 ms.
            common_native_ad?.visibility = View.VISIBLE
            val animatorX = ObjectAnimator.ofFloat(common_native_ad, View.ALPHA, 0f, 1f)
            animatorX.duration = 500
            animatorX.start()
        }
    }

    /** 跳转至 ScanAndListActivity */
    private fun finishToScanList() {
        // Tells listeners of CloseEvent to close and finishes this page before starting the scan
        // list. finish may also open MainActivity if it is missing from the stack.
        EventBus.getDefault().post(CloseEvent())
        finish()
        startActivity(Intent(this, AccelerateScanAndListActivity::class.java))
    }

    /** 跳转至 MainActivity */
    private fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // Extra value 16 is the mode read by MainActivity, whose handling is not part of this
        // page.
        intent.putExtra("intent_param_mode", 16)
        startActivity(intent)
    }

    override fun finish() {
        super.finish()
        // Leaving this page by any path returns to MainActivity, starting it when the activity
        // stack lacks one.
        if (!ActivityStack.getInstance().containsActivity(MainActivity::class.java.name)) {
            openActivity(MainActivity::class.java)
        }
    }


    // ======================== 触发权限引导 ========================

    /** 按权限在 permissionArray 中的下标打开设置并展示引导 */
    private fun requestPermission(permission: String) {
        // The index comes from the entry snapshot and is -1 when the permission is not in
        // permissionArray.
        val index = permissionArray.indexOf(permission)
        toOpenSettingsAndShowGuide(permission, index)
    }

    override fun onBackPressed() {
        // The interstitial is requested before the normal back handling finishes the page.
        AppendAdHelper.showAdIfAllowed(this, ADFrom.Boost_BackEnd_Insert)
        super.onBackPressed()
    }

    override fun getLayoutId(): Int = R.layout.activity_accelerate_detail

    override fun parseIntentExtras() {
    }

    /**
     * Starting a CPU scan elsewhere closes this result page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClose(close: CpuScanStartEvent) {
        finish()
    }

    private fun onShowNativeViewCommand(command: AccelerateNAdCommand) {
        L.debug("showNativeView AccelerateNAdCommand")
        showNativeView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        L.debug(TAG, "onConfigurationChanged调用")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Reached when the polling task relaunches this activity. permissionIndex already points
        // at the next missing permission, which is requested again from the snapshot.
        if (handledIndices.contains(permissionIndex)) {
            L.debug(TAG, "onNewIntent,跳转回页面处理")
            handledIndices.remove(permissionIndex)
            getDeepAccelerateMissingPermissions(this)
            val permission = permissionArray[permissionIndex]
            requestPermission(permission)
        } else {
            L.debug(TAG, "onNewIntent,跳转回页面不处理，重复")
        }
    }

    override fun onResume() {
        super.onResume()
        // Coming back to the page clears any pending or shown floating permission hints before
        // re-reading the missing list.
        FloatWindow.cancelDelayedPermissionShow(this)
        FloatWindow.dismissPermissionBackPopAndCallback(this)
        val lackPermissionList = getDeepAccelerateMissingPermissions(this)
        // While the step dialog is open, an empty missing list goes straight to the scan list and
        // marks deep clean done. Otherwise the dialog's count and each of its three permission
        // rows are refreshed.
        if (stepDialog?.isVisible == true) {
            if (lackPermissionList.size == 0) {
                finishToScanList()
                KeyValueStore.getInstance().putBooleanMmkv("deep_clean_completed", true)
            } else {
                stepDialog?.setMissingCount(lackPermissionList.size)
                if (lackPermissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                    stepDialog?.setPermissionMissing("android.permission.PACKAGE_USAGE_STATS")
                } else {
                    trackEvent("PhoneBoost_PermissionApplication1_Open")
                    stepDialog?.setPermissionGranted("android.permission.PACKAGE_USAGE_STATS")
                }
                if (lackPermissionList.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                    stepDialog?.setPermissionMissing("android.permission.BIND_ACCESSIBILITY_SERVICE")
                } else {
                    trackEvent("PhoneBoost_PermissionApplication2_Open")
                    stepDialog?.setPermissionGranted("android.permission.BIND_ACCESSIBILITY_SERVICE")
                }
                if (lackPermissionList.contains("BACKGROUND_POP")) {
                    stepDialog?.setPermissionMissing("BACKGROUND_POP")
                } else {
                    stepDialog?.setPermissionGranted("BACKGROUND_POP")
                }
            }
        } else {
            // Without the step dialog, a single deferred check runs only after a guide started
            // without polling. If nothing is missing, it logs which permission was requested,
            // marks deep clean done, stops the timer and opens MainActivity.
            if (!hasBackgroundPopupPermission && checkPending) {
                checkPending = false
                if (lackPermissionList.size == 0) {
                    if (permissionArray.contains("android.permission.PACKAGE_USAGE_STATS")) {
                        trackEvent("PhoneBoost_PermissionApplication1_Open")
                    } else if (permissionArray.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                        trackEvent("PhoneBoost_PermissionApplication2_Open")
                    }
                    KeyValueStore.getInstance().putBooleanMmkv("deep_clean_completed", true)
                    timer?.cancel()
                    openMainActivity()
                }
            }
        }
        // Runs on every resume, whichever branch above was taken.
        AppendAdHelper.showAdIfAllowed(this, ADFrom.Boost_List_Insert)
    }

    override fun onStop() {
        super.onStop()
        // Cleanup runs only when the page is really closing. After onStop the state may already be
        // saved, so visible dialogs are dismissed allowing state loss and any error is ignored.
        if (isFinishing) {
            try {
                L.debug("accelerate onDestroy")
                timer?.apply {
                    cancel()
                    purge()
                }
                timer = null
                if (singleDialog?.isVisible == true) {
                    singleDialog?.dismissAllowingStateLoss()
                }
                if (tipDialog?.isVisible == true) {
                    tipDialog?.dismissAllowingStateLoss()
                }
                if (stepDialog?.isVisible == true) {
                    stepDialog?.dismissAllowingStateLoss()
                }
                if (confirmDialog?.isVisible == true) {
                    confirmDialog?.dismissAllowingStateLoss()
                }
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Values above 1024 MB are shown in GB with two decimals, and others in whole MB. For example,
     * 3000 → 2.9296875 → "2.93GB", 1536 → "1.50GB", and 1024 → "1024MB".
     */
    private fun formatMemory(memory: Int): String {
        return if (memory > 1024) {
            val format = DecimalFormat("###.00")
            format.format(memory.toDouble() / 1024) + "GB"
        } else {
            "${memory}MB"
        }
    }

    // ==================== 轮询 ====================

    /**
     * 启动权限轮询定时任务
     *
     * 轮询间隔 1 秒，检查剩余权限是否已授予。
     * 如果全部授予 → 进入首页。
     * 如果当前权限已授予但仍有缺失 → 回到本页继续引导下一个权限。
     */
    private fun startPermissionPolling(permission: String) {
        // Cancels any earlier timer first so only one polling task runs. Cancelling an already
        // cancelled Timer is not an error, but the catch guards it anyway.
        timer?.apply { try { cancel() } catch (e: IllegalStateException) { e.printStackTrace() } }
        timer = Timer()
        // The task runs immediately and then every 1000 ms on the Timer's own thread, not the UI
        // thread.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                L.debug(TAG, "检查权限定时任务正常")
                // 重新检查权限
                val lackPermissionList = getDeepAccelerateMissingPermissions(this@AccelerateDetailActivity)
                // When nothing is missing, it records which permission was the first missing one
                // in the snapshot, marks deep clean done, stops its own timer and opens
                // MainActivity.
                if (lackPermissionList.size == 0) {
                    if (permissionArray.contains("android.permission.PACKAGE_USAGE_STATS")) {
                        trackEvent("PhoneBoost_PermissionApplication1_Open")
                    } else if (permissionArray.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                        trackEvent("PhoneBoost_PermissionApplication2_Open")
                    }
                    KeyValueStore.getInstance().putBooleanMmkv("deep_clean_completed", true)
                    L.debug(TAG, "权限已经都满足了")
                    timer?.cancel()
                    openMainActivity()
                } else {
                    L.debug(TAG, "权限还不满足")
                    // Set only on the first run that finds permissions still missing. Later runs
                    // advance it themselves.
                    if (permissionIndex == -1) {
                        permissionIndex = permissionArray.indexOf(permission)
                    }
                    L.debug(TAG, "lackPermissionList为" + lackPermissionList)
                    // 当前权限已授予
                    if (!lackPermissionList.contains(permissionArray[permissionIndex])) {
                        if ("android.permission.PACKAGE_USAGE_STATS" == permissionArray[permissionIndex]) {
                            trackEvent("PhoneBoost_PermissionApplication1_Open")
                        } else if ("android.permission.BIND_ACCESSIBILITY_SERVICE" == permissionArray[permissionIndex]) {
                            trackEvent("PhoneBoost_PermissionApplication2_Open")
                        }
                        permissionIndex = permissionArray.indexOf(lackPermissionList[0])
                        if (!handledIndices.contains(permissionIndex)) {
                            handledIndices.add(permissionIndex)
                            startActivity(Intent(this@AccelerateDetailActivity, AccelerateDetailActivity::class.java))
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    /** 打开对应权限的设置页，并延迟 500ms 显示悬浮引导 */
    private fun toOpenSettingsAndShowGuide(permission: String, index: Int) {
        // Runs on the UI thread, since it shows dialogs and starts settings screens.
        runOnUiThread {
            // Each case opens the matching system settings page. Only BACKGROUND_POP swaps the
            // step dialog for a confirm dialog.
            when (permission) {
                "android.permission.BIND_ACCESSIBILITY_SERVICE" -> {
                    trackEvent("PhoneBoost_PermissionApplication2_Guide_Show")
                    PermissionsHelper.openAccessibilitySettings(this, 0)
                    getString(R.string.PhoneBoost_OpenAccessibilityPermission)
                }
                "android.permission.PACKAGE_USAGE_STATS" -> {
                    PermissionsHelper.openUsageStatsSettings(this, 0)
                    getString(R.string.PhoneBoost_OpenAccessPermission)
                }
                "BACKGROUND_POP" -> {
                    openPermissionSettings(this)
                    getString(R.string.PhoneBoost_OpenAccessibilityPermission)
                    if (stepDialog?.isVisible == true) {
                        stepDialog?.dismissAllowingStateLoss()
                    }
                    if (!isFinishing) {
                        confirmDialog?.show(supportFragmentManager, "123")
                    }
                    // "Not sure" repeats the background-popup guide. "Opened" below accepts the
                    // user's word, saves both flags, stops polling and opens MainActivity.
                    confirmDialog?.notSureAction = {
                        trackEvent("PhoneBoost_PermissionApplication4_CheckDialog_NoSure_Click")
                        requestPermission("BACKGROUND_POP")
                    }
                    trackEvent("PhoneBoost_PermissionApplication4_CheckDialog_Show")
                    trackEvent("PhoneBoost_PermissionApplication4_Guide_Show")
                    confirmDialog?.confirmAction = {
                        trackEvent("PhoneBoost_PermissionApplication4_CheckDialog_Opened_Click")
                        confirmDialog?.dismissAllowingStateLoss()
                        KeyValueStore.getInstance().putBooleanMmkv("deep_clean_completed", true)
                        KeyValueStore.getInstance().putBooleanMmkv("open_background_pop_permission", true)
                        timer?.cancel()
                        openMainActivity()
                    }
                }
            }

            // 显示悬浮按钮（延迟 500ms）
            AppContextHolder.postDelayed({
                // The floating hint appears 500 ms after the settings page opens, with a separate
                // hint view for the background-popup case.
                if (permission == "BACKGROUND_POP") {
                    FloatWindow.showPermissionBackPop(this)
                } else {
                    FloatWindow.showPermissionView(this)
                }
            }, 500)
            // When hasBackgroundPopupPermission is true, the Timer polls, and it can relaunch this
            // page. Otherwise checkPending leaves a single check for the next onResume.
            if (hasBackgroundPopupPermission) {
                startPermissionPolling(permission)
            } else {
                checkPending = true
            }
        }
    }

    companion object
}
