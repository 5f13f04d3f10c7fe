/*
 * Links a Wi-Fi speed view that shows total, ping, upload and download values to a presenter that
 * starts the test.
 */
package com.cylerix.android.keepsafe.ui.wifi

import com.pelrivik.android.base.IBaseView

class WifiSpeedContract {
    interface Presenter {
        fun start()
        fun getSpeed(): Long
    }

    interface View : IBaseView<Presenter> {
        fun showSpeedTotal(total: Long)
        fun showPing(ping: Long)
        fun showUploadSpeed(speed: Long)
        fun showDownloadSpeed(speed: Long)
    }

}
