package com.cylerix.android.keepsafe.lock.widget;

/**
 * Hides the window toast once its 1.5 s are up.
 */
class DelayedToastRunnable implements Runnable {
    private final WindowToast toast;

    DelayedToastRunnable(WindowToast toast) {
        this.toast = toast;
    }

    @Override
    public void run() {
        toast.hide();
    }
}
