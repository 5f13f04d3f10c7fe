/*
 * Rebuilds the list of security items the user chose to ignore, each as a Security entry. An item
 * is listed only when its ignore timestamp in SPHelper is non-zero. For root, ADB and background
 * checks, the device condition must also still apply. resetIgnoreTime writes 0 under the given
 * key, so an item stored under that key drops out of the next scan. countIgnored returns the size
 * of a freshly built list.
 */
package com.cylerix.android.keepsafe.data

import android.content.Context
import android.provider.Settings
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.util.CheckOutAppsUtils
import com.cylerix.android.keepsafe.util.RootUtil
import app.ads.interstitial.isUsageStatsPermissionGranted
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.SPHelper

class SafeCheckIgnoreData {
    companion object {
        fun countIgnored(context: Context): Int {
            return getIgnoredItems(context).size
        }

        fun resetIgnoreTime(type: String) {
            SPHelper.getInstance().putLongMmkv(type, 0)
        }

        // 获取所有忽略的安全项
        fun getIgnoredItems(context: Context, maxCount: Int = 0): List<Security> {
            // Items are appended in a fixed order, time first and untrusted accessibility services
            // last, so callers always see them in that order.
            val itemList = ArrayList<Security>()
            // 1、有时间问题
            if (SPHelper.getInstance().getLong("time_ignore_time", 0L) != 0L) {
                itemList.add(Security(-1, 1))
            }
            // 2、有病毒库问题
            if (SPHelper.getInstance().getLong("VIRUS_ignore_time", 0L) != 0L) {
                itemList.add(Security(10001, 0, 5, Constants.VIRUS_UPDATE_ITEMS))
            }
            // 3、有root问题
            if (RootUtil.isRooted()) {
                // root 忽略时间
                if (SPHelper.getInstance().getLong("root_ignore_time", 0L) != 0L) {
                    itemList.add(Security(0, 2))
                }
            }
            // 4、ADB Debugging
            if (DeviceUtils.isAdbEnabled()) {
                // adb 忽略时间
                if (SPHelper.getInstance().getLong("adb_ignore_time", 0L) != 0L) {
                    itemList.add(Security(1, 3))
                }
            }
            // 5、检测后台进程
            if ((DeviceUtils.supportsBackgroundCheck() || DeviceUtils.supportsLegacyBackgroundCheck()) && !isUsageStatsPermissionGranted(context)) {
                // 检测后台进程的忽略时间
                if (SPHelper.getInstance().getLong("BACKGROUND_ignore_time", 0L) != 0L) {
                    itemList.add(Security(10003, 4))
                }
            }
            // 6、检测非法安装App
            if (SPHelper.getInstance().getLong("APP_IGNORE_TIME", 0L) != 0L) {
                // Only apps whose recorded installer differs from the Play Store package count. If
                // none remain, no entry is added even though the ignore time is set.
                val badAppList = AppInstallReceiver.getAllApps().filter { it.from != "com.android.vending" }
                if (badAppList.isNotEmpty()) {
                    itemList.add(Security(10, 0, 5, badAppList))
                }
            }
            // 7、检测不安全权限的App
            if (SPHelper.getInstance().getLong("ACCESS_IGNORE_TIME", 0L) != 0L) {
                // The setting holds colon-separated package/service component names, and each is
                // cut to its package. For example, "a.b/a.b.Svc:c.d/.X" gives ["a.b", "c.d"]. A
                // null result is handled by the isNullOrEmpty check.
                val appList = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
                )
                if (!appList.isNullOrEmpty()) {
                    val allApps = appList.split(":").map {
                        return@map it.split("/").first()
                    }
                    // split always returns at least one element, so this check passes whenever
                    // appList is non-empty.
                    if (allApps.isNotEmpty()) {
                        val unsafeApp = ArrayList<AppInfo>()
                        allApps.forEach {
                            val packageName = it
                            val isSafe: Boolean = CheckOutAppsUtils.isTrustedPackage(packageName)
                            if (!isSafe) {
                                // Stores the app entry (package and display name) of each untrusted
                                // service.
                                unsafeApp.add(AppInfo(packageName, AppInstallReceiver.getAppName(packageName)))
                            }
                        }
                        if (unsafeApp.size > 0) {
                            itemList.add(Security(9, 0, 4, unsafeApp))
                        }

                    }
                }
            }
            return itemList
        }
    }
}
