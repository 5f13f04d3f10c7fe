package com.pelrivik.android.base.common;

import java.io.Serializable;

/**
 * The signed-in user as the backend hands it out (getSnid) and as it is stored under
 * user_bean_key. user_level 0 is a free user; expireTime is in milliseconds.
 */
public class UserModel implements Serializable {
    public String user_id;
    public String token;
    public int user_level;
    public long expireTime;
}
