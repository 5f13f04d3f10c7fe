/*
 * Debounces repeated actions with four independent timestamp windows. A call returns true when it
 * comes 1 to 499 ms after the last recorded time, or 1 to 999,999 ms for the long variant.
 * Otherwise it records the current time and returns false, so a true result never moves the
 * window. getConfig uses the long variant as its cache timer.
 */
package com.cylerix.android.keepsafe.util

private var lastPrimaryClickTime: Long = 0
private var lastSecondaryClickTime: Long = 0
private var lastTertiaryClickTime: Long = 0
private var lastLongClickTime: Long = 0

fun isPrimaryQuickClick(): Boolean {
    val currentTime = System.currentTimeMillis()
    val timeInterval = currentTime - lastPrimaryClickTime
    return when {
        // Calls at 1000, 1300 and 1600 ms give false (recording 1000), then true (300 ms later),
        // then false (600 ms later, recording 1600). A gap of 0, or a clock set back, also counts
        // as not quick.
        timeInterval in 1..499 -> true
        else -> {
            lastPrimaryClickTime = currentTime
            false
        }
    }
}

fun isLongQuickClick(): Boolean {
    val currentTime = System.currentTimeMillis()
    val timeInterval = currentTime - lastLongClickTime
    return when {
        timeInterval in 1..999999 -> true
        else -> {
            lastLongClickTime = currentTime
            false
        }
    }
}

fun isSecondaryQuickClick(): Boolean {
    val currentTime = System.currentTimeMillis()
    val timeInterval = currentTime - lastSecondaryClickTime
    return when {
        timeInterval in 1..499 -> true
        else -> {
            lastSecondaryClickTime = currentTime
            false
        }
    }
}

fun isTertiaryQuickClick(): Boolean {
    val currentTime = System.currentTimeMillis()
    val timeInterval = currentTime - lastTertiaryClickTime
    return when {
        timeInterval in 1..499 -> true
        else -> {
            lastTertiaryClickTime = currentTime
            false
        }
    }
}
