/*
 * Shared mutable slots, one per kind of result: image-clean data, an album path map, battery and
 * CPU app lists and recent names. Each starts null and stays set until a caller replaces it.
 */
package com.cylerix.android.keepsafe.data.intentmodel

import com.cylerix.android.keepsafe.ui.battery.BatteryScanAndListActivity
import com.cylerix.android.keepsafe.ui.cpu.CPUScanAndListActivity

import java.util.ArrayList
import java.util.HashMap

/**
 * Description：同进程下的各个组件传送数据模型
 */
object IntentModel {
    var imageCleanData: ImageCleanFileData? = null
    var albumMap : HashMap<String,ArrayList<String>>? = null
    var batteryApps: ArrayList<BatteryScanAndListActivity.AppInfoDataSource>? = null
    var cpuApps: ArrayList<CPUScanAndListActivity.AppInfoDataSource>? = null
    var recentNames : ArrayList<String>? = null
}
