package app.report

import app.storage.KeyValueStore

/**
 * Records the pictures moved to the image-clean recycle bin for the usage report: how many times,
 * how many pictures and their size in bytes (kept across runs).
 */
object DeleteStatsReporter {
    const val KEY_TIMES = "image_clean_delete_times"
    const val KEY_COUNT = "image_clean_delete_count"
    const val KEY_SIZE = "image_clean_delete_size"

    @JvmStatic
    fun reportDelete(size: Long, count: Int) {
        val store = KeyValueStore.getInstance()
        store.putInt(KEY_TIMES, store.getIntWithDefault(KEY_TIMES, 0) + 1)
        store.putInt(KEY_COUNT, store.getIntWithDefault(KEY_COUNT, 0) + count)
        store.putLong(KEY_SIZE, store.getLong(KEY_SIZE, 0L) + size)
    }
}
