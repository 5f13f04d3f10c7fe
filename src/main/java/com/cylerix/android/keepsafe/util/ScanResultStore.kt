package com.cylerix.android.keepsafe.util

import app.storage.KeyValueStore

/**
 * Outcome of the last virus scan, for the home shield and the Lucky title: 0 when no scan was
 * recorded or risks are still pending (security_count), else 1..4, one of the "scan was clean"
 * messages, picked by the day the last scan ran so that it stays the same for that day.
 */
object ScanResultStore {

    @JvmStatic
    fun scanState(): Int {
        val lastScan = KeyValueStore.getInstance().getLong("last_scan_security_time", 0L)
        if (lastScan <= 0L || KeyValueStore.getInstance().getIntMmkv("security_count", 0) > 0) {
            return 0
        }
        return 1 + ((lastScan / 86_400_000L) % 4).toInt()
    }

    @JvmStatic
    fun healthLevel(): Int = scanState()
}
