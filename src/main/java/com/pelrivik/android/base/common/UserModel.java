package com.pelrivik.android.base.common;

import java.io.Serializable;

/**
 * The signed-in user, stored serialized under "user_bean_key". user_level 0 is the unpaid level;
 * expireTime is the end of the paid period in milliseconds.
 */
public class UserModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String user_id;
    public String token;
    public int user_level;
    public long expireTime;
}
