/*
 * A data class holding one Int name that defaults to zero.
 */
package com.cylerix.android.keepsafe.data

data class FullScan(
    val name: Int = 0
)
