package com.cylerix.android.keepsafe.util;

import com.pelrivik.android.base.common.UserHelper;

/**
 * "No ads" is a VIP perk, so only a VIP user is ad-free.
 */
public class AdFreeHelper {

    public static boolean isAdFree() {
        return UserHelper.isVip();
    }

    public static boolean isEnabled() {
        return isAdFree();
    }
}
