package com.cylerix.android.keepsafe.data.net.model;

import java.io.Serializable;

/**
 * The user's latest subscription: whether one exists, its status code, item and expiry (ms).
 */
public class SubscriptionDetail implements Serializable {
    public boolean exist;
    public int status;
    public String item_id;
    public long expire_time;

    public boolean getExist() {
        return exist;
    }

    public int getStatus() {
        return status;
    }
}
