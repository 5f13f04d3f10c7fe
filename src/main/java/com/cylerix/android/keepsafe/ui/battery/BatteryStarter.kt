/*
 * Scans recently used apps on an IO thread, matches them against the installed list, and on the
 * main thread decides which ones to pass to BatteryOptimizingActivity. scanApps emits a fresh
 * list, start stores it in scanResults, filterAndSort marks each package in selectedMap and orders
 * selected entries first, and the selected ones go to IntentModel.batteryApps before the activity
 * launches. All state lives in the companion object and is shared across calls, and start ignores
 * calls arriving within 800 ms of the last accepted one.
 */
package com.cylerix.android.keepsafe.ui.battery

import android.app.Activity
import android.content.Intent
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.data.AccelerateManager
import com.cylerix.android.keepsafe.data.intentmodel.IntentModel
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.util.CheckOutAppsUtils
import com.cylerix.android.keepsafe.util.getRecentlyUsedApps
import com.cylerix.android.keepsafe.util.getRecentlyUsedAppsForClean
import app.ads.interstitial.isUsageStatsPermissionGranted
import com.cylerix.android.keepsafe.util.isSystemApp
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BatteryStarter {
    companion object {
        private val scanResults = ArrayList<BatteryScanAndListActivity.AppInfoDataSource>()
        private val allApps = ArrayList<BatteryScanAndListActivity.AppInfoDataSource>()
        /**
         * Maps package name to whether it goes to the optimizing screen; keys are never removed,
         * so entries from earlier scans stay and are re-evaluated by filterAndSort.
         */
        private val selectedMap = HashMap<String, Boolean>()
        private var lastStartTime = 0L
        private var isPermissionOk = false
        private var toBest = false

        /**
         * Keeps recently used packages that are installed and not trusted, in recently used order;
         * for example recent [a, b, c] with b not installed and c trusted yields [a].
         */
        private fun scanApps(context: Activity): Observable<ArrayList<BatteryScanAndListActivity.AppInfoDataSource>> {
            return Observable.create(ObservableOnSubscribe { emitter ->
                val listInstalApps = buildAppList()
                val map = HashMap<String, BatteryScanAndListActivity.AppInfoDataSource>()
                for (appInfoSample in listInstalApps) {
                    if (appInfoSample.packageName != null) {
                        map[appInfoSample.packageName!!] = appInfoSample
                    }
                }
                val recentlyUsedApps: List<String>
                // Usage-stats permission decides which recent-apps source is read, and the outcome
                // is recorded in isPermissionOk.
                if (isUsageStatsPermissionGranted(context)) {
                    isPermissionOk = true
                    recentlyUsedApps = getRecentlyUsedApps(context)
                } else {
                    isPermissionOk = false
                    recentlyUsedApps = getRecentlyUsedAppsForClean(context)
                }
                val apps = ArrayList<BatteryScanAndListActivity.AppInfoDataSource>()
                for (appCode in recentlyUsedApps) {
                    val appInfoSample = map[appCode]
                    if (appInfoSample != null
                        && !CheckOutAppsUtils.isTrustedPackage(appCode)
                    ) {
                        apps.add(appInfoSample)
                    }
                }
                // Emits a list built for this scan alone, so runs do not share it.
                emitter.onNext(apps)
                emitter.onComplete()
            }).subscribeOn(Schedulers.io())
        }

        fun start(context: Activity, permissionOK: Boolean) {
            // Debounce: after an accepted call at 1000 ms, a call at 1500 returns at once and one
            // at 1900 is accepted, since 900 is not below 800.
            if (System.currentTimeMillis() - lastStartTime < 800L) return
            this.lastStartTime = System.currentTimeMillis()
            scanResults.clear()
            allApps.clear()
            scanApps(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Read before markBatteryTime below, so it reflects the state before this run.
                    this.toBest = !AccelerateManager.isBatteryExpired()
                    scanResults.addAll(it)
                    filterAndSort(context)
                    val batteryApps = ArrayList<BatteryScanAndListActivity.AppInfoDataSource>()
                    for (appInfo in scanResults) {
                        // Compared with true because a lookup of an absent key gives null, which
                        // counts as not selected.
                        if (selectedMap[appInfo.packageName] == true) {
                            batteryApps.add(appInfo)
                        }
                    }
                    IntentModel.batteryApps = batteryApps
                    context.startActivity(
                        Intent(context, BatteryOptimizingActivity::class.java)
                            .putExtra("is_to_best", toBest)
                            .putExtra("permissionOK", permissionOK)
                    )
                    AccelerateManager.markBatteryTime()
                }
        }

        private fun buildAppList(): List<BatteryScanAndListActivity.AppInfoDataSource> {
            val listInstalApps = ArrayList<BatteryScanAndListActivity.AppInfoDataSource>()
            for (appInfo in AppInstallReceiver.getAllApps()) {
                val appInfoSample = BatteryScanAndListActivity.AppInfoDataSource()
                appInfoSample.packageName = appInfo.packageName
                appInfoSample.appName = appInfo.appName
                listInstalApps.add(appInfoSample)
            }
            return listInstalApps
        }

        private fun filterAndSort(context: Activity) {
            for (appInfo in scanResults) {
                if (appInfo.packageName.isNullOrEmpty()) continue
                selectedMap[appInfo.packageName!!] = true
            }
            // Also sets keys for the empty package names skipped above, so every scanResults entry
            // has a key and the comparator's !! never meets a missing one; names are non-null here
            // because scanApps keeps only map hits.
            for (appInfo in scanResults) {
                selectedMap[appInfo.packageName!!] = true
            }

            val list = Constants.HOT_SOCIAL.toList()
            // Replacing the value of an existing key is not a structural change, so writing during
            // this iteration does not break the iterator.
            for (it in selectedMap) {
                if (list.contains(it.key) || isSystemApp(context, it.key)) {
                    selectedMap[it.key] = false
                }
            }
            // Selected entries go first; sortWith is stable, so each group keeps its earlier
            // order, e.g. [x false, y true, z false] becomes [y, x, z].
            scanResults.sortWith(Comparator { o1, o2 ->
                val select1 = selectedMap[o1.packageName]!!
                val select2 = selectedMap[o2.packageName]!!
                if (select1 == select2) return@Comparator 0 else if (select1 && !select2) return@Comparator -1 else return@Comparator 1
            })
        }
    }
}
