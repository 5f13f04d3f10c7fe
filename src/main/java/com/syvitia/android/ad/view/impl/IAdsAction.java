package com.syvitia.android.ad.view.impl;

import com.syvitia.android.ad.model.AdPaid;

/**
 * Receives the events sent by AdsCallback's notify methods.
 */
public interface IAdsAction {
    void onClicked();

    void onLoaded();

    void onOpened();

    void onPaid(AdPaid adValue);

    void onClosed();

    void onRewarded(int amount);

    void onFailed(int errorCode);
}
