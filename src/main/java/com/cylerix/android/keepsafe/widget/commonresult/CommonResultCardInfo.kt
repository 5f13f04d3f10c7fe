package com.cylerix.android.keepsafe.widget.commonresult

/** The features a result page can recommend on its cards. */
enum class CommonResultCardInfo {
    ACCELERATE, CPU, TRASH_CLEAN, SECURITY, BATTERY
}
