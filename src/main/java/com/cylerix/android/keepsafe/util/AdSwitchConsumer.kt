/*
 * Handles the ad switch response from an RxJava stream. A successful result with data is logged,
 * cached in SPHelper under config_ad_switch and passed to AdManager. Any other result gives
 * AdManager whatever was last cached under that key.
 */
package com.cylerix.android.keepsafe.util

import com.cylerix.android.keepsafe.data.net.model.AdSwtichModel
import com.syvitia.common.MLog
import com.pelrivik.android.base.utils.SPHelper
import io.reactivex.functions.Consumer

object AdSwitchConsumer : Consumer<AdSwtichModel> {
    override fun accept(adSwtichModel: AdSwtichModel?) {
        if (adSwtichModel != null && adSwtichModel.success) {
            adSwtichModel.data?.run {
                val info = "AdSwitch >>> SwitchINotificationClean $open SwitchNNotificationResult $open"
                MLog.debug("AdSwitch", info)
                SPHelper.getInstance().putObject("config_ad_switch", adSwtichModel.data)
                AdManager.setAdSwitch(this)
                // Returning here skips the fallback below, so the fresh value is not replaced by
                // the cached one.
                return
            }
        }
        // Fall back to the last cached switch config
        AdManager.setAdSwitch(SPHelper.getInstance().getObject("config_ad_switch", AdSwtichModel.AdSwtich::class.java))
    }
}
