/*
 * Coordinates one-time asynchronous initialisation of an ad platform for many callers. init queues
 * each caller's listener while holding the list's lock. Only the caller that moves the status from
 * NONE or FAILED to INITIALIZING runs doInit; other callers wait in the queue. onInitResult
 * records the outcome, drains the queue and notifies every waiting listener outside the lock.
 * After SUCCEED, new callers are answered at once; after FAILED, the next init call starts a fresh
 * attempt.
 */
package com.syvitia.android.multi.ad.view.impl;

import android.app.Application;

import androidx.annotation.NonNull;

import sdk.ads.core.common.init.InitError;
import sdk.ads.core.common.init.InitListener;
import adsdk.core.platform.common.base.report.InitReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractAdPlatform implements AdPlatform {

    protected volatile InitStatus initStatus = InitStatus.NONE;
    protected final List<InitListener> listeners = new ArrayList<>();

    @Override
    public boolean isSucceed() {
        return initStatus == InitStatus.SUCCEED;
    }

    @Override
    public void init(final Application application, InitListener listener) {
        boolean succeed;
        boolean start = false;
        synchronized (listeners) {
            succeed = isSucceed();
            if (!succeed) {
                listeners.add(listener);
                if (initStatus != InitStatus.INITIALIZING) {
                    initStatus = InitStatus.INITIALIZING;
                    start = true;
                }
            }
        }
        // The immediate callback and doInit run outside the lock, so listener code and the
        // platform's init call never run while the list is locked.
        if (succeed) {
            listener.onInitSuccess(getPlatformId());
        } else {
            if (start) {
                try {
                    doInit(application, new InitListener() {
                        @Override
                        public void onInitFailed(int respCode, @NonNull InitError error) {
                            // InitReporter gets the platform's respCode, but waiting listeners
                            // receive getPlatformId() as their int argument instead.
                            onInitResult(false, error);
                            InitReporter.report(respCode, false);
                        }

                        @Override
                        public void onInitSuccess(int respCode) {
                            onInitResult(true, null);
                            InitReporter.report(respCode, true);
                        }
                    });
                } catch (Throwable e) {
                    // A synchronous throw from doInit is treated as a failure, so queued listeners
                    // are still released rather than left waiting.
                    e.printStackTrace();
                    InitReporter.report(getPlatformId(), false);
                    onInitResult(false, InitError.create(getPlatformId() + " init fail:" + e.getMessage()));
                }
            }
        }
    }

    private void onInitResult(boolean isSucceed, InitError error) {
        List<InitListener> pending;
        synchronized (listeners) {
            if (isSucceed) {
                initStatus = InitStatus.SUCCEED;
            } else {
                initStatus = InitStatus.FAILED;
            }
            // Copying and then clearing under the lock means a later init call is either answered
            // directly or starts a new round, never notified twice from this batch.
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        if (error == null) {
            error = InitError.create("");
        }
        Iterator<InitListener> iterator = pending.iterator();
        while (iterator.hasNext()) {
            InitListener listener = iterator.next();
            iterator.remove();
            if (isSucceed) {
                listener.onInitSuccess(getPlatformId());
            } else {
                listener.onInitFailed(getPlatformId(), error);
            }
        }
    }

    protected abstract void doInit(Application application, @NonNull InitListener listener);

    public enum InitStatus {
        NONE,
        INITIALIZING,
        SUCCEED,
        FAILED
    }
}
