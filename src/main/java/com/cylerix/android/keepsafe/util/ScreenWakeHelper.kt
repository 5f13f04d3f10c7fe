package com.cylerix.android.keepsafe.util

import android.app.Activity
import android.content.Context
import android.os.PowerManager
import android.view.WindowManager

/**
 * Keeps the screen on and lit while an activity needs it (the fake alarm): a wake lock that also
 * turns the screen on, plus the window flags. release undoes both.
 */
object ScreenWakeHelper {
    private var wakeLock: PowerManager.WakeLock? = null

    @JvmStatic
    @Suppress("DEPRECATION")
    fun acquire(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        if (wakeLock?.isHeld == true) return
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, "keepsafe:alert"
        ).apply { acquire() }
    }

    @JvmStatic
    fun release(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
    }
}
