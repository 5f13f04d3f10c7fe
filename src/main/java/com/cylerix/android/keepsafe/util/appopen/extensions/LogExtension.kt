package com.cylerix.android.keepsafe.util.appopen.extensions

import android.util.Log

/**
 * Log by d
 */
fun String.logD(): Int {
    // Every message uses the shared TAG; returns Log's byte count.
    return Log.d(TAG, this)
}

/**
 * Log by e
 */
fun String.logE(): Int {
    return Log.e(TAG, this)
}

//Log tag
private const val TAG = "AppOpenManager"
