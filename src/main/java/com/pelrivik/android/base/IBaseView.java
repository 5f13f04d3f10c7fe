package com.pelrivik.android.base;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * Base of the MVP view contracts. T names the contract's presenter. Rx activities and fragments
 * supply bindToLifecycle, so presenter work stops with the page.
 */
public interface IBaseView<T> {
    <X> LifecycleTransformer<X> bindToLifecycle();
}
