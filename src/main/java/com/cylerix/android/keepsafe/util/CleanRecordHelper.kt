package com.cylerix.android.keepsafe.util

import app.storage.KeyValueStore

/**
 * Counts the finished tasks of each result type (kept across runs) and the time of the last one.
 */
object CleanRecordHelper {
    @JvmStatic
    fun record(type: Int) {
        val store = KeyValueStore.getInstance()
        store.putInt("clean_record_count_$type", store.getIntWithDefault("clean_record_count_$type", 0) + 1)
        store.putLong("clean_record_time_$type", System.currentTimeMillis())
    }
}
