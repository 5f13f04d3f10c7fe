package com.cylerix.android.battery.model

/**
 * One power mode row: icon, title and description resources.
 */
data class ModeItem(val iconRes: Int, val titleRes: Int, val contentRes: Int)
