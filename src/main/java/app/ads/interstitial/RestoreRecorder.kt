package app.ads.interstitial

import app.storage.KeyValueStore

/**
 * Counts the pictures brought back from the image-clean recycle bin (kept across runs).
 */
object RestoreRecorder {
    const val KEY_RESTORED_COUNT = "image_clean_restored_count"

    @JvmStatic
    fun record(count: Int) {
        val store = KeyValueStore.getInstance()
        store.putInt(KEY_RESTORED_COUNT, store.getIntWithDefault(KEY_RESTORED_COUNT, 0) + count)
    }
}
