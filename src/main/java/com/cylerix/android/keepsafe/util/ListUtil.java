/*
 * Splits a list into consecutive chunks of a fixed size.
 */
package com.cylerix.android.keepsafe.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

    /**
     * Returns null for a null source or a size below 1. A source no longer than size, empty
     * included, is wrapped as the only element without copying, so later changes to it show
     * through; otherwise every chunk is a new list. For example, 7 items with size 3 give count 2
     * and remainder 1: [0,1,2], [3,4,5], [6].
     */
    public static <T> List<List<T>> partition(List<T> source, int size) {
        if (source == null || size < 1) {
            return null;
        }
        List<List<T>> result = new ArrayList<>();
        int sourceSize = source.size();
        if (sourceSize <= size) {
            result.add(source);
        } else {
            int count = sourceSize / size;
            int remaider = sourceSize % size;
            for (int i = 0; i < count; i++) {
                List<T> tList = new ArrayList<>();
                for (int j = 0; j < size; j++) {
                    tList.add(source.get(i * size + j));
                }
                result.add(tList);
            }
            if (remaider > 0) {
                List<T> remaiList = new ArrayList<>();
                for (int i = 0; i < remaider; i++) {
                    remaiList.add(source.get(count * size + i));
                }
                result.add(remaiList);
            }
        }
        return result;
    }
}
