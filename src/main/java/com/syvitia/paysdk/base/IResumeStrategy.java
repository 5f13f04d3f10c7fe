package com.syvitia.paysdk.base;

import java.util.List;

/**
 * Picks the product to restore from the requested ids and the ids the user already owns.
 */
public interface IResumeStrategy {
    String chooseProductId(List<String> productIds, List<String> filterProductIds);
}
