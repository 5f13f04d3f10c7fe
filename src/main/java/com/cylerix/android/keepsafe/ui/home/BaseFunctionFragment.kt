/*
 * Sends the user to the Wi-Fi status screen once both the location service and the location
 * permission are on, and otherwise guides them to turn on whatever is missing.
 * checkWifiPermissions chooses one of four branches. When both are off, it shows a tip dialog and
 * starts a one-second Timer poll. While the step dialog is visible, the poll marks each item
 * granted or revoked and shows the matching step, and it stops itself once both are on. The
 * lifecycle overrides cancel the timer when the host finishes or the fragment is destroyed.
 */
package com.cylerix.android.keepsafe.ui.home

import android.content.Intent
import com.cylerix.android.keepsafe.ui.dialog.WifiPermissionStepDialog
import com.cylerix.android.keepsafe.ui.wifi.WifiStatusActivity
import com.pelrivik.android.base.utils.PermissionsHelper
import app.base.AppContextHolder
import app.base.android.common.PermissionFragment
import app.ui.wifi.WifiHelper
import app.ui.dialog.WifiPermissionTipDialog
import java.util.Timer
import java.util.TimerTask

abstract class BaseFunctionFragment : PermissionFragment() {
    var wifiHelper: WifiHelper? = null
    private var wifiTipDialog: WifiPermissionTipDialog? = null
    private var permissionStepDialog: WifiPermissionStepDialog? = null
    /**
     * Runs its tasks on the timer's own background thread, so any dialog change it makes goes
     * through runOnUiThread.
     */
    private var permissionTimer: Timer? = null
    
    fun checkWifiPermissions(fromWifiPage: Boolean) {
        val locationOn = PermissionsHelper.isLocationServiceEnabled(context)
        // A null wifiHelper counts as permission not granted.
        val wifiOn = wifiHelper?.isLocationPermissionGranted() ?: false
        
        // Only the case where both are off uses dialogs and polling; a single missing item goes
        // straight to its settings screen or permission request.
        if (!locationOn && !wifiOn) {
            showWifiDialog()
            startPermissionPolling()
        } else if (!locationOn) {
            PermissionsHelper.openLocationServiceSettings(context)
        } else if (!wifiOn) {
            wifiHelper?.requestLocationPermission(getHostActivity())
        } else {
            val intent = Intent(context, WifiStatusActivity::class.java)
            // Tells WifiStatusActivity whether it was opened from the Wi-Fi page.
            intent.putExtra("wifi_page_from", fromWifiPage)
            startActivity(intent)
        }
    }

    fun showWifiDialog() {
        val dialog = WifiPermissionTipDialog().also { wifiTipDialog = it }
        dialog.confirmClick = {
            dialog.dismissAllowingStateLoss()
            PermissionsHelper.openLocationServiceSettings(dialog.context)
            AppContextHolder.postDelayed(Runnable {
                // The step dialog appears 100 ms after the tip dialog is dismissed, and only if
                // the tip dialog still has a context and an activity.
                if (dialog.context == null || dialog.activity == null) {
                    return@Runnable
                }
                val stepDialog = WifiPermissionStepDialog().also { permissionStepDialog = it }
                stepDialog.continueClick = {
                    val locationGranted = PermissionsHelper.isLocationServiceEnabled(dialog.context)
                    val wifiOn = wifiHelper!!.isLocationPermissionGranted()
                    
                    when {
                        !locationGranted -> PermissionsHelper.openLocationServiceSettings(dialog.context)
                        !wifiOn -> wifiHelper!!.requestLocationPermission(getHostActivity())
                    }
                }
                // Shown through the tip dialog's activity, with an empty tag.
                stepDialog.show(dialog.activity!!.supportFragmentManager, "")
            }, 100)
        }
        // A new dialog has no activity yet: it is shown on this tab's activity.
        activity?.let { dialog.show(it.supportFragmentManager) }
    }

    fun startPermissionPolling() {
        try {
            // Drops any earlier poll, so repeated calls leave at most one timer running.
            permissionTimer?.cancel()
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }
        
        permissionTimer = Timer()
        permissionTimer?.schedule(object : TimerTask() {
            override fun run() {
                // This tick is skipped while the fragment is detached or its host is finishing,
                // but the timer keeps running.
                if (context == null || wifiHelper == null || activity == null || activity!!.isFinishing) {
                    return
                }

                // Counts the missing items: 0 when both are on, 1 when one is missing, 2 when both
                // are. For example, with the service on and the permission off, step 1 is shown.
                var selectedStep = 0
                val locationGranted = PermissionsHelper.isLocationServiceEnabled(context)
                val wifiOn = wifiHelper!!.isLocationPermissionGranted()

                if (!locationGranted) selectedStep++
                if (!wifiOn) selectedStep++

                when {
                    // Checked first, so once both are on the dialog is dismissed whether or not it
                    // is visible; otherwise a tick with no visible step dialog does nothing.
                    locationGranted && wifiOn -> {
                        // Cancels this task and its timer, ending the polling once both are granted.
                        cancel()
                        permissionTimer?.cancel()
                        permissionTimer = null
                        activity?.runOnUiThread { permissionStepDialog?.dismissAllowingStateLoss() }
                    }
                    permissionStepDialog?.isVisible == true -> activity?.runOnUiThread {
                        permissionStepDialog?.apply {
                            if (locationGranted) {
                                markPermissionGranted("PERMISSION_SERVICE")
                            } else {
                                markPermissionRevoked("PERMISSION_SERVICE")
                            }
                            
                            if (wifiOn) {
                                markPermissionGranted("PERMISSION_LOCATION")
                            } else {
                                markPermissionRevoked("PERMISSION_LOCATION")
                            }
                            
                            showStep(selectedStep)
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    override fun onStop() {
        super.onStop()
        // Clean up only when there is no host activity or it is finishing
        if (activity?.isFinishing != false) {
            permissionTimer?.apply {
                cancel()
                purge()
                permissionTimer = null
            }
            if (permissionStepDialog?.isVisible == true) {
                permissionStepDialog?.dismissAllowingStateLoss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops polling on destroy even when the host is not finishing.
        permissionTimer?.cancel()
        permissionTimer = null
    }
}
