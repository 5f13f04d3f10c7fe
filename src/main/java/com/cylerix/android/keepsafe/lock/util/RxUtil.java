package com.cylerix.android.keepsafe.lock.util;

import io.reactivex.functions.Consumer;

/**
 * Passing this as onError keeps RxJava from raising OnErrorNotImplementedException.
 */
public class RxUtil {
    // Error handler that silently ignores the error
    public static Consumer<Throwable> errorConsumer = throwable -> {
    };
}
