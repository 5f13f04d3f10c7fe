/*
 * Emptiness tests that accept null. A null collection counts as empty, so isNotEmpty(null) is
 * false.
 */
package com.pelrivik.android.base.utils;

import java.util.Collection;

/**
 * Null-safe emptiness checks for collections.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
