/*
 * Wraps one isOpen flag in a data class with value equality.
 */
package com.cylerix.android.keepsafe.data

data class AutoSafeCommand(
    val isOpen: Boolean
)
