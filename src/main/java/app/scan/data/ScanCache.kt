/*
 * Holds scan results, battery and CPU app lists, and path data in process-wide mutable fields on a
 * singleton, so one part of the app can store them and another can read them later. @JvmField
 * exposes each field directly to Java. The setters and getters give the same access under method
 * names. Every value starts null, and nothing here clears it.
 */
package app.scan.data

import com.cylerix.android.keepsafe.ui.battery.BatteryScanAndListActivity
import com.cylerix.android.keepsafe.ui.cpu.CPUScanAndListActivity

object ScanCache {
    @JvmField
    var scanResult: ScanResult? = null

    //电池应用列表
    @JvmField
    var batteryAppInfos: ArrayList<BatteryScanAndListActivity.AppInfoDataSource>? = null

    //cpu加速应用列表
    @JvmField
    var cpuAppInfos: ArrayList<CPUScanAndListActivity.AppInfoDataSource>? = null

    // pathMap中的路径列表
    @JvmField
    var pathNames: ArrayList<String>? = null
    // 包名对应的目录列表
    @JvmField
    var pathMap: HashMap<String, ArrayList<String>>? = null

    /** The object itself, for callers that reach it as ScanCache.instance. */
    val instance: ScanCache get() = this

    /**
     * The setters store the reference they are given without copying it, so later changes the
     * caller makes to that list or map are visible through the cache.
     */
    fun setScanResult(value: ScanResult?) { scanResult = value }
    fun setBatteryAppInfos(value: ArrayList<BatteryScanAndListActivity.AppInfoDataSource>?) { batteryAppInfos = value }
    fun setCpuAppInfos(value: ArrayList<CPUScanAndListActivity.AppInfoDataSource>?) { cpuAppInfos = value }
    fun getPathNames() = pathNames
    fun setPathNames(value: ArrayList<String>?) { pathNames = value }
    fun getPathMap() = pathMap
    fun setPathMap(value: HashMap<String, ArrayList<String>>?) { pathMap = value }
}
