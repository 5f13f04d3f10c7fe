package com.cylerix.android.keepsafe.lock.ui;

/**
 * Puts the normal unlock tip back after a wrong password was shown.
 */
class PasswordErrorTask implements Runnable {
    private final UnLockActivity activity;

    PasswordErrorTask(UnLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshTip();
    }
}
