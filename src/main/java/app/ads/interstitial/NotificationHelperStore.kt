/*
 * Handles notification state kept in the companion: a stored battery-tip time, counts of stored
 * notifications, and a recent-scan check. The notification counts use a NotificationDaoHelper that
 * is created on first use and then reused. shouldShowBatteryTip allows a tip once
 * RetryConfig.getHours() hours have passed since the stored time. updateBatteryShowTime records a
 * new time only when that wait has passed and the CPU temperature is at or below
 * RetryConfig.getThreshold().
 */
package app.ads.interstitial

import com.cylerix.android.keepsafe.data.local.helper.NotificationDaoHelper
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.manager.CpuTempManager

class NotificationHelperStore {
    companion object {
        /**
         * Created by the first count call and shared by every count call after it.
         */
        private var helper: NotificationDaoHelper? = null

        //上次电池通知显示的时间
        fun getLatBatteryShowTime(): Long {
            return KeyValueStore.getInstance().getLong("LAT_BATTERY_SHOW_TIME", 0L)
        }
        //获取本地通知数量
        fun getNotificationCount(): Int {
            if (helper == null) {
                helper = NotificationDaoHelper()
            }
            if (helper == null) return 0
            return helper!!.queryCount().toInt()
        }

        fun getUnreadCount(): Int {
            if (helper == null) {
                helper = NotificationDaoHelper()
            }
            // Unread = stored notifications the list has not marked old yet.
            return helper!!.queryAllNote().count { !it.isOld }
        }

        fun isRecentlyScanned(): Boolean {
            var securityNotlyScan: Boolean
            val lastSecurityScan: Long = KeyValueStore.getInstance().getLong("last_scan_security_use_time", 0L)
            // When no scan was ever recorded, the result is false.
            if (lastSecurityScan == 0L) {
                securityNotlyScan = false
            } else {
                val lastScanSecurityTime: Long =
                    KeyValueStore.getInstance().getLong("last_scan_security_time", 0L)
                // True only when the last scan was less than 8 hours ago (28,800,000 ms) and
                // security_count plus the risk-app count is 0. For example, a scan 2 hours ago
                // with one risky app gives false.
                securityNotlyScan = System.currentTimeMillis() - lastScanSecurityTime < 8 * 60 * 60 * 1000 && KeyValueStore.getInstance().getIntWithDefault(
                        "security_count", 0
                    ) + RiskAppList.getRiskAppCount() == 0
            }
            return securityNotlyScan
        }

        //是否可以显示电池通知
        fun shouldShowBatteryTip(): Boolean {
            // With getHours() returning 4, a tip is allowed 14,400,000 ms after the stored time. A
            // stored 0 makes the sum depend on getHours() alone.
            return getLatBatteryShowTime() +  RetryConfig.getHours() * 60 * 60 * 1000 < System.currentTimeMillis()

        }
        /**
         * 更新上次电池通知显示时间
         */
        fun updateBatteryShowTime() {
            if (shouldShowBatteryTip()) {
                // 判断当前温度是否低于阈值,
                val temp = CpuTempManager.getCpuTemperature()
                // When the temperature is above the threshold, the time is not updated, so
                // shouldShowBatteryTip keeps returning true.
                if (temp <= RetryConfig.getThreshold()) {
                    KeyValueStore.getInstance().putLong(
                        "LAT_BATTERY_SHOW_TIME", System.currentTimeMillis()
                    )
                }
            }
        }
    }
}
