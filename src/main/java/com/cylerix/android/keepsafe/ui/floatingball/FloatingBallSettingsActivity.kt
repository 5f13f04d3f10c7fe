/*
 * Shows either a permission guide or the floating-ball settings page, and picks between them again
 * on every resume from the current grant state. When permissions are missing, the guide marks the
 * background-pop, overlay and usage-stats rows as opened or not, and sends the user to the
 * matching system screens. A one-second RxJava interval then polls for grants, closes the system
 * screen it opened and starts this activity again so that onResume re-checks. The active poll is
 * kept in timerDisposable, which releaseTimer disposes on success, on any activity result and in
 * onDestroy. The settings page keeps two switches in KeyValueStore and posts FloatBallRefreshEvent
 * after each change.
 */
package com.cylerix.android.keepsafe.ui.floatingball

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.PermissionUserConfirmDialog
import com.cylerix.android.keepsafe.ui.dialog.RemindFloatBallDialog
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper

import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import app.storage.AppUtils2
import app.storage.KeyValueStore
import app.event.FloatBallRefreshEvent
import app.analytics.EventTracker
import app.ads.interstitial.getOverlayMissingPermissions
import app.ads.interstitial.openPermissionSettings
import app.ads.interstitial.isBackgroundPopAllowed
import app.ads.interstitial.isDeepAcceleratePermissionAllowed

import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.activity_floating_ball_settings.*

/**
 * 桌面浮球设置页，包含权限引导和浮球开关。
 */
class FloatingBallSettingsActivity : BaseActivity() {
    private lateinit var remindFloatBallDialog: RemindFloatBallDialog
    // Read once, when the activity is constructed, and true if the key is absent. The click
    // handlers keep it equal to the stored value, so later code reads the field and not the store.
    private var floatBallShown = KeyValueStore.getInstance().getBoolean("open_float_ball_switch", true)
    // Same pattern as floatBallShown, for the only-desktop switch; it also defaults to true.
    private var onlyDesktop = KeyValueStore.getInstance().getBoolean("open_float_ball_only_desk", true)
    // Holds the current polling subscription, or null when no poll is running.
    private var timerDisposable: Disposable? = null

