package com.cylerix.android.keepsafe.util

import android.content.Context
import android.text.format.DateUtils
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.service.KeepLiveService
import com.pelrivik.android.base.utils.DeviceUtils
import com.blankj.utilcode.util.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper

/**
 * Builds the list of issues found by one scan. A check is left out while its ignore time falls on
 * today.
 */
class SecurityScanUtil {
    private var securityList: ArrayList<Security>? = null

    fun scan(context: Context) {
        // Each scan starts a fresh list, so results from an earlier scan are dropped.
        securityList = ArrayList()

        // An unset ignore time reads as 0L, which is never today, so the check reports until it is
        // dismissed that day.
        if (RootUtil.isRooted() &&
            !DateUtils.isToday(SPHelper.getInstance().getLong("root_ignore_time", 0L))
        ) {
            securityList?.add(Security(0, 1))
        }

        if (DeviceUtils.isAdbEnabled() &&
            !DateUtils.isToday(SPHelper.getInstance().getLong("adb_ignore_time", 0L))
        ) {
            securityList?.add(Security(1, 2))
        }

        val wifiAdmin = WifiAdmin(context)
        if (wifiAdmin.isWifiEnabled) {
            val safeWifiName = SPHelper.getInstance().getString("safe_wifi_name", "")
            // Reported when no safe network name is saved or the current SSID differs from it.
            if ((ObjectUtils.isEmpty(safeWifiName)
                        || safeWifiName != wifiAdmin.currentSsid)
                && !DateUtils.isToday(SPHelper.getInstance().getLong("wifi_safe_ignore_time", 0L))
            ) {
                securityList?.add(Security(2, 5))
            }

            val connectedNetwork = wifiAdmin.findConfiguredNetwork(wifiAdmin.currentSsid)
            // Without a saved configuration the network is not reported
            var hasConnectedNetwork = true
            // Reported only when the saved configuration's security type is 1. The
            // isSamsungJSeries check below inverts that test.
            if (connectedNetwork != null) {
                hasConnectedNetwork = WifiAdmin.securityTypeOf(connectedNetwork) != 1

                if (isSamsungJSeries()) {
                    hasConnectedNetwork = !hasConnectedNetwork
                }
            }

            if (!hasConnectedNetwork) {
                if (!DateUtils.isToday(SPHelper.getInstance()
                        .getLong("wifi_pwd_ignore_time", 0L))
                ) {
                    securityList?.add(Security(3, 0))
                }
            }

            // Battery Optimization
            checkBatteryOptimization()
        } else {
            // With Wi-Fi off this item depends only on its ignore time, not on the saved safe
            // name.
            if (!DateUtils.isToday(SPHelper.getInstance()
                    .getLong("wifi_safe_ignore_time", 0L))
            ) {
                securityList?.add(Security(2, 5))
            }

            // Battery Optimization
            checkBatteryOptimization()
        }
    }

    /**
     * Adds item 4 only when isBatteryOptimized returns true. A null result adds nothing.
     */
    private fun checkBatteryOptimization() {
        val ignore = KeepLiveService.isBatteryOptimized()
        ignore?.let {
            if (it && !DateUtils.isToday(
                    SPHelper.getInstance().getLong("battery_ignore_time", 0L)
                )
            ) {
                securityList?.add(Security(4, 0))
            }

            securityList?.size
        }
    }
}
