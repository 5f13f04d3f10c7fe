package com.cylerix.android.keepsafe.lock.ui;

/**
 * Opens the private camera from the unlock screen on the UI thread.
 */
class CameraUnlockTask implements Runnable {
    private final UnLockActivity activity;

    CameraUnlockTask(UnLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onCameraClicked(null);
    }
}
