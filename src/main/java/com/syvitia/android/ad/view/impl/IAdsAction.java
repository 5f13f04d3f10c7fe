/*
 * Receives ad lifecycle events from the AdsCallback subclasses. onRewarded and onShowFailed have
 * empty defaults, so implementers may leave them out.
 */
package com.syvitia.android.ad.view.impl;

import com.syvitia.android.ad.model.AdPaid;

public interface IAdsAction {
    void onClicked();

    void onLoaded();

    void onOpened();

    void onPaid(AdPaid adValue);

    void onClosed();

    /** Only rewarded ads grant a reward. */
    default void onRewarded(int amount) {
    }

    void onFailed(int errorCode);

    default void onShowFailed(int errorCode) {
    }
}
