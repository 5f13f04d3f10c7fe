/*
 * Wraps the system WifiManager, taken from the application context, to describe the joined
 * network. getWifiInfo turns the "not joined" state into null, and getSsid, isWifiConnected and
 * getNetworkKey all build on that one check. Saved configurations and the encryption type are
 * looked up through WifiAdmin, with the SSID unquoted first. getIpAddress turns the DHCP gateway
 * int into dotted text. requestLocationPermission uses REQUEST_LOCATION, so its results arrive
 * under code 1001 in the activity's callback.
 */
package app.ads.interstitial;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cylerix.android.keepsafe.util.WifiAdmin;

/**
 * The connected Wi-Fi network: its info, name, saved configuration (for the encryption type) and
 * addresses. Built on WifiAdmin; SSIDs are given without quotes.
 */
public class WifiHelper {
    public static final int REQUEST_LOCATION = 1001;

    private final Context context;
    private final WifiManager wifiManager;

    public WifiHelper(Context context) {
        // The application context is kept so the helper holds no activity; the given context is
        // used only when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /** The connection's info, or null when no network is joined. */
    public WifiInfo getWifiInfo() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // WifiManager reports network id -1 when no network is joined, so that info becomes null
        // and callers see a single "not connected" case.
        return info == null || info.getNetworkId() == -1 ? null : info;
    }

    public boolean isWifiConnected() {
        return wifiManager != null && wifiManager.isWifiEnabled() && getWifiInfo() != null;
    }

    public String getSsid() {
        WifiInfo info = getWifiInfo();
        // Gives an empty string rather than null when not joined; the system wraps UTF-8 names in
        // double quotes, which unquote strips.
        return info == null || info.getSSID() == null ? "" : unquote(info.getSSID());
    }

    public String getCurrentSsid() {
        return getSsid();
    }

    /** Key under which values of this network are stored. */
    public String getNetworkKey() {
        return getSsid();
    }

    public WifiConfiguration getWifiConfiguration(String ssid) {
        // A null or empty SSID gives null without asking WifiAdmin; unquoting first means a quoted
        // and a bare name find the same saved entry.
        return TextUtils.isEmpty(ssid) ? null : new WifiAdmin(context).findConfiguredNetwork(unquote(ssid));
    }

    public WifiConfiguration getConfiguration(String ssid) {
        return getWifiConfiguration(ssid);
    }

    /** The access point's (gateway's) address. */
    public String getIpAddress() {
        DhcpInfo dhcp = wifiManager == null ? null : wifiManager.getDhcpInfo();
        int i = dhcp == null ? 0 : dhcp.gateway;
        return (i & 255) + "." + (i >> 8 & 255) + "." + (i >> 16 & 255) + "." + (i >> 24 & 255);
    }

    public boolean isLocationPermissionGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestLocationPermission(Activity activity) {
        if (activity != null) {
            // Asks for fine and coarse location together; a null activity makes this a no-op.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    public static int getSecurityType(WifiConfiguration config) {
        return WifiEncryptionResolver.getEncryptionType(config);
    }

    public static String getLocalIpAddress(Context context) {
        return WifiAdmin.Companion.getWifiIpAddress(context);
    }

    private static String unquote(String ssid) {
        // Strips only when both ends are quotes and the length exceeds one, so a lone quote
        // character stays as is.
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /** Encryption type of a saved network: 1 none, 2 WEP, 3 WPA/WPA2 PSK, 4 EAP. */
    public static final class WifiEncryptionResolver {
        public static int getEncryptionType(WifiConfiguration config) {
            return WifiAdmin.Companion.getSecurityType(config);
        }
    }
}
