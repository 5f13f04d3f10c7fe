/*
 * Carries a single isOpen flag as an immutable data class value.
 */
package com.cylerix.android.keepsafe.data

data class AutoJunkFileCommand(
    val isOpen: Boolean
)
