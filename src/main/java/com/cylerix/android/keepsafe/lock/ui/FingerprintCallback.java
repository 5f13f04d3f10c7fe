package com.cylerix.android.keepsafe.lock.ui;

import com.cylerix.android.keepsafe.lock.widget.FingerprintImageView;

/**
 * Completes the fingerprint unlock once the scan animation has ended.
 */
class FingerprintCallback implements FingerprintImageView.ScanEndListener {
    private final UnLockActivity activity;

    FingerprintCallback(UnLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanEnd() {
        activity.startCameraPreview();
    }
}
