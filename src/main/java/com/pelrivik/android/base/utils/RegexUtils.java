package com.pelrivik.android.base.utils;

import java.util.regex.Pattern;

/**
 * Name checks used by the junk scan.
 */
public class RegexUtils {
    private static final Pattern PACKAGE_NAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+$");

    /** True for a Java-style package name with at least two parts, such as com.example.app. */
    public static boolean isPackageName(String name) {
        return name != null && PACKAGE_NAME.matcher(name).matches();
    }

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** True for an address of the form name@host.domain. */
    public static boolean isEmail(CharSequence input) {
        return input != null && EMAIL.matcher(input).matches();
    }

    /** True for a non-empty string of the digits 0-9 only. */
    public static boolean isDigits(CharSequence input) {
        return input != null && input.toString().matches("[0-9]+");
    }
}
