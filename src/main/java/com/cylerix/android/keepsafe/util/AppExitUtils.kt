package com.cylerix.android.keepsafe.util

import android.app.Activity
import android.content.Context
import android.os.Process
import app.ads.interstitial.UserLevelManager
import app.base.AppContextHolder
import com.cylerix.android.keepsafe.data.net.model.UserLevelModel

/**
 * Leaves the app: finishes every open screen and ends the process. A confirmed subscription order
 * turns exiting off (setExitEnabled(false)), so the VIP dialogs stop closing the app.
 */
object AppExitUtils {
    @Volatile
    private var exitEnabled = true

    @JvmStatic
    fun setExitEnabled(enabled: Boolean) {
        exitEnabled = enabled
    }

    @JvmStatic
    fun getUserLevel(): UserLevelModel? = UserLevelManager.getUserLevel()

    @JvmStatic
    fun exit() {
        if (!exitEnabled) return
        AppContextHolder.getInstance().finishAllActivities()
        Process.killProcess(Process.myPid())
    }

    @JvmStatic
    fun exit(context: Context) {
        if (!exitEnabled) return
        (context as? Activity)?.finishAffinity()
        exit()
    }
}
