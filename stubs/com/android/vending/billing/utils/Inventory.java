// Stand-in for the old in-app billing helper (not served): an inventory that owns nothing.
package com.android.vending.billing.utils;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the old in-app billing helper's inventory (outside billing service): it owns nothing. */
public class Inventory {
    public List<Purchase> getAllPurchases() {
        return new ArrayList<>();
    }
}
