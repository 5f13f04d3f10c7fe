/*
 * Small helpers that map sku types and values to plain strings for Google Play purchase handling.
 */
package com.syvitia.paysdk.core.google.util;

public class PayFormatUtilForGP {
    /**
     * Only "inapp" and "subs" are passed through. Any other value, including null, gives null.
     */
    public static String normalizeSkuType(String versionSkuType) {
        if ("inapp".equals(versionSkuType)) {
            return "inapp";
        } else if ("subs".equals(versionSkuType)) {
            return "subs";
        } else {
            return null;
        }

    }

    public static String asString(Object value) {
        return value instanceof String ? (String) value : null;
    }

    /**
     * Example: ("subs", "vip") gives "skuType=subs,sku=vip".
     */
    public static String buildSkuString(String skuType, String skuId) {
        return "skuType=" + skuType + ",sku=" + skuId;
    }
}
