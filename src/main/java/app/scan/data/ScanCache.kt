package app.scan.data

import com.cylerix.android.keepsafe.ui.battery.BatteryScanAndListActivity
import com.cylerix.android.keepsafe.ui.cpu.CPUScanAndListActivity

/**
 * Process-wide holder whose fields all start null, so readers must handle a scan that has not run.
 */
object ScanCache {
    var scanResult: ScanResult2? = null

    //电池应用列表
    var batteryAppInfos: ArrayList<BatteryScanAndListActivity.AppInfoDataSource>? = null

    //cpu加速应用列表
    var cpuAppInfos: ArrayList<CPUScanAndListActivity.AppInfoDataSource>? = null

    // pathMap中的路径列表
    var pathNames: ArrayList<String>? = null
    // 包名对应的目录列表
    var pathMap: HashMap<String, ArrayList<String>>? = null
}
