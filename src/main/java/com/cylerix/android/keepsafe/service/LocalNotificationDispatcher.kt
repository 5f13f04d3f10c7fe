/*
 * Decides which reminders to show on an automatic check, based on stored feature-use times, the
 * time of day, and live RAM, CPU, battery and junk readings. checkAndNotify is the entry point. It
 * is throttled by a stored timestamp and may first show a RAM reminder. In the evening it then
 * walks a priority chain of safety-scan, junk-clean and RAM reminders, with notifyRomClean as the
 * fallback. notifyRomClean starts an asynchronous junk scan and falls through to
 * notifyResourceUsage when no junk reminder results. isNotificationSuppressed guards each reminder
 * with an hourly cap shared by all types and a per-type dismissal cooldown.
 */
package com.cylerix.android.keepsafe.service

import com.cylerix.android.battery.data.PhoneStatusManager as BatteryStatus
import com.cylerix.android.keepsafe.data.PhoneStatusManager
import com.cylerix.android.keepsafe.ui.clean.TrashCleanGlobalManager
import com.cylerix.android.keepsafe.util.CleanPermissionHelper
import com.cylerix.android.keepsafe.util.CleanTimeUtil
import com.cylerix.android.keepsafe.util.CleanUtils
import com.cylerix.android.keepsafe.util.DateUtil
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsafe.util.isJunkFilesAboveThreshold
import com.cylerix.android.keepsafe.util.getScreenOnAutoCheckIntervalMillis as getAutoCheckInterval
import com.cylerix.android.keepsafe.util.getBatteryLowAlarmThreshold as getBatteryThreshold
import com.cylerix.android.keepsafe.util.getClientNotificationRemoveCd as getDismissedInterval
import com.cylerix.android.keepsafe.util.getClientNotificationUsageCd as getUnusedNotifyInterval
import com.cylerix.android.keepsafe.util.getCpuTemperatureAlarmThreshold as getCpuTemperatureThreshold
import com.cylerix.android.keepsafe.util.getMemoryAlarmThreshold as getRamUsageThreshold
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.StorageUtil

import java.util.concurrent.TimeUnit

internal class LocalNotificationDispatcher {
    /**
     * 扫描垃圾并提醒清理
     */
    private fun notifyRomClean() {
        // All three must hold: the last clean is older than the unused-feature interval, storage
        // permission is granted and the rom type is not suppressed. Otherwise this goes straight
        // to notifyResourceUsage.
        if (System.currentTimeMillis() - SPHelper.getInstance().getLong("last_clean_use_time", 0L) > getUnusedNotifyInterval() && CleanPermissionHelper.hasStoragePermission() &&
            !isNotificationSuppressed("type_rom")) {
            // The scan is asynchronous, so its result is handled in the callback. A
            // below-threshold total and a scan error both fall through to the resource reminders.
            TrashCleanGlobalManager.getInstance().startScan(true, object : TrashCleanGlobalManager.ScanCallback{
                override fun onComplete() {
                    val totalSize = TrashCleanGlobalManager.getInstance().totalSize
                    if (isJunkFilesAboveThreshold(totalSize)) {
                        val size = StorageUtil.toStorageSize(TrashCleanGlobalManager.getInstance().totalSize)
                        RemoteViewManager.showRomNotification(size, false)
                    } else {
                        notifyResourceUsage()
                    }
                }
                override fun onError(e: Throwable) {
                    notifyResourceUsage()
                }
            })
        } else {
            notifyResourceUsage()
        }
    }

    /**
     * 白天时间窗口判定, 6:00 - 24:00
     */
    private fun isDaytimeWindow(): Boolean = CleanTimeUtil.isInTimeRange("6:00", "24:00")

    /**
     * 当前为晚间时间窗口判定, 18:00 - 24:00
     */
    private fun isEveningWindow(): Boolean = CleanTimeUtil.isInTimeRange("18:00", "24:00")

