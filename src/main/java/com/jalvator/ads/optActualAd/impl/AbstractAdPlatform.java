/*
 * Coordinates initialisation of a network. init queues each listener and lets only one caller at a
 * time move the status to INITIALIZING and call initPlatform. notifyResult records SUCCEED or
 * FAILED, then drains the queue, giving each listener the same outcome.
 */
package com.jalvator.ads.optActualAd.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import adplatform.base.AdPlatform;
import sdk.ads.core.common.init.InitError;
import sdk.ads.core.common.init.InitListener;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the network platforms: runs initPlatform once and tells every waiting listener the
 * result. After a failure the next init tries again.
 */
public abstract class AbstractAdPlatform extends AdPlatform {
    public enum InitStatus {
        NONE, INITIALIZING, SUCCEED, FAILED
    }

    /**
     * Volatile, so isInitSucceed sees the result that notifyResult sets on another thread.
     */
    protected volatile InitStatus status = InitStatus.NONE;
    protected final ConcurrentLinkedQueue<InitListener> listeners = new ConcurrentLinkedQueue<>();

    /** Starts the network's own initialisation; reports through listener exactly once. */
    public abstract void initPlatform(@NonNull InitListener listener);

    @Override
    public void init(@Nullable InitListener listener) {
        // Fast path: after success a listener is answered at once and never queued.
        if (isInitSucceed()) {
            if (listener != null) {
                listener.onInitSuccess(getAdPlatformId());
            }
            return;
        }
        if (listener != null) {
            listeners.add(listener);
        }
        // The check and the switch to INITIALIZING happen under the lock, so two concurrent
        // callers cannot both start initPlatform; the later caller only waits in the queue.
        synchronized (this) {
            if (status == InitStatus.INITIALIZING) {
                return;
            }
            status = InitStatus.INITIALIZING;
        }
        try {
            initPlatform(new InitListener() {
                @Override
                public void onInitSuccess(int platformId) {
                    notifyResult(true, null);
                }

                @Override
                public void onInitFailure(int platformId, @NonNull InitError error) {
                    notifyResult(false, error);
                }
            });
        } catch (Throwable e) {
            // A throw from initPlatform is reported like a failure callback, so queued listeners
            // are not left waiting.
            notifyResult(false, InitError.create(getAdPlatformId() + " init fail:" + e.getMessage()));
        }
    }

    @Override
    public boolean isInitSucceed() {
        return status == InitStatus.SUCCEED;
    }

    private void notifyResult(boolean success, @Nullable InitError error) {
        // Status is set before draining, so a listener arriving after a success takes the fast
        // path.
        status = success ? InitStatus.SUCCEED : InitStatus.FAILED;
        InitListener listener;
        while ((listener = listeners.poll()) != null) {
            if (success) {
                listener.onInitSuccess(getAdPlatformId());
            } else {
                // Substitutes a created error when none was given, so listeners never receive
                // null.
                listener.onInitFailure(getAdPlatformId(), error != null ? error : InitError.create(""));
            }
        }
    }
}
