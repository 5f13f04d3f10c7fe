/*
 * Delivers a scan result as a nullable FlowAppInfo list plus a total size.
 */
package com.cylerix.android.keepsafe.util

import com.cylerix.android.keepsafe.data.FlowAppInfo

fun interface ScanFlowMonitoringCallback {
    fun onScanResult(packageInfos: ArrayList<FlowAppInfo>?, allSize: Long)
}
