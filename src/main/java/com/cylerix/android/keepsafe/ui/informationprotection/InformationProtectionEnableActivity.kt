/*
 * Guides the user to grant notification listener access, then opens InformationProtectionActivity.
 * Each onResume redraws the permission list; its status labels and click handlers come from
 * updatePermissionStatus. Opening notification settings shows a floating guide after 500 ms and
 * starts a timer that polls for the grant every second, relaunching this screen once it is
 * granted. The poller, onRestart and onDestroy share that timer and stop it under a lock on the
 * activity, so only one of them clears it.
 */
package com.cylerix.android.keepsafe.ui.informationprotection

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import app.ads.interstitial.AutoStartChecker
import app.ads.interstitial.getNotificationMissingPermissions
import app.ads.interstitial.isBackgroundPopAllowed
import app.ads.interstitial.isDeepAcceleratePermissionAllowed
import app.ads.interstitial.openPermissionSettings
import app.base.AppContextHolder
import app.storage.KeyValueStore
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_information_protection_enable.*
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * 手机权限
 */
class InformationProtectionEnableActivity : BaseActivity() {
    private var disposable: Disposable? = null
    /**
     * Written from the timer thread and the main thread; volatile so each side sees the other's
     * null, while cancel-and-clear runs under synchronized(this).
     */
    @Volatile
    private var timer: Timer? = null

    init {
        KeyValueStore.getInstance().getBoolean("open_float_ball_switch", true)
        KeyValueStore.getInstance().getBoolean("open_float_ball_only_desk", true)
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun initOthers() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_information_protection_enable
    }

    override fun initView(savedInstanceState: Bundle?) {
        setupTitleBar()
        titleBar?.setSubPageTitle(R.string.InformationProtection_Title)
        trackEvent("InformationProtection_Guide_Show")
    }

