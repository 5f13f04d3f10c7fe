package com.cylerix.android.keepsafe.data.net.model;

import java.io.Serializable;

/**
 * checkLogin answer: user_level 0 is a free user; expire_time is in milliseconds.
 */
public class UserLevelModel implements Serializable {
    public int user_level;
    public long expire_time;
    public SubscriptionDetail latest_subscription_detail = new SubscriptionDetail();
}
