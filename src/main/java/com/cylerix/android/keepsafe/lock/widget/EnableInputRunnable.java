package com.cylerix.android.keepsafe.lock.widget;

/**
 * Takes PIN input again after disableInput's pause.
 */
class EnableInputRunnable implements Runnable {
    private final NumberUnLockView view;

    EnableInputRunnable(NumberUnLockView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.enabled = true;
    }
}
