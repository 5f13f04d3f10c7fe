/*
 * Polls the storage permission on the Timer that startPolling schedules once a second. A run does
 * nothing while the permission is missing.
 */
package com.cylerix.android.keepsafe.util

import android.app.Activity
import android.content.Intent
import app.ads.interstitial.StoragePermissionChecker
import app.ads.interstitial.startActivityIfResolvable
import java.util.TimerTask

class PermissionPollTask(
        private val activity: Activity,
        private val intent: Intent
) : TimerTask() {

    override fun run() {
        if (StoragePermissionChecker.isGranted()) {
            // 已授权：停止轮询，结束请求码为 10086 的页面并启动目标页面
            Android11StoragePermissionHelper.updateFloatWindow()
            // Cancelling from inside run means no further runs follow, and clearing the field lets
            // startPolling create a fresh Timer.
            Android11StoragePermissionHelper.timer?.cancel()
            Android11StoragePermissionHelper.timer = null
            activity.finishActivity(10086)
            try {
                // A failure to start the intent is caught and printed, and because the timer is
                // already cancelled there is no retry.
                startActivityIfResolvable(null, intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
