/*
 * Collects one scan's findings in mutable lists and maps grouped by kind. Every collection starts
 * empty rather than null.
 */
package app.scan.data

import java.io.File

class ScanResult {
    // 垃圾文件
    var junkFiles = ArrayList<File>()
    // APK文件
    var apkFiles = ArrayList<File>()
    // 包名对应的Data目录路径
    var dirPaths = HashMap<String, ArrayList<String>>()
    // 卸载残留文件
    var residualFiles = ArrayList<File>()
    // 卸载残留--包名对应的文件名列表
    var dirFileNames = HashMap<String, ArrayList<String>>()
    // 强行停止(缓存目录)
    var cacheDirs = ArrayList<File>()
    // 应用列表
    var appInfos = ArrayList<ScanItem>()

    /**
     * True only when all seven collections have size 0. A map entry whose list is empty still
     * counts, so dirPaths holding one package with no paths makes this false.
     */
    val isEmpty: Boolean
        get() = junkFiles.size == 0 && apkFiles.size == 0
                && dirPaths.size == 0 && residualFiles.size == 0
                && dirFileNames.size == 0 && cacheDirs.size == 0
                && appInfos.size == 0
}
