/*
 * Tells whether a value counts as empty across plain Java and Android container types: null, a
 * zero-length array, a zero-length CharSequence, or an empty Collection, Map, SimpleArrayMap or
 * sparse array. Any other object, including a non-empty array of any element type, is reported as
 * not empty.
 */
package com.syvitia.libs.grade;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

@Deprecated
public final class ObjectUtils {
	
	/** 判断对象是否为空 */
	public static boolean isEmpty(Object obj) {
        if (obj == null) {
        	return true;
        }
        // Array.getLength works on primitive arrays too, so an empty int[] and an empty String[]
        // are both caught here.
        if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
        	return true;
        }
        if (obj instanceof CharSequence) {
        	// Uses toString(), so a custom CharSequence is judged by the string it produces.
        	return obj.toString().length() == 0;
        }
        if (obj instanceof Collection) {
        	return ((Collection) obj).isEmpty();
        }
        if (obj instanceof Map) {
        	return ((Map) obj).isEmpty();
        }
        // Proxy for more specific API types.
        if (obj instanceof SimpleArrayMap) {
        	return ((SimpleArrayMap) obj).isEmpty();
        }
        if (obj instanceof SparseArray) {
        	return ((SparseArray) obj).size() == 0;
        }
        if (obj instanceof SparseBooleanArray) {
        	return ((SparseBooleanArray) obj).size() == 0;
        }
        if (obj instanceof SparseIntArray) {
        	return ((SparseIntArray) obj).size() == 0;
        }
        // The SDK check is evaluated first, so the instanceof test only runs where the platform
        // has SparseLongArray (API 18) and android.util.LongSparseArray (API 16).
        if (Build.VERSION.SDK_INT >= 18 && obj instanceof SparseLongArray) {
        	return ((SparseLongArray) obj).size() == 0;
        }
        // The androidx LongSparseArray is a different class from the platform one checked below,
        // so it needs its own test.
        if (obj instanceof LongSparseArray) {
        	return ((LongSparseArray) obj).size() == 0;
        }
        if (Build.VERSION.SDK_INT >= 16 && obj instanceof android.util.LongSparseArray) {
        	return ((android.util.LongSparseArray) obj).size() == 0;
        }
        return false;
    }
    
}
