package com.cylerix.android.keepsafe.lock.ui;

/**
 * Runs shortly after onResume: starts the snapshot camera and the fingerprint sensor.
 */
class ResumeDelayTask implements Runnable {
    private final UnLockActivity activity;

    ResumeDelayTask(UnLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pauseCameraPreview();
    }
}
