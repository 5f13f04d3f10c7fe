package app.ads.interstitial

import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Rx scheduling shared by the screens: work on the IO scheduler, results on the main thread.
 */
object SchedulerProvider {

    @JvmStatic
    fun <T> applySchedulers(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
    }

    @JvmStatic
    fun ui(): Scheduler {
        return AndroidSchedulers.mainThread()
    }
}
