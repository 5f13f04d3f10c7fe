package com.cylerix.android.keepsafe.lock.view;

/**
 * Runs after an ad on the unlock overlay was clicked: the overlay is closed so the ad's page is
 * not covered.
 */
class AdClickRunnable implements Runnable {
    private final UnlockView view;

    AdClickRunnable(UnlockView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.closeWindow();
    }
}
