package com.cylerix.android.keepsafe.lock.widget;

/**
 * After a too-short first pattern, returns the pad to the first step.
 */
class ResetShortPatternTask implements Runnable {
    private final GestureUnLockView view;

    ResetShortPatternTask(GestureUnLockView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.retryAfterError();
    }
}
