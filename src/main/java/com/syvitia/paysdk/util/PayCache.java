/*
 * Keeps per-purchase integer counters in shared preferences, keyed by order, sku type and sku,
 * with PaySPHelper doing the storage.
 */
package com.syvitia.paysdk.util;

public class PayCache {

    public static final PayCache INSTANCE = new PayCache();

    private PayCache() {

    }

    /**
     * Subscriptions are keyed without the sku. For order "o1", "subs" gives
     * "ResumePurchase:o1,subs", while an in-app item gives "ResumePurchase:o1,inapp,sku1".
     */
    private String buildKey(String orderId, String skuType, String sku) {
        if ("subs".equals(skuType)) {
            return "ResumePurchase:" + orderId + "," + skuType;
        }
        return "ResumePurchase:" + orderId + "," + skuType + "," + sku;
    }

    public void store(String orderId, String skuType, String sku, int val) {
        String key = buildKey(orderId, skuType, sku);
        // Zero deletes the key rather than storing it, which matches the default of 0 that
        // getCount returns for a missing key.
        if (val == 0) {
            PaySPHelper.getInstance().remove(key);
        } else {
            PaySPHelper.getInstance().putInt(key, val);
        }
    }


    public int getCount(String orderId, String skuType, String sku) {
        String key = buildKey(orderId, skuType, sku);
        return PaySPHelper.getInstance().getInt(key, 0);
    }

}
