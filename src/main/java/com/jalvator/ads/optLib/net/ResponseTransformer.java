package com.jalvator.ads.optLib.net;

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
            owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    destroyed.onNext(event);
                }
            });
            return upstream.takeUntil(destroyed);
        };
    }
}
