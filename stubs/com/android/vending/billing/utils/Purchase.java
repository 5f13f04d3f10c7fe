package com.android.vending.billing.utils;

/** Stand-in for the old in-app billing helper's purchase (outside billing service): the fields callers read. */
public class Purchase {
    private String packageName;
    private String sku;
    private String token;

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
