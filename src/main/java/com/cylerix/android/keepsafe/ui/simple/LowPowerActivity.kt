/*
 * Shows a low power mode screen whose button leads to the battery scan once every permission that
 * GameUtil checks is granted. When nothing is missing, the click opens the scan directly if the
 * server disabled interstitials, or the ad detail screen otherwise. When something is missing, a
 * dialog explains it. Confirming the dialog opens the permission settings, posts a floating guide
 * and, if GameUtil says to wait, starts a one-second Timer running PowerCheckTask. Once nothing is
 * missing, that task tears down the dialog, guide and timer on the main thread and opens the scan.
 * onStop, when finishing, and onDestroy cancel any leftover timer.
 */
package com.cylerix.android.keepsafe.ui.simple

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.ViewIds
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.getAppUsePermissionName
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.battery.BatteryDetailADActivity
import com.cylerix.android.keepsafe.ui.battery.BatteryScanAndListActivity
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog
import com.cylerix.android.keepsafe.util.GameUtil
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.PermissionsHelper
import java.util.Timer
import java.util.TimerTask

class LowPowerActivity : BaseActivity() {

    /**
     * Public so PowerCheckTask can dismiss it and clear it; it is replaced on every click that
     * finds a missing permission.
     */
    var permissionDialog: PermissonSingleDialog? = null
    /**
     * Holds at most one running poll; startTimer checks for null, and the task, onStop and
     * onDestroy cancel it.
     */
    private var countdownTimer: Timer? = null

    override fun getLayoutId() = R.layout.activity_low_power

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        initTitleBar()
        titleBarView?.setSubPageTitle(R.string.LowConsume_txt_Title)
        logEvent("LowConsumeMode_Page_Show")
    }

    override fun initListeners() {
    }

    override fun bindViews() {
        findViewById<TextView>(ViewIds.btn_open).setOnClickListener {
            logEvent("LowConsumeMode_GoBoost_Click")
            if (GameUtil.getMissingPermissions(this@LowPowerActivity).size == 0) {
                EventTracker.sendEvent("SUM_Battry_Use")
                if (InterstitialAds.isAdDisabledByServer()) {
                    val intent = Intent(this@LowPowerActivity, BatteryScanAndListActivity::class.java)
                    // NEW_TASK is added to both screens launched from here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@LowPowerActivity, BatteryDetailADActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            } else {
                EventTracker.sendEvent("Battry_Permissionapplication_Show")
                resetAndShowPermissionDialog()
            }
        }
    }

    private fun resetAndShowPermissionDialog() {
        permissionDialog = PermissonSingleDialog()
        permissionDialog?.setPermissionName(getAppUsePermissionName(this))
        permissionDialog?.setDescriptionResId(R.string.PhoneBoost_AccessibilityPermission_Dialoge1)
        // The dialog is not shown while finishing, but confirmAction is still attached to the new
        // instance.
        if (!isFinishing) {
            permissionDialog?.show(supportFragmentManager)
        }
        // Dismisses first, then opens settings, and starts polling only when
        // GameUtil.shouldWaitForPermission says a wait is needed.
        permissionDialog?.confirmAction = {
            permissionDialog?.dismiss()
            requestPermissions()
            if (GameUtil.shouldWaitForPermission(this)) {
                startTimer()
            }
        }
    }

    private fun startTimer() {
        // The null check stops a second confirm from scheduling a second timer; the first run
        // starts at once (delay 0), then repeats every 1000 ms.
        if (countdownTimer == null) {
            countdownTimer = Timer()
            countdownTimer?.schedule(PowerCheckTask(this), 0, 1000)
        }
    }

    override fun onStop() {
        super.onStop()
        // Only a finishing stop tears down here; a plain stop, such as moving to another screen,
        // leaves the timer polling.
        if (isFinishing) {
            try {
                countdownTimer?.cancel()
                countdownTimer?.purge()
                if (permissionDialog?.isVisible == true) {
                    // Uses dismissAllowingStateLoss because onStop can run after the state is
                    // saved, when a normal dismiss may throw.
                    permissionDialog?.dismissAllowingStateLoss()
                }
            } catch (e: Throwable) {
            }
        }
    }

    override fun onDestroy() {
        // Cancels whether or not onStop already did, and clears the field so a later startTimer
        // would build a fresh timer.
        countdownTimer?.cancel()
        countdownTimer = null
        super.onDestroy()
    }

    // Polls once a second until no permission is missing, then opens the battery scan
    class PowerCheckTask(private val activity: LowPowerActivity) : TimerTask() {
        /**
         * Runs on the Timer's own thread, so the dialog, window and startActivity work is posted
         * through BaseApp.post.
         */
        override fun run() {
            // Returning here leaves the timer scheduled, so the check repeats on the next tick.
            if (activity.isFinishing) {
                return
            }
            // While any permission is still missing, it waits for the next one-second tick.
            if (GameUtil.getMissingPermissions(activity).isNotEmpty()) {
                return
            }

            BaseApp.post(Runnable {
                // Checked again because the activity may start finishing between the post and this
                // runnable.
                if (activity.isFinishing) {
                    return@Runnable
                }
                if (activity.permissionDialog != null) {
                    activity.permissionDialog?.dismiss()
                    activity.permissionDialog = null
                }
                FloatWindow.cancelDelayedPermissionShow(activity)
                // Cancelling here stops further ticks once the scan is about to open.
                if (activity.countdownTimer != null) {
                    activity.countdownTimer?.cancel()
                    activity.countdownTimer = null
                }

                val intent = Intent(activity, BatteryScanAndListActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            })
        }
    }

    private fun requestPermissions() {
        PermissionsHelper.openPermissionSettings(this@LowPowerActivity, 10086)
        // The guide is posted 500 ms after the settings request rather than shown at once.
        BaseApp.postDelayed(Runnable {
            showFloatGuide(this)
        }, 500L)
    }

    private fun showFloatGuide(activity: LowPowerActivity) {
        // Needed because this runs 500 ms after being posted, when the activity may already be
        // finishing.
        if (activity.isFinishing) {
            return
        }
        activity.logEvent("PhoneBoost_PermissionApplication1_Guide_Show")
        FloatWindow.showPermissionView(activity)
    }
}
