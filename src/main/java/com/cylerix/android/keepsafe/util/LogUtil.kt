/*
 * Forwards to Log.i. log is an alias, so both write at info level.
 */
package com.cylerix.android.keepsafe.util

import android.util.Log

class LogUtil {
    companion object {
        /**
         * 输出Info信息
         */
        fun logInfo(tag: String, msg: String) {
            Log.i(tag, msg)
        }

        fun log(tag: String, msg: String) = logInfo(tag, msg)
    }
}
