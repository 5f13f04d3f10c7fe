/*
 * Serializable per-app report entry: angle, colour, package, name and value.
 */
package com.cylerix.android.keepsafe.widget

import java.io.Serializable

class UseReportData : Serializable {
    var angle: Float = 0F
    var color: Int = 0
    var packageName = ""
    var appName = ""
    var value: Long = 0
}
