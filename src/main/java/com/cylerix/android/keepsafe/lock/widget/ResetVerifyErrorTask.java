package com.cylerix.android.keepsafe.lock.widget;

/**
 * After a wrong pattern on the unlock screen, clears the red path.
 */
class ResetVerifyErrorTask implements Runnable {
    private final GestureUnLockView view;

    ResetVerifyErrorTask(GestureUnLockView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.clearPendingSelection();
    }
}
