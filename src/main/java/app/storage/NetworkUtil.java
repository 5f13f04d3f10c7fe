/*
 * Answers whether the active network is connected, and of which kind, from ConnectivityManager's
 * active NetworkInfo. Every check goes through activeNetwork, which turns a null context, a
 * missing service or any thrown exception into null. Callers therefore treat a failed lookup like
 * no network. The context-free forms take the application context from AppContextHolder.
 * isNetworkAvailable, isNetworkOpen and getNetworkState only forward to the other checks.
 */
package app.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.base.AppContextHolder;

/**
 * Connectivity checks; the no-argument forms use the application context.
 */
public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isConnected(AppContextHolder.getInstance().getContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isNetworkOpen() {
        return isConnected();
    }

    /**
     * "wifi", "mobile", "other" or "none" for the active network.
     */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork(AppContextHolder.getInstance().getContext());
        // An active network that is still connecting counts as "none", the same way isConnected
        // treats it.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    public static String getNetworkState() {
        return getNetworkType();
    }
}