    // 需要申请的权限
    private fun requestLackPermissions(lackPermissions: ArrayList<String>) {
        // Checks access live rather than from the passed list, so a grant made since the list was
        // drawn goes straight to the success page.
        if (!PermissionsHelper.hasPermission(this, "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
            openNotificationSettings()
        } else {
            goToSuccessPage()
        }
    }

    private fun navigateToGuide() {
        // This screen is the guide; it shows its permission list, where notification access is
        // still to be turned on.
        showPermissionPage()
    }

    private fun updatePermissionStatus() {
        // Snapshot taken once per redraw; labels use t3 for opened and t4 for not opened. The
        // click handlers below are set again on each call and replace earlier ones.
        val lackPermissions = getNotificationMissingPermissions(this)
        if (!lackPermissions.contains("BACKGROUND_POP")) {
            switch_alertWin.text = getString(R.string.Selfstarting_PermissionCheckDialoge_Opened)
            switch_alertWin.setTextColor(resources.getColor(R.color.t3))
        } else {
            switch_alertWin.text = getString(R.string.Selfstarting_PermissionCheckDialoge_Unopened)
            switch_alertWin.setTextColor(resources.getColor(R.color.t4))
        }
        if (!lackPermissions.contains("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
            switch_usage.text = getString(R.string.Selfstarting_PermissionCheckDialoge_Opened)
            switch_usage.setTextColor(resources.getColor(R.color.t3))
        } else {
            switch_usage.text = getString(R.string.Selfstarting_PermissionCheckDialoge_Unopened)
            switch_usage.setTextColor(resources.getColor(R.color.t4))
        }
        btnOpen.setOnClickListener {
            trackEvent("InformationProtection_Open_Click")
            requestLackPermissions(lackPermissions)
        }
        layout_bgPop.setOnClickListener {
            openPermissionSettings(this)
            AppContextHolder.postDelayed({
                FloatWindow.showPermissionBackPop(this)
            }, 500)
        }
        layout_alertWin.setOnClickListener {
            PermissionsHelper.requestOverlayPermission(this, 101, false)
        }
        layout_usage.setOnClickListener {
            if (!PermissionsHelper.hasPermission(
                    AppContextHolder.getInstance().getContext(),
                    "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE"
                )
            ) {
                openNotificationSettings()
            } else {
                goToSuccessPage()
            }
        }
    }

    private fun openNotificationSettings() {
        AutoStartChecker.openNotificationAccessSettings(this, 300)
        // FloatWindow.status is set before showPermissionView, and polling starts only after the
        // guide is shown.
        AppContextHolder.postDelayed({
            trackEvent("InformationProtection_NotifyaccessGuide_Show")
            FloatWindow.status = "InformationProtection_NotifyaccessGuide_Light_Click"
            FloatWindow.showPermissionView(AppContextHolder.getInstance().getContext())
            startTimerTask()
        }, 500)
    }

    private fun startTimerTask() {
        // Only one timer runs at a time, so a repeat call while one exists does nothing. The first
        // check runs at once, then every 1000 ms, on the timer's own thread.
        if (timer == null) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    // Poll until notification access is granted, then stop and bring this screen back
                    if (PermissionsHelper.hasPermission(
                            AppContextHolder.getInstance().getContext(),
                            "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE"
                        )
                    ) {
                        FloatWindow.cancelDelayedPermissionShow(this@InformationProtectionEnableActivity)
                        // The lock decides ownership: if onRestart or onDestroy already cancelled
                        // and cleared the timer, owned is false and no relaunch happens, so the
                        // screen is not started twice.
                        val owned = synchronized(this@InformationProtectionEnableActivity) {
                            val running = timer != null
                            if (running) {
                                timer?.cancel()
                                timer = null
                            }
                            running
                        }
                        if (owned) {
                            val intent =
                                Intent(this@InformationProtectionEnableActivity, this@InformationProtectionEnableActivity.javaClass)
                            startActivity(intent)
                        }
                    }
                }
            }, 0, 1000)
        }
    }

    public override fun onResume() {
        super.onResume()
        L.debug("FloatingBall onResume")
        // Every branch ends in showPermissionPage, since navigateToGuide calls only that.
        // Afterwards any pending floating guide and back pop are cleared.
        if (KeyValueStore.getInstance().getBoolean("init_float_ball", false)
            && Build.VERSION.SDK_INT >= 21
            && !PermissionsHelper.hasPermission(this, "android.permission.SYSTEM_ALERT_WINDOW")
            && PermissionsHelper.isAccessibilitySettingOn(AppContextHolder.getInstance().getContext())
            && isBackgroundPopAllowed(this)
        ) {
            navigateToGuide()
        } else if (isDeepAcceleratePermissionAllowed(this)) {
            navigateToGuide()
        } else {
            showPermissionPage()
        }
        FloatWindow.cancelDelayedPermissionShow(this)
        FloatWindow.dismissPermissionBackPopAndCallback(this)
    }

    private fun showPermissionPage() {
        layout_alertWin.visibility = View.GONE
        layoutPermission.visibility = View.VISIBLE
        updatePermissionStatus()
    }

    private fun goToSuccessPage() {
        // Stores the switch as on, then finishes so back navigation skips this guide; onRestart
        // repeats these steps for a grant found on return.
        KeyValueStore.getInstance().putBooleanMmkv("information_protection_switch_on", true)
        trackEvent("InformationProtection_Notifyaccess_Opened")
        val intent = Intent(this, InformationProtectionActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        L.debug("FloatingBall onActivityResult")
        disposeSubscription()
    }

    private fun disposeSubscription() {
        // Clearing the reference after dispose turns later calls into no-ops.
        disposable?.dispose()
        disposable = null
    }

    /**
     * Returning from settings stops the poller so it cannot relaunch this screen as well. When
     * access is now granted, the protected-app list opens.
     */
    override fun onRestart() {
        super.onRestart()
        // Same lock the poller uses to decide whether it may relaunch.
        synchronized(this) {
            if (timer != null) {
                timer?.cancel()
                timer = null
            }
        }
        FloatWindow.cancelDelayedPermissionShow(AppContextHolder.getInstance().getContext())
        // The user may return without granting access; the screen then stays, and the following
        // onResume redraws the list.
        if (PermissionsHelper.hasPermission(
                AppContextHolder.getInstance().getContext(),
                "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE"
            )
        ) {
            trackEvent("InformationProtection_Notifyaccess_Opened")
            KeyValueStore.getInstance().putBooleanMmkv("information_protection_switch_on", true)
            startActivity(Intent(this, InformationProtectionActivity::class.java))
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            // Acts only when finishing, so a stop while settings are shown keeps the poller
            // running to catch the grant. The timer is not cleared here; onDestroy does that. Any
            // exception is ignored.
            if (isFinishing) {
                if (disposable != null
                    && disposable?.isDisposed == false) {
                    disposable?.dispose()
                }
                timer?.cancel()
                timer?.purge()
            }
        } catch (ex: Throwable) {
        }
    }

    override fun onDestroy() {
        // Clearing under the lock makes a poll already running see null and skip the relaunch.
        synchronized(this) {
            timer?.cancel()
            timer = null
        }
        super.onDestroy()
    }

    companion object
}
