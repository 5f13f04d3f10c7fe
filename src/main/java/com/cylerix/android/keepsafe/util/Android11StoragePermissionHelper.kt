/*
 * Asks for the all-files storage permission and runs a callback once it is granted or the request
 * dialog is dismissed. When the permission is already granted, checkPermission runs doNext at
 * once. Otherwise it registers a WhenLifecycle observer and shows RequestStoragePermissionDialog.
 * Confirming the dialog requests MANAGE_EXTERNAL_STORAGE through XXPermissions and, after 500 ms,
 * starts a one-second Timer running PermissionPollTask and shows the float window's permission
 * view. The timer lives in the shared timer property, so PermissionPollTask and stopPolling can
 * cancel it.
 */
package com.cylerix.android.keepsafe.util

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.ads.interstitial.StoragePermissionChecker
import com.cylerix.android.keepsafe.ui.dialog.RequestStoragePermissionDialog
import com.cylerix.android.keepsafe.widget.FloatWindow
import app.base.AppContextHolder
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import java.util.Timer

object Android11StoragePermissionHelper {

    @JvmStatic
    fun updateFloatWindow() {
        val applicationContext = AppContextHolder.getInstance().getContext()
        // PermissionPollTask calls this from the Timer's thread when it sees the grant, so the
        // context comes from AppContextHolder, not from an Activity.
        FloatWindow.instance.cancelDelayedPermissionShow(applicationContext)
    }

    /**
     * 请求 Android11 存储权限
     *
     * @param context Activity
     * @param intent Intent
     * @param doNext 拿到权限后的操作
     */
    @JvmStatic
    fun checkPermission(context: Activity, supportFragmentManager: FragmentManager, lifecycle: Lifecycle, intent: Intent, doNext: () -> Unit) {
        // A Throwable thrown while setting up is caught and dropped, and in that case doNext is
        // not called from here.
        try {
            val whenResumed = WhenLifecycle(doNext)
            if (!StoragePermissionChecker.isGranted()) {
                // Removed when doNext runs, from here, the dismissal or the grant, so it runs once.
                lifecycle.addObserver(whenResumed)
            }
            if (!StoragePermissionChecker.isGranted()) {
                val dialog = RequestStoragePermissionDialog()
                dialog.onPermissionChanged(true)
                // Dismissal runs doNext whether or not the permission was granted.
                dialog.onDismiss = {
                    lifecycle.removeObserver(whenResumed)
                    doNext()
                }
                dialog.onConfirmClick = {
                    XXPermissions.with(context).permission(Permission.MANAGE_EXTERNAL_STORAGE)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>?, isAll: Boolean) {
                                lifecycle.removeObserver(whenResumed)
                                doNext()
                            }

                            // A denial does nothing here, and the observer stays registered, so a
                            // later resume with the permission granted still runs doNext.
                            override fun onDenied(permissions: MutableList<String>?, never: Boolean) {

                            }
                        })
                    AppContextHolder.postDelayed(
                        {
                            // Polling starts whatever the XXPermissions request reports, and it
                            // checks the grant every second.
                            startPolling(context, intent)
                            FloatWindow.instance.showPermissionView(AppContextHolder.getInstance().getContext())
                        }, 500
                    )
                }
                // The dialog is not shown for a finishing Activity, but the observer registered
                // above stays in place.
                if (!context.isFinishing) {
                    dialog.show(supportFragmentManager)
                }
            } else {
                doNext()
            }
        } catch (e: Throwable) {

        }
    }

    /**
     * 生命周期监听，ON_RESUME 时执行 doNext
     * Once, on the first resume with the permission granted (back from its settings page).
     */
    class WhenLifecycle(private val doNext: () -> Unit) : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume(owner: LifecycleOwner) {
            // While the permission is not granted, the observer stays registered and waits for the
            // next resume.
            if (!StoragePermissionChecker.isGranted()) return
            owner.lifecycle.removeObserver(this)
            doNext()
        }

    }

    /**
     * PermissionPollTask cancels this timer and sets it to null once it sees the grant.
     */
    var timer: Timer? = null
        set(value) {
            field = value
        }

    private fun startPolling(activity: Activity, intent: Intent) {
        // Cancelling the earlier timer first means repeated confirms leave only one task polling.
        timer?.cancel()
        try {
            // An OutOfMemoryError while creating the timer is caught, and then no polling runs.
            timer = Timer()
            // 每秒检查一次是否已获得权限
            timer?.schedule(PermissionPollTask(activity, intent), 0, 1000)
        } catch (e: OutOfMemoryError) { }
    }

    /**
     * The cancelled Timer stays in the field, and a cancelled java.util.Timer accepts no new
     * tasks, so polling can only start again through startPolling, which creates a new one.
     */
    fun stopPolling() {
        try {
            timer?.cancel()
            timer?.purge()
        } catch (e: Throwable) {}
    }
}
