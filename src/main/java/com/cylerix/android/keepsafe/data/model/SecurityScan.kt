package com.cylerix.android.keepsafe.data.model

/** A package the engine found clean, keyed by its APK's modification time. */
data class SecurityScan(val packageName: String, val appName: String, val lastModified: String)
