package com.cylerix.android.keepsafe.applock.util;

import com.pelrivik.android.base.utils.L;

import io.reactivex.functions.Consumer;

/**
 * Shared error handler for the lock screens' background loads: it only logs the failure.
 */
public final class ErrorConsumer implements Consumer<Throwable> {

    public static final ErrorConsumer INSTANCE = new ErrorConsumer();

    private ErrorConsumer() {
    }

    @Override
    public void accept(Throwable throwable) {
        L.log("applock error >>> " + throwable);
    }
}
