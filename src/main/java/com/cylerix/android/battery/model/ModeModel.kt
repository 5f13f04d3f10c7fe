package com.cylerix.android.battery.model

import java.io.Serializable

/**
 * Settings of a power mode: the saved custom mode ("battery_mode_mine") or the device's current
 * ones. light is 0..255, sleep in milliseconds.
 */
class ModeModel : Serializable {
    var lightType: Int? = null
    var light: Int? = null
    var sleep: Int? = null
    var isAutoSyn: Boolean? = null
    var isVoice: Boolean? = null
    var isVibrate: Boolean? = null
    var isTouchVoice: Boolean? = null
    var isTouchVibrate: Boolean? = null
    var isWifi: Boolean? = null
    var isBluetooth: Boolean? = null
}
