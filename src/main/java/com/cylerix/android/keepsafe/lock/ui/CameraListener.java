package com.cylerix.android.keepsafe.lock.ui;

import android.view.View;

import com.cylerix.android.keepsafe.lock.widget.NumberUnLockView;

/**
 * The number pad's camera key opens the camera from the keep-lock screen.
 */
class CameraListener implements NumberUnLockView.CameraListener {
    private final UnLockActivity activity;

    CameraListener(UnLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraClick(View view) {
        activity.onCameraClicked(view);
    }
}
