/*
 * Counts the apps that were brought to the foreground in the last eight hours, are listed by
 * AppInstallReceiver and are not trusted according to CheckOutAppsUtils. The app list is wrapped
 * into AppInfoDataSource objects, indexed by package name, then matched against
 * getRecentlyUsedAppsForClean.
 */
package com.cylerix.android.keepsafe.util

import androidx.annotation.WorkerThread

import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.ui.battery.BatteryScanAndListActivity.AppInfoDataSource
import com.pelrivik.android.base.BaseApp

import java.util.ArrayList
import java.util.HashMap

class BatteryScanUtils {
    private fun buildDataSourceList(): List<AppInfoDataSource> {
        val retList: MutableList<AppInfoDataSource> =
            ArrayList()
        val appInfos: List<AppInfo> =
            AppInstallReceiver.getAllApps()
        for (appInfo in appInfos) {
            val dataSource =
                AppInfoDataSource()
            dataSource.packageName = appInfo.packageName
            dataSource.appName = appInfo.appName

            retList.add(dataSource)
        }
        return retList
    }
    @WorkerThread
    fun countBatteryScanApps(): Int {
        val dataSource: List<AppInfoDataSource> =
            buildDataSourceList()
        // The map gives constant-time lookups; entries without a package name are skipped.
        val map = HashMap<String, AppInfoDataSource>()
        for (source in dataSource) {
            source.packageName?.let { map[it] = source }
        }
        var batteryAppCount = 0
        val usedPackages =
            getRecentlyUsedAppsForClean(BaseApp.getInstance().context)
        for (pkg in usedPackages) {
            if (!map.containsKey(pkg)) {
                continue
            }
            if (CheckOutAppsUtils.isTrustedPackage(pkg)) {
                continue
            }
            batteryAppCount++
        }
        return batteryAppCount
    }
}
