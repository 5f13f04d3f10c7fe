package app.push

import app.base.AppContextHolder
import app.storage.KeyValueStore
import com.pelrivik.android.base.utils.DeviceUtils

/** Screen state checked before a push, and the time of the last one shown. */
object PushSessionHelper {

    fun isScreenLocked(): Boolean {
        val context = AppContextHolder.getInstance().getContext() ?: return false
        return DeviceUtils.isScreenLocked(context)
    }

    fun onShown() {
        KeyValueStore.getInstance().putLong("last_push_show_time", System.currentTimeMillis())
    }
}
