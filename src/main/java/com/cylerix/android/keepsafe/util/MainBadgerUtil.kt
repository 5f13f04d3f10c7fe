/*
 * Computes the main screen's badge counts, where 0 or less hides a badge. Alarm thresholds come
 * from the cached Config object stored under config, with built-in defaults when none exists. The
 * temperature and memory badges also wait for AccelerateManager's expiry checks, and the battery
 * badge is timed by a stored timestamp and RetryConfig.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import com.cylerix.android.keepsafe.data.AccelerateManager
import com.cylerix.android.keepsafe.data.PhoneStatusManager
import com.cylerix.android.keepsafe.data.local.helper.NotificationDaoHelper
import com.cylerix.android.keepsafe.data.net.model.Config
import com.blankj.utilcode.util.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper
import app.ads.interstitial.RetryConfig

class MainBadgerUtil {
    companion object {
        /**
         * 获取温度的小红点个数,返回<=0则不显示
         */
        fun getTemperatureBadgeCount(ctx: Context): Int {
            var temperature = PhoneStatusManager.getCpuTemperature()

            val config = SPHelper.getInstance().getObject("config", Config::class.java)
            var cpu_temperture_alarm_threshold = 40
            if (config != null) {
                // The threshold is stored as a string, so a non-numeric value makes parseInt throw
                // NumberFormatException.
                cpu_temperture_alarm_threshold = Integer.parseInt(config.cpu_temperture_alarm_threshold)
            }

            if (AccelerateManager.isCpuExpired() && temperature >= cpu_temperture_alarm_threshold) {
                // The count is the temperature itself: at 45 with threshold 40 and the CPU timer
                // expired, the badge shows 45.
                return temperature
            }

            return 0
        }

        /**
         * 获取WIFI小红点
         */
        fun getWifiBadgeCount(context: Context): Int {
            val wifiAdmin = WifiAdmin(context)
            if (!wifiAdmin.isWifiEnabled) {
                return 0
            }

            val wifiInfo = wifiAdmin.updateConnectionInfo()
            val isOffline = ObjectUtils.isEmpty(wifiInfo?.bssid)

            // Quotes around the SSID are stripped before the lookup. The !! throws when there is
            // no connection info or no SSID.
            val ssid = wifiInfo?.ssid?.removeSurrounding("\"")!!

            val config = wifiAdmin.findConfiguredNetwork(ssid)
            var notPassword = false
            if (config != null) {
                if (1 != WifiAdmin.getSecurityType(config)) {
                    notPassword = true
                }
                if (isSamsungJSeries()) {
                    notPassword = !notPassword
                }
            } else {
                notPassword = true
            }
            // Hidden only when there is no BSSID and the network counts as password-less. A
            // connection with a BSSID always gives 1.
            return if (!isOffline || !notPassword) 1 else 0
        }

        /**
         * 获取内存小红点个数
         */
        fun getMemoryBadgeCount(): Int {
            val config = SPHelper.getInstance().getObject("config", Config::class.java)
            var memory_alarm_threshold = 80
            if (config != null) {
                memory_alarm_threshold = Integer.parseInt(config.memory_alarm_threshold)
            }

            val memoryPercent = if (config != null) {
                // Without a config the percentage stays 0, so against the default of 80 the badge
                // never shows.
                CleanUtils.getInstance().getRamPercentRounded(false)
            } else {
                0
            }

            if (memoryPercent >= memory_alarm_threshold) {
                return if (AccelerateManager.isAccelerateExpired()) {
                    memoryPercent
                } else {
                    0
                }
            }

            return 0
        }

        fun getNotificationCount(): Int {
            if (notificationDaoHelper == null) {
                notificationDaoHelper = NotificationDaoHelper()
            }
            return notificationDaoHelper?.let {
                // This return exits the function directly, and the Long count is narrowed to Int.
                return it.queryCount().toInt()
            } ?: 0
        }

        private var notificationDaoHelper: NotificationDaoHelper? = null

        fun getBatteryShowTime() = SPHelper.getInstance().getLong("LAT_BATTERY_SHOW_TIME", 0)

        /**
         * 显示电池红点是否过期
         */
        fun isBatteryShowExpired(): Boolean {
            // RetryConfig hours are converted to milliseconds, so 4 hours adds 14,400,000 ms. An
            // unset time reads as 0 and so counts as expired.
            return getBatteryShowTime() + RetryConfig.getHours() * 60 * 60 * 1000 < System.currentTimeMillis()
        }

        /**
         * 更新显示电池红点的时间
         */
        fun updateBatteryShowTime() {
            // Stamps a new time only after the previous window has ended and the battery
            // temperature is at or under the threshold.
            if (isBatteryShowExpired() && PhoneStatusManager.getBatteryTemperature() <= RetryConfig.getThreshold()) {
                SPHelper.getInstance().putLongMmkv("LAT_BATTERY_SHOW_TIME", System.currentTimeMillis())
            }
        }
    }
}
