package com.jalvator.ads.optLib.net;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

/**
 * Request stream helpers of the ad SDK.
 */
public class ResponseTransformer {

    /**
     * Ends the stream when the owner is destroyed; with no owner the stream is left as it is.
     */
    public static <T> ObservableTransformer<T, T> bindLifecycle(LifecycleOwner owner) {
        return upstream -> {
            if (owner == null) {
                return upstream;
            }
            PublishSubject<Object> destroyed = PublishSubject.create();
            LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    destroyed.onNext(event);
                }
            };
            owner.getLifecycle().addObserver(observer);
            return upstream.takeUntil(destroyed)
                    .doFinally(() -> new Handler(Looper.getMainLooper())
                            .post(() -> owner.getLifecycle().removeObserver(observer)));
        };
    }
}
