/*
 * Holds size, package name and app name fields with fixed defaults.
 */
package com.cylerix.android.keepsafe.data

class AppCleanData {
    val size: Long = 0
    val packageName: String = ""
    val appName: String = ""
}
