/*
 * Classifies the device's active network for the ad code. getNetworkState asks ConnectivityManager
 * for the active network and returns NONE unless it is connected. Wi-Fi and Ethernet map directly,
 * and mobile links go to mobileState, which sorts the radio subtype into 2G to 5G. getNetworkName
 * turns the state into the lower-case label used for config matching.
 */
package com.jalvator.ads.ad.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Current network type of the device, for config matching (the "network" dimension) and bid
 * requests.
 */
public class NetWorkTypeUtils {

    public enum NetworkState {
        NETWORK_NONE, NETWORK_WIFI, NETWORK_ETHERNET, NETWORK_2G, NETWORK_3G, NETWORK_4G, NETWORK_5G, NETWORK_MOBILE
    }

    @SuppressWarnings("deprecation")
    public static NetworkState getNetworkState(Context context) {
        // A null context or a missing service is treated as no network instead of throwing.
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return NetworkState.NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkState.NETWORK_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkState.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                // Only mobile links are split by generation, using the TelephonyManager subtype.
                return mobileState(info.getSubtype());
            default:
                // Other transports, such as Bluetooth or VPN, fall back to the generic mobile
                // state.
                return NetworkState.NETWORK_MOBILE;
        }
    }

    /** The network as the config's "network" matcher names it: wifi, 2g ... 5g, ethernet, none. */
    public static String getNetworkName(Context context) {
        // Every state has a label; only NETWORK_NONE reaches the default case and gives "none".
        switch (getNetworkState(context)) {
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_ETHERNET:
                return "ethernet";
            case NETWORK_2G:
                return "2g";
            case NETWORK_3G:
                return "3g";
            case NETWORK_4G:
                return "4g";
            case NETWORK_5G:
                return "5g";
            case NETWORK_MOBILE:
                // "mobile" labels connections whose generation could not be determined, such as an
                // unlisted subtype.
                return "mobile";
            default:
                return "none";
        }
    }

    /**
     * Maps a TelephonyManager network subtype to a generation; for example, NETWORK_TYPE_HSPAP
     * gives 3G and NETWORK_TYPE_LTE gives 4G.
     */
    private static NetworkState mobileState(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkState.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkState.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkState.NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkState.NETWORK_5G;
            // Subtypes not listed above, including unknown ones, give the generic mobile state.
            default:
                return NetworkState.NETWORK_MOBILE;
        }
    }
}
