package app.ads.interstitial

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Opens the result page after a task. The speed-up results: phone boost -> AccelerateDetailActivity,
 * CPU cooler -> CPUDetailActivity, battery saver -> BatteryDetailActivity. Mode 0 is the
 * "nothing to do / excellent" page, mode 1 the page with the freed memory or app count.
 */
object ResultNavigator {

    private const val ACCELERATE_DETAIL = "com.cylerix.android.keepsafe.ui.accelerate.AccelerateDetailActivity"
    private const val CPU_DETAIL = "com.cylerix.android.keepsafe.ui.cpu.CPUDetailActivity"
    private const val BATTERY_DETAIL = "com.cylerix.android.keepsafe.ui.battery.BatteryDetailActivity"

    /** Phone boost result: the freed memory in MB (the page shows twice that) and the closed apps. */
    @JvmStatic
    fun openResultPage(context: Context, isEmpty: Boolean, freedRam: Long, appCount: Int) {
        start(context, ACCELERATE_DETAIL, Intent().apply {
            putExtra("intent_param_mode", if (isEmpty) 0 else 1)
            putExtra("intent_param_amount_ram", freedRam.toInt())
            putExtra("intent_param_amount_app", appCount)
        })
    }

    @JvmStatic
    fun navigateToResult(context: Context, isEmpty: Boolean, freedRam: Long, appCount: Int) =
        openResultPage(context, isEmpty, freedRam, appCount)

    /** CPU cooler result: the number of stopped apps. */
    @JvmStatic
    fun openResult(context: Context, isEmpty: Boolean, appCount: Int) {
        start(context, CPU_DETAIL, Intent().apply {
            putExtra("intent_param_mode", if (isEmpty) 0 else 1)
            putExtra("intent_param_appnum", appCount)
        })
    }

    @JvmStatic
    fun navigate(context: Context, isEmpty: Boolean, appCount: Int) = openResult(context, isEmpty, appCount)

    /** Battery saver result: "N apps closed", or the best-state page when none was closed. */
    @JvmStatic
    fun openResult(context: Context, appCount: Int) {
        start(context, BATTERY_DETAIL, Intent().apply {
            putExtra("intent_param_mode", if (appCount > 0) 1 else 0)
            putExtra("intent_param_appnum", appCount)
        })
    }

    /** App manager (Features tile, clean result card). */
    @JvmStatic
    fun openAppManager(context: Context?) {
        context?.let { start(it, "com.cylerix.android.keepsafe.ui.appmanage.AppManageActivity", Intent()) }
    }

    /** Notification cleaner settings: the switch and the per-app lists; the target reads no extras. */
    @JvmStatic
    @JvmOverloads
    fun openNotificationSetting(context: Context?, fromGuide: Boolean = false) {
        context?.let { start(it, "com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanActivity", Intent()) }
    }

    @JvmStatic
    fun openNotificationSettings(context: Context?) = openNotificationSetting(context, false)

    /** The list of intercepted notifications. */
    @JvmStatic
    fun openNotificationGuide(context: Context?) {
        context?.let { start(it, "com.cylerix.android.keepsafe.ui.notificationmanage.NotificationListActivity", Intent()) }
    }

    private fun start(context: Context, className: String, intent: Intent) {
        intent.setClassName(context, className)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /** Junk clean: the second result page, with the cleaned size in bytes. */
    @JvmStatic
    fun openResultPage(context: Context, trashSize: Long) {
        start(context, "com.cylerix.android.keepsafe.ui.clean.TrashCleanResultADActivity",
            Intent().putExtra("intent_trash_result_size", trashSize))
    }

    /** Security scan: the common result page in its security form (type 1). */
    @JvmStatic
    fun openResultPage(context: Context) {
        start(context, "com.cylerix.android.keepsafe.ui.result.CommonResultActivity", Intent()
            .putExtra("extra_key_from", 1)
            .putExtra("extra_key_title", context.getString(com.cylerix.android.keepsecure.R.string.Safety_Safety))
            .putExtra("extra_key_info", context.getString(com.cylerix.android.keepsecure.R.string.Safety_Healthy)))
    }
}
