package app.ads.interstitial

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import app.analytics.EventTracker
import app.storage.KeyValueStore
import com.pelrivik.android.base.utils.DeviceUtils

/**
 * Auto-start (start in background) permission of vendor ROMs (MIUI, EMUI, ColorOS, Funtouch...).
 * The system gives no way to read it: the app opens the ROM's auto-start screen and then asks the
 * user whether it is on; the answer is kept under "background_auto_start_is_allowed".
 */
object AutoStartChecker {

    interface AutoStartDialogListener {
        fun onResult(granted: Boolean)

        fun onDismiss() {}

        fun onCancel() {}
    }

    private const val KEY_ALLOWED = "background_auto_start_is_allowed"

    /** True on ROMs that have an auto-start switch. */
    @JvmStatic
    fun isAutoStartSupported(): Boolean = DeviceUtils.isAutoStartGuideRom() || DeviceUtils.isSelfStartRom()

    /** True when the ROM has the switch and the user has not confirmed it is on. */
    @JvmStatic
    fun isAutoStartAvailable(): Boolean = isAutoStartSupported() && !isAllowed()

    @JvmStatic
    fun isAutoStartRequired(): Boolean = isAutoStartAvailable()

    @JvmStatic
    fun shouldShowBackgroundTab(): Boolean = isAutoStartSupported()

    private fun isAllowed(): Boolean = KeyValueStore.getInstance().getBoolean(KEY_ALLOWED, false)

    /** First run: records whether this ROM has an auto-start switch at all (read by the permission pages). */
    @JvmStatic
    fun check() {
        KeyValueStore.getInstance().putBooleanMmkv("has_auto_start_permission", isAutoStartSupported())
        EventTracker.logEvent(if (isAutoStartSupported()) "AutoStart_Rom_Supported" else "AutoStart_Rom_None")
    }

    /**
     * Opens the ROM's auto-start screen; the user's answer (asked on return, see [onUserAnswer])
     * reaches the listener. Without such a screen the listener hears "granted".
     */
    @JvmStatic
    fun check(activity: Activity?, listener: AutoStartDialogListener?) {
        if (activity == null || activity.isFinishing) {
            listener?.onCancel()
            return
        }
        if (!isAutoStartSupported()) {
            listener?.onResult(true)
            return
        }
        pendingListener = listener
        openAutoStartSettings(activity)
    }

    @JvmStatic
    fun checkAutoStart(activity: Activity?, listener: AutoStartDialogListener?) = check(activity, listener)

    @JvmStatic
    fun requestAutoStart(activity: Activity?, listener: AutoStartDialogListener?) = check(activity, listener)

    @JvmStatic
    fun show(activity: Activity?, listener: AutoStartDialogListener?) = check(activity, listener)

    @JvmStatic
    fun showAutoStartDialog(activity: Activity?, listener: AutoStartDialogListener?) = check(activity, listener)

    private var pendingListener: AutoStartDialogListener? = null

    /** The user's answer after visiting the auto-start screen: stored, then passed on once. */
    @JvmStatic
    fun onUserAnswer(allowed: Boolean) {
        KeyValueStore.getInstance().putBoolean(KEY_ALLOWED, allowed)
        val l = pendingListener
        pendingListener = null
        l?.onResult(allowed)
        l?.onDismiss()
    }

    private fun openAutoStartSettings(activity: Activity) {
        val intent = Intent()
        intent.component = when {
            DeviceUtils.isXiaomi() || DeviceUtils.isMiui() -> ComponentName(
                "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
            DeviceUtils.isHuawei() -> ComponentName(
                "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
            DeviceUtils.isOppo() -> ComponentName(
                "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")
            DeviceUtils.isVivo() -> ComponentName(
                "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
            else -> null
        }
        try {
            if (intent.component == null) throw IllegalStateException("no auto-start screen")
            activity.startActivity(intent)
        } catch (e: Exception) {
            try {
                activity.startActivity(Intent(Settings.ACTION_SETTINGS))
            } catch (ignored: Exception) {
            }
        }
    }

    @JvmStatic
    fun openNotificationAccessSettings(activity: Activity?, requestCode: Int) {
        try {
            activity?.startActivityForResult(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun openNotificationAccessSetting(activity: Activity?, requestCode: Int) =
        openNotificationAccessSettings(activity, requestCode)
}
