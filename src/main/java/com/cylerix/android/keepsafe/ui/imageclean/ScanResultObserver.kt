/*
 * Receives the single String from the scan zip; it ignores values and completion and only prints
 * errors.
 */
package com.cylerix.android.keepsafe.ui.imageclean

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ScanResultObserver: Observer<String> {
    final override fun onError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    final override fun onComplete() {}
    final override fun onNext(t: String) {}
    final override fun onSubscribe(d: Disposable) {}
}
