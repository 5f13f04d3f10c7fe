package app.base.util

import android.util.Log

/** Logs a failed background request (config, i18n text) that the caller otherwise swallows. */
object ErrorLogger {
    @JvmStatic
    fun log(message: String) {
        Log.e("ErrorLogger", message)
    }
}
