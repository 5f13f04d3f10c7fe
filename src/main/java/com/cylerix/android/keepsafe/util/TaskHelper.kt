package com.cylerix.android.keepsafe.util

import io.reactivex.disposables.CompositeDisposable

/**
 * Background work a booster screen started; release() stops it when the screen finishes.
 */
class TaskHelper {
    private val tasks = CompositeDisposable()

    fun release() {
        tasks.clear()
    }
}
