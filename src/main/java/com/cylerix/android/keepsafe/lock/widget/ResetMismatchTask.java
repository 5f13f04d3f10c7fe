package com.cylerix.android.keepsafe.lock.widget;

/**
 * After a confirmation that differs from the first pattern, clears it and stays on the confirm step.
 */
class ResetMismatchTask implements Runnable {
    private final GestureUnLockView view;

    ResetMismatchTask(GestureUnLockView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.cancelAfterError();
    }
}
