// Stand-in for the app's wrapper of Facebook App Events (the Facebook SDK is not on the class
// path): only the members this app calls; events are dropped.
package com.pelrivik.android.base.utils;

public class FacebookUtil {

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, String paramKey, String paramValue) {
    }
}
