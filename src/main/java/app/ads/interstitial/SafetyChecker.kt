/*
 * Builds a fresh list of device risk entries, then records how many there are and handles
 * notification work. collectRisks clears risks and adds entries for root, ADB, Wi-Fi trust and
 * Wi-Fi encryption, skipping any risk that was dismissed today. It then calls reportResult, which
 * may add a full-battery entry to the same list, so risks must be filled before reportResult runs.
 */
package app.ads.interstitial

import android.content.Context
import android.text.format.DateUtils
import lib.keepsafe.module.main.notify.storage.NotificationHelper
import lib.keepsafe.module.main.notify.stats.ScanStatus
import app.safe.core.main.notify.policy.StatisticsHelper
import app.storage.AppUtils2
import com.cylerix.android.keepsafe.util.RootUtil
import app.storage.KeyValueStore
import app.storage.StringUtils
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.service.KeepLiveService
import com.pelrivik.android.base.utils.PermissionsHelper

class SafetyChecker {

	/**
	 * Replaced with a new empty list on each collectRisks call, so entries never carry over
	 * between scans.
	 */
	var risks: ArrayList<Security>? = null

	fun collectRisks(context: Context) {
		risks = arrayListOf()
		if (RootUtil.isRooted()) {
			//最后一次忽略时间
			val lastRootIgnoreTime =
				KeyValueStore.getInstance().getLong("root_ignore_time", 0L)
			// A risk is suppressed only on the calendar day of its stored dismissal time; the 0L
			// default is never today, so a never-dismissed risk is added.
			if (!DateUtils.isToday(lastRootIgnoreTime)) {
				risks?.add(Security(0, 1))
			}
		}
		if (AppUtils2.isAdbEnabled()) {
			//最后一次忽略时间
			val lastAdbIgnoreTime =
				KeyValueStore.getInstance().getLong("adb_ignore_time", 0L)
			if (!DateUtils.isToday(lastAdbIgnoreTime)) {
				risks?.add(Security(1, 2))
			}
		}
		val wifiHelper = WifiHelper(context)
		if (wifiHelper.isWifiConnected) {
			val safeNetName = KeyValueStore.getInstance().getString("safe_wifi_name", "")
			// A matching saved SSID skips only this entry, not the encryption check below.
			if ((StringUtils.isEmpty(safeNetName)
						|| safeNetName != wifiHelper.currentSsid)
				&& !DateUtils.isToday(
					KeyValueStore.getInstance().getLong("wifi_safe_ignore_time", 0L)
				)
			) {
				risks?.add(Security(2, 5))
			}
			// Without a stored configuration the network counts as protected
			var safe = true
			val config = wifiHelper.getConfiguration(wifiHelper.currentSsid)
			if (config != null) {
				// An encryption type of 1 makes the network count as unsafe; any other value
				// counts as safe.
				safe = WifiHelper.WifiEncryptionResolver.getEncryptionType(config) != 1
				if (isSamsungJSeries()) {
					safe = !safe
				}
			}
			if (!safe && !DateUtils.isToday(
					KeyValueStore.getInstance().getLong(
						"wifi_pwd_ignore_time", 0L
					)
				)
			) {
				risks?.add(Security(3, 0))
			}
			reportResult(context)
		} else {
			if (!DateUtils.isToday(
					KeyValueStore.getInstance().getLong(
						"wifi_safe_ignore_time", 0L
					)
				)
			) {
				risks?.add(Security(2, 5))
			}
			reportResult(context)
		}
	}

	fun reportResult(context: Context) {
		val isFull = KeepLiveService.batteryFull
		// While batteryFull is null, nothing below runs: no count is stored and no notification
		// work happens.
		if (isFull != null) {
			if (isFull && !DateUtils.isToday(
					KeyValueStore.getInstance().getLong("battery_ignore_time", 0L)
				)
			) {
				risks?.add(Security(4, 0))
			}
			// Includes the battery entry just added; 0 when risks was never initialised.
			val size = risks?.size ?: 0
			KeyValueStore.getInstance().putIntMmkv("AUTO_SCAN_RESULT_SIZE", size)
			if (!PermissionsHelper.hasNotificationPermission(context)) {
				//未开启通知权限
				StatisticsHelper.recordEvent(context, "notice_no_permission")
				StatisticsHelper.logPermissionDenied()
			} else {
				NotificationHelper.getInstance()
					.scheduleCheck(context, 15)
				if (ScanStatus.isScanning()) {
					StatisticsHelper.logSuccess("AutoSafety")
				} else {
					StatisticsHelper.logFailure("AutoSafety")
				}
			}
		}
	}
}
