package app.storage;

import com.syvitia.libs.grade.ObjectUtils;

/**
 * Emptiness checks for strings, collections, maps and arrays.
 */
public class StringUtils {

    /**
     * True for null, and for an empty CharSequence, array, Collection, Map or sparse array.
     */
    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static boolean isValidPath(String path) {
        return isNotEmpty(path);
    }

    public static boolean isValidValue(String value) {
        return isNotEmpty(value);
    }

    /**
     * Null becomes an empty string; anything else is returned as is.
     */
    public static String safeText(String text) {
        return text == null ? "" : text;
    }
}
