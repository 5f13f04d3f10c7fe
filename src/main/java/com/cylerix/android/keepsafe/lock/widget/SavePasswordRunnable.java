/*
 * Keeps the view it reports for; the null check skips the report when no callback has been set.
 */
package com.cylerix.android.keepsafe.lock.widget;

/**
 * Reports the confirmed PIN as saved (state 2).
 */
class SavePasswordRunnable implements Runnable {
    private final NumberUnLockView view;

    SavePasswordRunnable(NumberUnLockView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.callBack != null) view.callBack.onStateChanged(2);
    }
}
