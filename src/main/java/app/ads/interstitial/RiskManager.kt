package app.ads.interstitial

import com.pelrivik.android.base.utils.SPHelper

/**
 * Decides whether the rate pop may follow a finished scan: it is offered once a scan has finished
 * and only until it has been shown.
 */
object RiskManager {

    private const val KEY_RATE_POP_SHOWN = "rate_pop_shown"

    @Volatile
    private var scanFinished = false

    fun onScanFinished() {
        scanFinished = true
    }

    fun startRiskScan() {
        scanFinished = false
    }

    fun isRiskExist(): Boolean {
        return scanFinished && !SPHelper.getInstance().checkFlag(KEY_RATE_POP_SHOWN, false)
    }

    fun onRatePopShown() {
        SPHelper.getInstance().putBoolean(KEY_RATE_POP_SHOWN, true)
    }
}
