package com.pelrivik.android.base.utils;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.pelrivik.android.base.BaseApp;

/**
 * The device's fingerprint state, as the fingerprint unlock needs it.
 */
public class FingerprintUtils {

    private static FingerprintManagerCompat manager() {
        return FingerprintManagerCompat.from(BaseApp.getInstance().getContext());
    }

    /** A sensor exists and at least one finger is enrolled. */
    public static boolean isFingerprintReady() {
        FingerprintManagerCompat m = manager();
        return m.isHardwareDetected() && m.hasEnrolledFingerprints();
    }

    /** A sensor exists but no finger is enrolled yet. */
    public static boolean isFingerprintNotEnrolled() {
        FingerprintManagerCompat m = manager();
        return m.isHardwareDetected() && !m.hasEnrolledFingerprints();
    }
}
