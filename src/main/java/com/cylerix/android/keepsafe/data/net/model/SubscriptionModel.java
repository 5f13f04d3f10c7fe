package com.cylerix.android.keepsafe.data.net.model;

import java.io.Serializable;

/**
 * One subscription item; period 6 is the yearly plan.
 */
public class SubscriptionModel implements Serializable {
    public String item_id;
    public int period;
    public int trial_days;
    public String country_price;
}
