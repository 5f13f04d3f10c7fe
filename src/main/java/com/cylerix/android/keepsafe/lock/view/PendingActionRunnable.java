package com.cylerix.android.keepsafe.lock.view;

/**
 * Closes the unlock overlay after the user has been sent elsewhere (store page, settings, skin
 * link), so the screen that was opened is not covered.
 */
class PendingActionRunnable implements Runnable {
    private final UnlockView view;

    PendingActionRunnable(UnlockView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.closeWindow();
    }
}
