/*
 * Handles a triggered automatic check: with notification permission it stores the current time
 * under last_auto_check_time and builds the notification through RemoteViewManager. Without that
 * permission it only logs and records the Push_Skip_For_Permission event.
 */
package app.scan.monitor

import com.pelrivik.android.base.utils.L
import app.analytics.EventTracker
import app.storage.KeyValueStore
import app.base.AppContextHolder
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.pelrivik.android.base.utils.PermissionsHelper

/**
 * 自动检测调度
 */
class AutoCheckScheduler {

    companion object

    fun triggerAutoCheck() {
        if (PermissionsHelper.hasNotificationPermission(AppContextHolder.getInstance().context)) {
            L.log("AlarmService", "3.9.0推送, 触发开屏检查")
            val curTime = System.currentTimeMillis()
            val lastAutoCheckTime = KeyValueStore.getInstance().getLong("last_auto_check_time", 0)
            KeyValueStore.getInstance().putLongMmkv("last_auto_check_time", System.currentTimeMillis())
            RemoteViewManager.instance.buildNotification()
        } else {
            L.log("AlarmService", "3.9.0推送, 没有通知权限")
            EventTracker.logEvent("Push_Skip_For_Permission")
        }
    }
}