    override fun getLayoutId(): Int = R.layout.activity_floating_ball_settings

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar()
        titleBar.setSubPageTitle(R.string.Sidebar_HomeBall)
    }

    override fun initData() {}

    override fun bindListeners() {}

    override fun loadData() {}

    override fun onResume() {
        super.onResume()
        L.debug("FloatingBall onResume")
        // This path leads to the settings page only after init_float_ball has been set by an
        // earlier settings visit. Overlay must still be missing, while usage stats and background
        // pop are granted. For example, a user who saw settings once and later revoked overlay
        // still lands on settings.
        val hasBackgroundPopPermission = KeyValueStore.getInstance().getBoolean("init_float_ball", false)
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
            !PermissionsHelper.hasPermission(this, "android.permission.SYSTEM_ALERT_WINDOW") &&
            PermissionsHelper.hasUsageStatsPermission(AppContextHolder.getInstance().getContext()) &&
            isBackgroundPopAllowed(this)
        // If neither condition holds, the guide is shown and the missing rows are rebuilt.
        if (hasBackgroundPopPermission || isDeepAcceleratePermissionAllowed(this)) {
            showSettingsPage()
        } else {
            showPermissionPage()
        }
        // Runs on every resume, including the return from system settings, so guide overlays
        // scheduled before leaving are cancelled or dismissed here.
        FloatWindow.cancelDelayedPermissionShow(this)
        FloatWindow.dismissPermissionBackPopAndCallback(this)
    }

    private fun showPermissionPage() {
        trackEvent("HomeBall_NonePermission_Show")
        layoutSettings.visibility = View.GONE
        layoutPermission.visibility = View.VISIBLE
        showPermissionStatus()
    }

    private fun showPermissionStatus() {
        val permList = getOverlayMissingPermissions(this)
        // This row is only ever made visible here. When background pop is granted, the row keeps
        // whatever visibility the layout gave it.
        if (permList.contains("BACKGROUND_POP")) {
            layout_bgPop.visibility = View.VISIBLE
        }
        // A missing permission gets the first icon, the "unopened" text and colour t4. A granted
        // one gets the second icon, the "opened" text and colour t3.
        if (permList.contains("android.permission.SYSTEM_ALERT_WINDOW")) {
            ic_alertWin.setImageResource(R.drawable.ic_hoverball_01)
            switch_alertWin.text = getString(R.string.Selfstarting_PermissionCheckDialoge_Unopened)
            switch_alertWin.setTextColor(ContextCompat.getColor(this, R.color.t4))
        } else {
            ic_alertWin.setImageResource(R.drawable.ic_hoverball_02)
            switch_alertWin.text = getString(R.string.Selfstarting_PermissionCheckDialoge_Opened)
            switch_alertWin.setTextColor(ContextCompat.getColor(this, R.color.t3))
        }
        if (permList.contains("android.permission.PACKAGE_USAGE_STATS")) {
            ic_usage.setImageResource(R.drawable.ic_authority_3a)
            switch_usage.text = getString(R.string.Selfstarting_PermissionCheckDialoge_Unopened)
            switch_usage.setTextColor(ContextCompat.getColor(this, R.color.t4))
        } else {
            ic_usage.setImageResource(R.drawable.ic_authority_3b)
            switch_usage.text = getString(R.string.Selfstarting_PermissionCheckDialoge_Opened)
            switch_usage.setTextColor(ContextCompat.getColor(this, R.color.t3))
        }
        // The listener captures the permList of this call. Each call sets all four listeners
        // again, so a tap always uses the list from the latest refresh.
        btnOpen.setOnClickListener { v -> onNonePermissionOpenClick(permList, v) }
        layout_bgPop.setOnClickListener { v -> onHoutaiPermissionClick(v) }
        layout_alertWin.setOnClickListener { v -> onXuanfuPermissionClick(v) }
        layout_usage.setOnClickListener { v -> onAppPermissionClick(v) }
    }

    private fun onNonePermissionOpenClick(lackPermissionList: ArrayList<String>, v: View?) {
        trackEvent("HomeBall_NonePermission_Open_Show")
        openLackPermission(lackPermissionList)
    }

    private fun onAppPermissionClick(v: View?) {
        trackEvent("HomeBall_AppPermission_Click")
        // Request code 102 matches the finishActivity(102) calls in the polling callbacks. Any
        // result from it also stops polling in onActivityResult.
        PermissionsHelper.openUsageStatsSettings(this, 102)
        // The 500 ms delay gives the system settings screen time to open before FloatWindow shows
        // its guide view over it.
        AppContextHolder.postDelayed({ FloatWindow.showPermissionView(this) }, 500)
    }

    private var userConfirmDialog: PermissionUserConfirmDialog? = null
    private fun onXuanfuPermissionClick(v: View?) {
        trackEvent("HomeBall_XuanfuPermission_Click")
        // Request code 101 pairs with finishActivity(101) in the polling callbacks. Tapping this
        // row starts no polling of its own.
        PermissionsHelper.openOverlaySettings(
            this,
            101,
            false
        )
    }

    private fun onHoutaiPermissionClick(v: View?) {
        trackEvent("HomeBall_HoutaiPermission_Click")
        openPermissionSettings(this)
        // Same 500 ms delay as the usage-stats row, here for the background-pop guide.
        AppContextHolder.postDelayed({ FloatWindow.showPermissionBackPop(this) }, 500)
    }

    private fun openLackPermission(lackPermissionList: ArrayList<String>) {
        // Only the first missing item is opened, in the order background pop, overlay, usage
        // stats. The polling callbacks open the later ones in turn.
        if (lackPermissionList.contains("BACKGROUND_POP")) {
            openPermissionSettings(this)
            AppContextHolder.postDelayed({ FloatWindow.showPermissionBackPop(this) }, 500)
            // Because && binds tighter than ||, this reads as (needsExtraPermission and
            // pre-Lollipop) or isBackgroundRestricted. In that case the user confirms the grant in
            // a dialog and no timer is started.
            if (AppUtils2.needsExtraPermission() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || AppUtils2.isBackgroundRestricted()) {
                // The null check keeps only one dialog at a time. closeAction sets the field back
                // to null so a later tap can build a new one.
                if (userConfirmDialog == null) {
                    userConfirmDialog = PermissionUserConfirmDialog()
                    userConfirmDialog?.setConfirmDescription()
                    userConfirmDialog?.closeAction = { userConfirmDialog = null }
                    // show is skipped while the activity is finishing, but the field still holds
                    // the dialog object.
                    if (!isFinishing) userConfirmDialog?.show(supportFragmentManager, "123")
                    userConfirmDialog?.notSureAction = { openPermissionSettings(this) }
                    // Confirming stores open_background_pop_permission without asking the system,
                    // then redraws the rows. Whether a row changes depends on what
                    // getOverlayMissingPermissions returns.
                    userConfirmDialog?.confirmAction = {
                        trackEvent("PhoneBoost_PermissionApplication4_CheckDialog_Opened_Click")
                        userConfirmDialog?.dismissAllowingStateLoss()
                        KeyValueStore.getInstance().putBooleanMmkv("open_background_pop_permission", true)
                        showPermissionStatus()
                    }
                }
            } else {
                // The poll first waits for background pop, then hands off to overlay and usage
                // stats as the list requires.
                startPermissionPolling(lackPermissionList)
            }
        } else if (lackPermissionList.contains("android.permission.SYSTEM_ALERT_WINDOW")) {
            PermissionsHelper.openOverlaySettings(this, 101, false)
            // Opens overlay settings and then polls. The usage-stats step is chained from the
            // callback if it is also missing.
            waitForPermissionGrant("android.permission.SYSTEM_ALERT_WINDOW", lackPermissionList)
        } else if (lackPermissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
            PermissionsHelper.openUsageStatsSettings(this, 102)
            AppContextHolder.postDelayed({ FloatWindow.showPermissionView(this) }, 500)
            waitForPermissionGrant("android.permission.PACKAGE_USAGE_STATS", lackPermissionList)
        }
    }

    /**
     * 启动轮询定时器，检查 SYSTEM_ALERT_WINDOW 和 PACKAGE_USAGE_STATS 权限授予情况。
     */
    private fun startPermissionPolling(lackPermissionList: ArrayList<String>) {
        // jump makes the background-pop step run once, and overlayJump makes the overlay-then-usage
        // hand-off run once. stage is the next stage: 1 means overlay then usage stats, 2 means
        // overlay only, 3 means usage stats last.
        val jump = AtomicBoolean(true)
        val overlayJump = AtomicBoolean(true)
        // IntRef starts at 0, which no later stage check matches.
        val stage = Ref.IntRef()
        // Observable.interval emits on RxJava's computation scheduler and no observeOn is applied,
        // so the checks run off the main thread. The FloatWindow calls are posted through
        // AppContextHolder.
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .subscribe({ checkPermissionOpen(jump, lackPermissionList, stage, overlayJump, it) }, { onTimerErrorIgnored(it) })
    }

    /**
     * 等待单个权限（SYSTEM_ALERT_WINDOW 或 PACKAGE_USAGE_STATS）被授予后，
     * 自动跳转到设置页。
     */
    private fun waitForPermissionGrant(permission: String, lackPermissionList: ArrayList<String>) {
        // Stays true until overlay is first seen as granted; after that, only the usage-stats
        // check runs.
        val jump = AtomicBoolean(true)
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .subscribe({ checkPermissionOpen(permission, jump, lackPermissionList, it) }, { onErrorIgnored(it) })
    }

    /**
     * 轮询回调：每秒检查一次权限授予情况，在权限就绪时切换到设置页。
     */
    private fun checkPermissionOpen(jump: AtomicBoolean, lackPermissionList: ArrayList<String>, stage: Ref.IntRef, overlayJump: AtomicBoolean, tick: kotlin.Long?) {
        L.debug("AppLock checkPermissionOpen PACKAGE_USAGE_STATS")
        // Runs only once. After jump is cleared, later ticks go straight to the stage checks
        // below.
        if (jump.get() && PermissionsHelper.hasBackgroundPopPermission(applicationContext)) {
            jump.set(false)
            AppContextHolder.post({ FloatWindow.dismissPermissionBackPopAndCallback(this) })
            KeyValueStore.getInstance().putBooleanMmkv("open_background_pop_permission", true)
            // These three checks are mutually exclusive. If neither overlay nor usage stats is
            // missing, stage stays 0 and none of the later stages match.
            if (lackPermissionList.contains("android.permission.SYSTEM_ALERT_WINDOW") && lackPermissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                // Example: for the list [BACKGROUND_POP, SYSTEM_ALERT_WINDOW,
                // PACKAGE_USAGE_STATS], stage becomes 1 and overlay settings opens. A later tick
                // that sees overlay granted moves to stage 3 and opens usage stats. A tick that
                // then sees usage stats granted starts this activity again and stops the timer.
                stage.element = 1
                PermissionsHelper.openOverlaySettings(this, 101, false)
            }
            if (lackPermissionList.contains("android.permission.SYSTEM_ALERT_WINDOW") && !lackPermissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                stage.element = 2
                PermissionsHelper.openOverlaySettings(this, 101, false)
            }
            if (!lackPermissionList.contains("android.permission.SYSTEM_ALERT_WINDOW") && lackPermissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                stage.element = 3
                PermissionsHelper.openUsageStatsSettings(this, 102)
                AppContextHolder.postDelayed({ FloatWindow.showPermissionView(this) }, 500)
            }
            // Background pop was the only missing item, so there is nothing to hand off. The timer
            // stops and no activity is started here.
            if (stage.element == 0) {
                releaseTimer()
            }
        }
        // Hands off from stage 1 to stage 3 on the first tick that sees overlay granted.
        if (!jump.get() && stage.element == 1 && overlayJump.get() && PermissionsHelper.hasPermission(this, "android.permission.SYSTEM_ALERT_WINDOW")) {
            overlayJump.set(false)
            // Closes the overlay settings screen started with request code 101, if it is still
            // running.
            finishActivity(101)
            stage.element = 3
            PermissionsHelper.openUsageStatsSettings(this, 102)
            AppContextHolder.postDelayed({ FloatWindow.showPermissionView(this) }, 500)
        }
        if (!jump.get() && stage.element == 2 && PermissionsHelper.hasPermission(this, "android.permission.SYSTEM_ALERT_WINDOW")) {
            finishActivity(101)
            // Starting this activity again brings its onResume back, which re-checks permissions
            // and picks the page.
            startActivity(Intent(this, FloatingBallSettingsActivity::class.java))
            releaseTimer()
        }
        if (!jump.get() && stage.element == 3 && PermissionsHelper.hasUsageStatsPermission(this)) {
            finishActivity(102)
            startActivity(Intent(this, FloatingBallSettingsActivity::class.java))
            // Cancels the guide view still pending from the 500 ms delay after usage-stats
            // settings opened.
            AppContextHolder.post({ FloatWindow.cancelDelayedPermissionShow(this) })
            releaseTimer()
        }
    }

    /**
     * 单个权限轮询回调：检测目标权限是否已授予，如已授予则跳转回设置页。
     */
    private fun checkPermissionOpen(permission: String, jump: AtomicBoolean, lackPermissionList: ArrayList<String>, it: kotlin.Long?) {
        if (permission == "android.permission.SYSTEM_ALERT_WINDOW") {
            L.debug("checkPermissionOpen SYSTEM_ALERT_WINDOW")
            if (jump.get() && PermissionsHelper.hasPermission(this, "android.permission.SYSTEM_ALERT_WINDOW")) {
                jump.set(false)
                finishActivity(101)
                // If usage stats is also missing, the timer keeps running and moves to usage-stats
                // settings. The block below then waits for that grant.
                if (lackPermissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                    L.debug("checkPermissionOpen SYSTEM_ALERT_WINDOW toUsageStats")
                    PermissionsHelper.openUsageStatsSettings(this, 102)
                    AppContextHolder.postDelayed({ FloatWindow.showPermissionView(this) }, 500)
                } else {
                    L.debug("checkPermissionOpen SYSTEM_ALERT_WINDOW toHome")
                    startActivity(Intent(this, FloatingBallSettingsActivity::class.java))
                    releaseTimer()
                }
            }
            // Once the overlay step has passed, the poll ends on the first tick that sees usage
            // stats granted.
            if (!jump.get() && PermissionsHelper.hasUsageStatsPermission(this)) {
                L.debug("checkPermissionOpen SYSTEM_ALERT_WINDOW toUsageStatsOpen toHome")
                startActivity(Intent(this, FloatingBallSettingsActivity::class.java))
                releaseTimer()
            }
        } else if (permission == "android.permission.PACKAGE_USAGE_STATS") {
            L.debug("checkPermissionOpen PACKAGE_USAGE_STATS")
            // There is no one-shot flag here: the first tick that sees the grant closes settings,
            // starts this activity again and stops the timer.
            if (PermissionsHelper.hasUsageStatsPermission(this)) {
                L.debug("checkPermissionOpen PACKAGE_USAGE_STATS toHome")
                finishActivity(102)
                startActivity(Intent(this, FloatingBallSettingsActivity::class.java))
                releaseTimer()
            }
        }
    }

    // An error, including an exception thrown inside a tick callback, ends the subscription here
    // with no UI change.
    private fun onTimerErrorIgnored(it: Throwable?) {}

    private fun onErrorIgnored(it: Throwable?) {}

    /**
     * 释放轮询定时器资源。
     */
    private fun releaseTimer() {
        // The ?. lets this run when no timer exists, so calls after the first do nothing.
        timerDisposable?.dispose()
        timerDisposable = null
    }

    /**
     * 切换到浮球设置页面，展示开关配置。
     */
    private fun showSettingsPage() {
        trackEvent("HomeBall_Permission_Show")
        layoutSettings.visibility = View.VISIBLE
        layoutPermission.visibility = View.GONE
        // The switch icons follow the fields read at construction, as changed by any clicks since.
        initFloatBallSwitches()
    }

    /**
     * 初始化浮球开关与仅桌面位置开关的初始状态及点击监听。
     */
    private fun initFloatBallSwitches() {
        // The first visit sets init_float_ball, which the first onResume condition reads, and
        // notifies listeners once.
        if (!KeyValueStore.getInstance().getBoolean("init_float_ball", false)) {
            KeyValueStore.getInstance().putBooleanMmkv("init_float_ball", true)
            EventBus.getInstance().post(FloatBallRefreshEvent())
        }
        // A new dialog is built each time this page is shown. showRemindDialog can only be reached
        // through the listener set below, so the lateinit is set by the time it is used.
        remindFloatBallDialog = RemindFloatBallDialog()
        if (floatBallShown) {
            ivBallShow.setImageResource(R.drawable.switch_on)
        } else {
            ivBallShow.setImageResource(R.drawable.switch_off)
        }
        if (onlyDesktop) {
            ivOnlyDesktop.setImageResource(R.drawable.switch_on)
        } else {
            ivOnlyDesktop.setImageResource(R.drawable.switch_off)
        }
        ivBallShow.setOnClickListener { v -> onFloatBallSwitchClick(v) }
        ivOnlyDesktop.setOnClickListener { v -> onOnlyDesktopClick(v) }
    }

    /**
     * 浮球显示开关点击回调：未开启时开启并通知刷新，已开启时弹出提醒弹窗。
     */
    private fun onFloatBallSwitchClick(v: View?) {
        // Turning the ball off goes through the reminder dialog. Turning it on happens at once and
        // also forces only-desktop on.
        if (floatBallShown) {
            showRemindDialog()
        } else {
            ivBallShow.setImageResource(R.drawable.switch_on)
            // floatBallShown is false in this branch, so it becomes true and the user property is
            // set to "Y".
            floatBallShown = !floatBallShown
            KeyValueStore.getInstance().putBooleanMmkv("open_float_ball_switch", floatBallShown)
            EventTracker.setUserProperty("function_deskball_floatwindow", if (floatBallShown) "Y" else "N")
            ivOnlyDesktop.setImageResource(R.drawable.switch_on)
            onlyDesktop = true
            KeyValueStore.getInstance().putBooleanMmkv("open_float_ball_only_desk", onlyDesktop)
            EventBus.getInstance().post(FloatBallRefreshEvent())
        }
    }

    /**
     * 仅桌面开关点击回调：切换仅桌面位置显示状态并通知刷新。
     */
    private fun onOnlyDesktopClick(v: View?) {
        if (onlyDesktop) {
            ivOnlyDesktop.setImageResource(R.drawable.switch_off)
        } else {
            ivOnlyDesktop.setImageResource(R.drawable.switch_on)
        }
        // Example: true becomes false, false is stored and the user property is set to "N".
        onlyDesktop = !onlyDesktop
        KeyValueStore.getInstance().putBooleanMmkv("open_float_ball_only_desk", onlyDesktop)
        EventTracker.setUserProperty("function_deskball_onlydesk", if (onlyDesktop) "Y" else "N")
        EventBus.getInstance().post(FloatBallRefreshEvent())
    }

    /**
     * 显示提醒弹窗，用户可选择关闭浮球或继续使用。
     */
    private fun showRemindDialog() {
        trackEvent("HomeBall_CheckDialoge_Show")
        // floatBallShown is true whenever this dialog opens, so closeClick flips it to false,
        // stores false and reports "N". It also turns only-desktop off.
        if (!isFinishing) remindFloatBallDialog.show(supportFragmentManager, "")
        remindFloatBallDialog.closeClick = {
            trackEvent("HomeBall_CheckDialoge_Close_Show")
            ivBallShow.setImageResource(R.drawable.switch_off)
            ivOnlyDesktop.setImageResource(R.drawable.switch_off)
            onlyDesktop = false
            KeyValueStore.getInstance().putBooleanMmkv("open_float_ball_only_desk", onlyDesktop)
            floatBallShown = !floatBallShown
            KeyValueStore.getInstance().putBooleanMmkv("open_float_ball_switch", floatBallShown)
            EventTracker.setUserProperty("function_deskball_floatwindow", if (floatBallShown) "Y" else "N")
            EventBus.getInstance().post(FloatBallRefreshEvent())
        }
        // Continuing only records the event and leaves both switches unchanged.
        remindFloatBallDialog.stillUseClick = { trackEvent("HomeBall_CheckDialoge_Continue_Show") }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        L.debug("FloatingBall onActivityResult")
        // Any result, from request 101, 102 or a cancel, stops polling. onResume runs after this
        // and picks the page again.
        releaseTimer()
    }

    override fun onDestroy() {
        // Stops the interval ticks before the activity is torn down.
        releaseTimer()
        super.onDestroy()
    }

    companion object
}
