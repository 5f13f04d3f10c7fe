package com.cylerix.android.keepsafe.lock.ui;

/**
 * Unlock-screen actions: the input mode, password reset and clearing the unlock state.
 */
public interface UnlockActionCallback {

    boolean isGestureUnlockMode();

    void resetPassword();

    void clearUnlockState();
}
