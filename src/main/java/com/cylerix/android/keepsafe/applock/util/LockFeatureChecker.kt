package com.cylerix.android.keepsafe.applock.util

/**
 * Whether the app-lock feature is part of the app. It is; who may use it is decided by the VIP
 * checks (AdFreeHelper, VipManager).
 */
object LockFeatureChecker {

    fun isAvailable(): Boolean = true

    fun isEnabled(): Boolean = isAvailable()
}
