package com.cylerix.android.keepsafe.util

/**
 * Kind of resident-notification card: each one has its own title, text and icon in the remote
 * views.
 */
enum class RemoteType {
    SPEED_UP, CPU, BATTERY, SAFE, TRASH
}
