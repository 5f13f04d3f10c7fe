package com.cylerix.android.keepsafe.lock.ui;

import com.cylerix.android.keepsafe.lock.dialog.GotItDialog;

/**
 * After the fingerprint-lockout dialog, switches back to the PIN or pattern pad.
 */
class GotItDismissListener implements GotItDialog.OnGotItListener {
    private final UnLockActivity activity;

    GotItDismissListener(UnLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGotIt() {
        activity.resetNumberUnlock();
    }
}
