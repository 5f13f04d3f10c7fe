package com.cylerix.android.keepsafe.data.net.model;

import java.io.Serializable;

/**
 * One subscription item; period 6 is the yearly plan.
 */
public class SubscriptionModel implements Serializable {
    public String item_id;
    public int period;
    public int trial_days;
    public CountryPrice country_price;
    public boolean recommend;
    public boolean trial;

    /** Prices shown for the user's country, already formatted; save is the discount, e.g. "30%". */
    public static class CountryPrice implements Serializable {
        public String discount_price;
        public String original_price;
        public String save;
    }
}
