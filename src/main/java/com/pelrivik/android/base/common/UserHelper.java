package com.pelrivik.android.base.common;

import com.pelrivik.android.base.utils.SPHelper;

/**
 * Reads the stored user ("user_bean_key"). Without a stored user nobody is VIP.
 */
public class UserHelper {

    public static UserModel getUser() {
        return SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
    }

    public static String getUserId() {
        UserModel user = getUser();
        return user == null || user.user_id == null ? "" : user.user_id;
    }

    /**
     * VIP only with a paid (non-zero) user level whose expiry time is still ahead.
     */
    public static boolean isVip() {
        UserModel user = getUser();
        return user != null && user.user_level != 0 && user.expireTime > System.currentTimeMillis();
    }
}
