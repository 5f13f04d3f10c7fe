package com.cylerix.android.keepsafe.ui.home

/**
 * The Features-tab entry a click was waiting on, replayed once the permission it needed is granted.
 */
enum class TargetViewId {
    NULL, FULL_SCAN, NOTIFICATION_MANAGE, WIFI
}
