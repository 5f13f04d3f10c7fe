/*
 * Holds one purchase's SKU type, purchase token and product id. All three are final, so the model
 * never changes after construction.
 */
package com.syvitia.paysdk.core.model;

/**
 * A Google purchase still to be acknowledged (or consumed) with Google Play.
 */
public class GoogleAckModel {
    private final String skuType;
    private final String purchaseToken;
    private final String productId;

    /**
     * Takes the values as given, null included. Each getter hands back exactly what was passed
     * here.
     */
    public GoogleAckModel(String skuType, String purchaseToken, String productId) {
        this.skuType = skuType;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductId() {
        return productId;
    }
}
