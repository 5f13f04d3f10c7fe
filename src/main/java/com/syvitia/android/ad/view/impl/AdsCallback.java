/*
 * Base for every ad wrapper. It holds the IAdsAction that receives events and offers notify
 * helpers that forward to it. Subclasses implement load and call these helpers from their SDK
 * callbacks. A null action turns every helper into a no-op.
 */
package com.syvitia.android.ad.view.impl;

import android.content.Context;

import com.syvitia.android.ad.model.AdPaid;

public abstract class AdsCallback<T> {
    private final IAdsAction action;

    protected AdsCallback(IAdsAction action) {
        this.action = action;
    }

    public abstract void load(Context context, String adid);

    protected void notifyClicked() {
        if (action != null)
            action.onClicked();
    }

    protected void notifyFailed(int errorCode) {
        if (action != null)
            action.onFailed(errorCode);
    }

    protected void notifyLoaded() {
        if (action != null)
            action.onLoaded();
    }


    protected void notifyOpened() {
        if (action != null)
            action.onOpened();
    }


    /**
     * A null AdPaid is also dropped; createPaidInfo returns one for precision type 0.
     */
    protected void notifyPaid(AdPaid adValue) {
        if (null != adValue && action != null)
            action.onPaid(adValue);
    }

    protected void notifyClosed() {
        if (action != null)
            action.onClosed();
    }

    protected void notifyRewarded(int amount) {
        if (action != null)
            action.onRewarded(amount);
    }

}
