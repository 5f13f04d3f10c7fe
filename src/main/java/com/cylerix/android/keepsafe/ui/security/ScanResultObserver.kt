/*
 * Passes each scan result to the callback as a virus name, with an empty string standing for a
 * null result, and releases the engine of utils once the stream completes.
 */
package com.cylerix.android.keepsafe.ui.security

import com.cylerix.android.keepsafe.data.model.AppInfo
import com.pelrivik.android.base.utils.L
import rx.Observer

class ScanResultObserver(val callback: SecurityScanAppView.ScanCallback, val utils: ScanEngineUtils) : Observer<AppInfo> {

    override fun onNext(data: AppInfo?) {
        if (data == null) {
            callback.onVirusFound("")
        }
        data?.apply {
            callback.onVirusFound(virusName)
        }
    }

    override fun onError(e: Throwable) {
        L.d("=======onError")
        e.printStackTrace()
    }

    override fun onCompleted() {
        utils.scanEngine.release()
    }
}
