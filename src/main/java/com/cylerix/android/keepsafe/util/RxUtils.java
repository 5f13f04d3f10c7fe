/*
 * Provides compose() transformers for Observable and Flowable streams. Each one subscribes
 * upstream on the io scheduler and delivers results on the Android main thread.
 */
package com.cylerix.android.keepsafe.util;

import io.reactivex.FlowableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {

    /**
     * Apply it with compose() so the work runs off the main thread while subscribers update the UI
     * safely on the main thread.
     */
    public static <T> ObservableTransformer<T, T> observableTransformer() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> FlowableTransformer<T, T> flowableTransformer() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
