/*
 * Logs ad switch stream errors under the AdSwitch tag, without touching AdManager.
 */
package com.cylerix.android.keepsafe.util

import com.syvitia.common.MLog
import io.reactivex.functions.Consumer

object AdSwitchErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        MLog.debug("AdSwitch", "AdSwitch error >>> $e")
    }
}
