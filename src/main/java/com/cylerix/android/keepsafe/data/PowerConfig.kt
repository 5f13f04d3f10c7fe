package com.cylerix.android.keepsafe.data

/**
 * Both fields take part in equality. No order between value and min is enforced here.
 */
data class PowerConfig(
    val value: Int,
    val min: Int
)
