package com.cylerix.android.keepsafe.util;

/**
 * Whether the app may start screens from the background; CANNOT_JUDGE where the system does not
 * tell.
 */
public enum BackgroundPermission {
    YES,
    NO,
    CANNOT_JUDGE
}
