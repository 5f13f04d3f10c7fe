/*
 * Per-app scan record holding the package name, app name, files found in the app's data directory
 * and a local icon path.
 */
package app.scan.data

import java.io.File

class ScanItem {
    var packageName: String? = null
    var appName: String? = null
    //应用数据目录下的文件列表
    val dataFiles = ArrayList<File>()
    //应用的图标路径(本地)
    var iconPath: String? = null
}
