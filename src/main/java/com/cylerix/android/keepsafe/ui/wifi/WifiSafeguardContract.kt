/*
 * Links the Wi-Fi safeguard view, which shows connection, safeguard state, traffic and duration,
 * to a presenter offering start, stop, pause, refresh, release and remaining-time calls.
 */
package com.cylerix.android.keepsafe.ui.wifi

import com.pelrivik.android.base.IBaseView

class WifiSafeguardContract {
    interface View : IBaseView<Presenter> {
        fun showConnected(wifiOk: Boolean)
        fun showSafeguardState(connect: Boolean)
        fun showTraffic(l: Long)
        fun showDuration(l: Long)
    }
    interface Presenter {
        fun start()
        fun stop()
        fun pause()
        fun refresh()
        fun release()
        fun getRemainingTime(): Long
    }
}
