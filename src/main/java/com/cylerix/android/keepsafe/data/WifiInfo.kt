/*
 * Mutable network record: ssid, capabilities string, Int level and Int type.
 */
package com.cylerix.android.keepsafe.data

import com.pelrivik.android.base.BaseLocalModel

data class WifiInfo(
    var ssid: String,
    var capabilities: String,
    var level: Int,
    var type: Int
) : BaseLocalModel()