    /**
     * Entry point for the periodic check; at most one pass runs per auto-check interval.
     */
    fun checkAndNotify() {
        val now = System.currentTimeMillis()
        val lastCheckTime = SPHelper.getInstance().getLong("last_auto_check_time", 0L)
        // Example: with a 30-minute interval and a last check 20 minutes ago, the call returns at
        // once. A stored 0 lets the first check through.
        if (now - lastCheckTime < getAutoCheckInterval()) {
            return
        }

        // The timestamp is stored before any reminder logic, so a pass that shows nothing still
        // counts toward the throttle.
        SPHelper.getInstance().putLong("last_auto_check_time", System.currentTimeMillis())

        val memoryUsage = CleanUtils.getInstance().getRamPercentRounded(false)
        // This RAM notification shows only at or above the RAM threshold and when its type is not
        // suppressed; once shown, the reminders below are suppressed for the hour.
        if (memoryUsage >= getRamUsageThreshold() && !isNotificationSuppressed("type_ram")) {
            RemoteViewManager.showRamNotification(memoryUsage, DateUtil.isInNotifyPeriod())
        }
        // From 18:00 to 24:00 reminders are tried in the priority order safe scan, junk clean,
        // RAM. Outside that window, from 6:00 only the junk-clean path runs.
        if (isEveningWindow()) {
            // Each feature time is 0 until that feature is first used, and a 0 skips its reminder
            // rather than counting as a past day.
            val lastCleanTime = SPHelper.getInstance().getLong("last_clean_use_time", 0L)
            val safeScanTime = SPHelper.getInstance().getLong("last_scan_security_use_time", 0L)
            val speedUpTime = SPHelper.getInstance().getLong("last_accelerate_use_time", 0L)

            // Last show times of each auto-check reminder type. A type already shown today is
            // skipped in favour of the next one.
            val lastAutoCheckShowRomTime = SPHelper.getInstance().getLong("last_auto_check_notification_show_time_type_rom", 0L)
            val lastAutoCheckShowRamTime = SPHelper.getInstance().getLong("last_auto_check_notification_show_time_type_ram", 0L)
            val lastAutoCheckShowSafeTime = SPHelper.getInstance().getLong("last_auto_check_notification_show_time_type_safe", 0L)

            // Safe reminder: the security scan was used before but not today. If that reminder
            // already showed today or is suppressed, the chain moves on to the junk and then RAM
            // checks under the same rules.
            if (safeScanTime != 0L && !DateUtil.isSameDay(now, safeScanTime)) {
                if (!DateUtil.isSameDay(now, lastAutoCheckShowSafeTime) && !isNotificationSuppressed("type_safe")) {
                    RemoteViewManager.showSafeNotification()
                } else if (lastCleanTime != 0L && !DateUtil.isSameDay(now, lastCleanTime)) {
                    if (!DateUtil.isSameDay(now, lastAutoCheckShowRomTime) && !isNotificationSuppressed("type_rom")) {
                        // Uses the junk total the manager already holds instead of starting a new
                        // scan.
                        val storageSize = StorageUtil.toStorageSize(TrashCleanGlobalManager.getInstance().totalSize)
                        RemoteViewManager.showRomNotification(storageSize, true)
                    } else if (speedUpTime != 0L && !DateUtil.isSameDay(now, speedUpTime)) {
                        // Each level that cannot show its reminder falls back to notifyRomClean,
                        // which may still end in a RAM, CPU or battery reminder.
                        if (!DateUtil.isSameDay(now, lastAutoCheckShowRamTime) && !isNotificationSuppressed("type_ram")) {
                            val ramUsedPercent = CleanUtils.getInstance().getRamPercentRounded(true)
                            RemoteViewManager.showRamNotification(ramUsedPercent, true)
                        } else {
                            // 垃圾清理
                            notifyRomClean()
                        }
                    } else {
                        // 垃圾清理
                        notifyRomClean()
                    }
                } else if (speedUpTime != 0L && !DateUtil.isSameDay(now, speedUpTime)) {
                    if (!DateUtil.isSameDay(now, lastAutoCheckShowRamTime) && !isNotificationSuppressed("type_ram")) {
                        val ramUsedPercent = CleanUtils.getInstance().getRamPercentRounded(true)
                        RemoteViewManager.showRamNotification(ramUsedPercent, true)
                    } else {
                        // 垃圾清理
                        notifyRomClean()
                    }
                } else {
                    // 垃圾清理
                    notifyRomClean()
                }
            } else if (lastCleanTime != 0L && !DateUtil.isSameDay(now, lastCleanTime)) {
                // Reached when the security scan was never used or was used today; the same
                // junk-then-RAM sequence follows.
                if (!DateUtil.isSameDay(now, lastAutoCheckShowRomTime) && !isNotificationSuppressed("type_rom")) {
                    val storageSize = StorageUtil.toStorageSize(TrashCleanGlobalManager.getInstance().totalSize)
                    RemoteViewManager.showRomNotification(storageSize, true)
                } else if (speedUpTime != 0L && !DateUtil.isSameDay(now, speedUpTime)) {
                    if (!DateUtil.isSameDay(now, lastAutoCheckShowRamTime) && !isNotificationSuppressed("type_ram")) {
                        val ramUsedPercent = CleanUtils.getInstance().getRamPercentRounded(true)
                        RemoteViewManager.showRamNotification(ramUsedPercent, true)
                    } else {
                        // 垃圾清理
                        notifyRomClean()
                    }
                } else {
                    // 垃圾清理
                    notifyRomClean()
                }
            } else if (speedUpTime != 0L && !DateUtil.isSameDay(now, speedUpTime)) {
                // Only the RAM reminder is left to try here; otherwise the junk-clean path runs.
                if (!DateUtil.isSameDay(now, lastAutoCheckShowRamTime) && !isNotificationSuppressed("type_ram")) {
                    val ramUsedPercent = CleanUtils.getInstance().getRamPercentRounded(true)
                    RemoteViewManager.showRamNotification(ramUsedPercent, true)
                } else {
                    // 垃圾清理
                    notifyRomClean()
                }
            } else {
                // 垃圾清理
                notifyRomClean()
            }
        } else if (isDaytimeWindow()) {
            // 垃圾清理
            notifyRomClean()
        }
    }

