/*
 * Callback that receives a result together with one extra value.
 */
package com.syvitia.paysdk.util;

public interface IggCallback2<RESULT, T> {
    void onResult(RESULT result, T t);
}
