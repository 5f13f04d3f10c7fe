/*
 * Measures network traffic for today or for the current month, either per app uid or for the whole
 * device. From Android M the figures come from NetworkStatsManager summaries spanning from
 * getTodayStartMillis or getMonthStartMillis up to now. Older versions fall back to
 * TrafficInfoUtil counters. scanFlowApps walks the installed packages, skips system apps, calls
 * queryUidFlowBytes for each uid, and hands the list and summed bytes to the callback once, on the
 * calling thread.
 */
package com.cylerix.android.keepsafe.util

import android.annotation.SuppressLint
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.os.Build
import android.os.RemoteException
import com.cylerix.android.keepsafe.data.FlowAppInfo
import com.pelrivik.android.base.BaseApp
import java.util.Calendar

@SuppressLint("MissingPermission")
fun queryUidFlowBytes(
    context: Context,
    networkType: Int?,
    uid: Int,
    monthly: Boolean?
): Long {
    var totalBytes = 0L
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val networkStatsManager =
            context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager
        var bucket: NetworkStats.Bucket = NetworkStats.Bucket()
        var rxBytes = 0L
        var txBytes = 0L
        try {
            // A null networkType becomes 0, and a null or false monthly means today. The summary
            // can hold several buckets for one uid, so all matching buckets are added up.
            val networkStats = networkStatsManager.querySummary(
                networkType ?: 0,
                null,
                if (monthly == true) getMonthStartMillis() else getTodayStartMillis(),
                System.currentTimeMillis()
            )
            // The same Bucket object is refilled on each step.
            do {
                networkStats.getNextBucket(bucket)
                if (uid == bucket.uid && bucket.isCalculate()) {
                    rxBytes += bucket.rxBytes
                    txBytes += bucket.txBytes
                    totalBytes = rxBytes + txBytes
                }
            } while (networkStats.hasNextBucket())
            networkStats.close()
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    } else {
        totalBytes = TrafficInfoUtil.getUidTotalBytes(uid)
    }
    return totalBytes
}

/**
 * Before Android P buckets carry no default-network status, so every bucket counts. From P on,
 * only buckets marked as on the default network count.
 */
fun NetworkStats.Bucket.isCalculate(): Boolean {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        true
    } else defaultNetworkStatus == NetworkStats.Bucket.DEFAULT_NETWORK_YES
}

fun getTotalFlowBytes(
    context: Context,
    networkType: Int,
    monthly: Boolean
): Long {
    var totalBytes = 0L
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // No stats service, or stats refused (no usage access): -1, which the pages take as no traffic
        val networkStats = try {
            (context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager).querySummaryForDevice(
                networkType,
                null,
                if (monthly) getMonthStartMillis() else getTodayStartMillis(),
                System.currentTimeMillis()
            )
        } catch (e: Exception) {
            return -1L
        }
        totalBytes = networkStats.rxBytes + networkStats.txBytes
    } else {
        // Before M the total comes from TrafficInfoUtil.getMobileTotalBytes, whatever networkType
        // and monthly are.
        totalBytes = TrafficInfoUtil.getMobileTotalBytes()
    }
    return totalBytes
}

fun scanFlowApps(
    context: Context?,
    totalOnly: Boolean,
    networkType: Int?,
    monthly: Boolean?,
    callback: ScanFlowMonitoringCallback?
) {
    // A null context falls back to the application context from BaseApp.
    val ctx = context ?: BaseApp.getInstance().getContext()
    val list = ArrayList<FlowAppInfo>()
    var totalBytes = 0L
    val pm = ctx.packageManager
    getInstalledPackageInfos(ctx)?.forEach {
        val appName = it.applicationInfo.loadLabel(pm).toString()
        if (!PackageUtils.isSystemApp(it.applicationInfo)) {
            val appIcon = it.applicationInfo.loadIcon(pm)
            val bytes = queryUidFlowBytes(ctx, networkType, it.applicationInfo.uid, monthly)
            // Apps with no traffic are left out of both the list and the total.
            if (bytes > 0) {
                totalBytes += bytes
                if (!totalOnly) {
                    list.add(
                        FlowAppInfo(
                            appName,
                            appIcon,
                            bytes,
                            it.packageName,
                            "type_flow_app_day",
                            1
                        )
                    )
                }
            }
        }
    }
    // With totalOnly the list is passed as null and only the sum carries data. The callback fires
    // even when no app had any traffic.
    callback?.onScanResult(
        if (totalOnly) {
            null
        } else {
            list
        }, totalBytes
    )
}

fun getTodayStartMillis(): Long {
    val calendar = Calendar.getInstance()
    // Sets the hour, minute and second of the current date to zero, in the default time zone.
    calendar.set(
        calendar[Calendar.YEAR],
        calendar[Calendar.MONTH],
        calendar[Calendar.DAY_OF_MONTH],
        0,
        0,
        0
    )
    return calendar.timeInMillis
}

fun getMonthStartMillis(): Long {
    val calendar = Calendar.getInstance()
    calendar.set(
        calendar[Calendar.YEAR],
        calendar[Calendar.MONTH],
        calendar[Calendar.DAY_OF_MONTH],
        0,
        0,
        0
    )
    // getActualMinimum(DATE) is 1 for the Gregorian calendar, so on 17 March this gives 1 March at
    // 00:00:00.
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DATE))
    return calendar.timeInMillis
}
