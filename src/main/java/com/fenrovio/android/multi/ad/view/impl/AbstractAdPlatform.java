/*
 * Runs an ad platform SDK's initialization one attempt at a time and passes the result to every
 * caller waiting on it. init answers at once when status is SUCCEED. Otherwise it queues the
 * caller's callback and, only if no attempt is running, sets INITIALIZING and calls the subclass's
 * doInit with an internal callback. That callback, or a throw from doInit, ends in
 * notifyInitResult, which records SUCCEED or FAILED and drains the queue.
 */
package com.fenrovio.android.multi.ad.view.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sdk.core.ad.api.base.init.InitCallback;
import sdk.core.ad.api.base.init.InitError;
import sdk.core.ad.api.base.report.InitReporter;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AbstractAdPlatform implements AdPlatform {
    // SDK初始化状态
    protected volatile InitStatus status = InitStatus.NONE;

    /**
     * Holds callers waiting on the current attempt; notifyInitResult polls each one off and calls
     * it once.
     */
    protected final ConcurrentLinkedQueue<InitCallback> initCallbacks = new ConcurrentLinkedQueue<>();

    private final Object statusLock = new Object();


    private void notifyInitResult(boolean success, @Nullable InitError error) {
        if (success) {
            status = InitStatus.SUCCEED;
        } else {
            status = InitStatus.FAILED;
        }
        // onInitFail takes a @NonNull error, so a null one is replaced with a created InitError.
        if (error == null) {
            error = InitError.create("");
        }
        InitCallback callback;
        while ((callback = initCallbacks.poll()) != null) {
            if (success) {
                callback.onInitSuccess(getPlatformId());
            } else {
                callback.onInitFail(getPlatformId(), error);
            }
        }
    }

    @Override
    public void init(@Nullable InitCallback callback) {
        if (isInitialized()) {
            if (callback != null) {
                callback.onInitSuccess(getPlatformId());
            }
            return;
        }

        if (callback != null) {
            initCallbacks.add(callback);
        }
        boolean start;
        synchronized (statusLock) {
            // Checking and setting under the lock lets only one caller start an attempt; NONE or
            // FAILED both allow a new one, so a failed platform retries on the next init.
            start = status != InitStatus.INITIALIZING;
            if (start) {
                status = InitStatus.INITIALIZING;
            }
        }
        if (start) {

            try {
                doInit(new InitCallback() {
                    @Override
                    public void onInitSuccess(int adNetworkId) {
                        notifyInitResult(true, null);
                        InitReporter.report(adNetworkId, true);
                    }

                    @Override
                    public void onInitFail(int adNetworkId, @NonNull InitError error) {
                        notifyInitResult(false, error);
                        InitReporter.report(adNetworkId, false);
                    }
                });
            } catch (Throwable throwable) {
                // A throw from doInit is reported as a failure and passed to queued callers, with
                // the exception message appended to the platform id.
                throwable.printStackTrace();
                InitReporter.report(getPlatformId(), false);
                notifyInitResult(false, InitError.create(getPlatformId() + " init fail:" + throwable.getMessage()));
            }
        }
    }

    @Override
    public boolean isInitialized() {
        return status == InitStatus.SUCCEED;
    }

    protected abstract void doInit(@NonNull InitCallback callback);

    public enum InitStatus {
        /**
         * 不可用状态
         */
        NONE,
        /**
         * 正在初始化
         */
        INITIALIZING,
        /**
         * 初始化成功
         */
        SUCCEED,
        /**
         * 初始化失败
         */
        FAILED
    }
}
