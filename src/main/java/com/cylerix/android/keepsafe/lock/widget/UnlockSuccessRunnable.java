package com.cylerix.android.keepsafe.lock.widget;

/**
 * Reports the right PIN (state 0) and takes input again.
 */
class UnlockSuccessRunnable implements Runnable {
    private final NumberUnLockView view;

    UnlockSuccessRunnable(NumberUnLockView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.enabled = true;
        if (view.callBack != null) {
            view.callBack.onStateChanged(0);
        }
    }
}