    /**
     * 是否不展示该类型提醒: 任意提醒1小时内已展示过, 或该类型提醒近期被关闭
     */
    private fun isNotificationSuppressed(type: String): Boolean {
        val now = System.currentTimeMillis()

        // dismissedAll is read from the no-type show time, and within one hour of it every type is
        // suppressed. Example: a reminder shown 40 minutes ago gives 40 < 60 minutes, so this
        // returns true.
        val dismissedAll = SPHelper.getInstance().getLong("last_auto_check_notification_show_time_no_type", 0L)
        if (now - dismissedAll < TimeUnit.HOURS.toMillis(1)) return true

        // Per-type cooldown: a type dismissed less than the dismissal interval ago stays hidden,
        // and a stored 0 does not suppress it.
        val dismissed = SPHelper.getInstance().getLong("last_auto_check_notification_dismissed_time_$type", 0L)
        return now - dismissed < getDismissedInterval()
    }

    /**
     * 资源使用
     */
    private fun notifyResourceUsage() {
        // Each branch requires that its feature has gone unused for longer than the unused-feature
        // interval, so a recent boost, cool-down or power save silences that reminder.
        val now = System.currentTimeMillis()
        val lastAccelerateUse = SPHelper.getInstance().getLong("last_accelerate_use_time", 0L)
        val lastCoolDownUse = SPHelper.getInstance().getLong("last_cool_down_use_time", 0L)
        val lastSaveElectricityUse = SPHelper.getInstance().getLong("last_save_electricity_use_time", 0L)

        val ramUsedPercent = CleanUtils.getInstance().getRamPercentRounded(true)
        // Only the first matching branch shows, in the order RAM, CPU, battery. Battery fires when
        // the battery level is below its low-battery threshold, while RAM and CPU fire at or above
        // theirs.
        if (now - lastAccelerateUse > getUnusedNotifyInterval() && ramUsedPercent >= getRamUsageThreshold() && !isNotificationSuppressed("type_ram")) {
            RemoteViewManager.showRamNotification(ramUsedPercent, false)
        } else if (now - lastCoolDownUse > getUnusedNotifyInterval() && PhoneStatusManager.getCpuTemperature() >= getCpuTemperatureThreshold()
            && !isNotificationSuppressed("type_cpu")
        ) {
            RemoteViewManager.showCpuNotification()
        } else if (now - lastSaveElectricityUse > getUnusedNotifyInterval() && BatteryStatus.batteryLevel < getBatteryThreshold()
            && !isNotificationSuppressed("type_battery")
        ) {
            // The battery reminder carries the battery temperature, although it is chosen by
            // battery level.
            RemoteViewManager.showBatteryNotification(PhoneStatusManager.getBatteryTemperature())
        }
    }

    companion object
}
