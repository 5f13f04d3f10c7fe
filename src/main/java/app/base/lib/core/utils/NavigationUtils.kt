package app.base.lib.core.utils

import android.app.Activity
import android.content.Intent

/**
 * Navigation shared by screens that can be opened from outside the app (shortcuts, notifications).
 */
object NavigationUtils {

    /** Returns to the app's start screen, on top of the task, instead of leaving the app. */
    @JvmStatic
    fun goBack(activity: Activity) {
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }
}
