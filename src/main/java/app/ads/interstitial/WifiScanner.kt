/*
 * Reads the joined network once and reports through the callback whether it is encrypted. A name
 * equal to the stored "safe_wifi_name" is treated as safe. Android 12 and later read the security
 * type from the connection; older versions match a scan result by BSSID and search its capability
 * string.
 */
package app.ads.interstitial

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import app.storage.KeyValueStore

/** Result of a Wi-Fi check: code 0 = safe, 1 = open (unencrypted) network; null = check failed. */
interface WifiCheckCallback {
    fun onResult(code: Int?, wifiName: String?)
}

/** Checks the connected Wi-Fi network for missing encryption. */
object WifiScanner {

    @JvmStatic
    fun check(context: Context, callback: WifiCheckCallback) {
        val ssid: String?
        val code: Int?
        try {
            val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info = wifi.connectionInfo
            // Not being joined counts as safe, with no name.
            if (info == null || info.networkId == -1) {
                callback.onResult(0, null)
                return
            }
            ssid = info.ssid?.removeSurrounding("\"")
            code = if (ssid != null && ssid == KeyValueStore.getInstance().getString("safe_wifi_name", "")) {
                0
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (info.currentSecurityType == android.net.wifi.WifiInfo.SECURITY_TYPE_OPEN) 1 else 0
            } else {
                val result = wifi.scanResults?.firstOrNull { it.BSSID == info.bssid }
                // With no scan result for the BSSID the code is null, but the name is still passed
                // on.
                if (result == null) null
                else if (listOf("WEP", "WPA", "SAE", "EAP").any { result.capabilities.contains(it) }) 0 else 1
            }
        } catch (e: Throwable) {
            // Any throwable from the system calls reports null for both code and name.
            callback.onResult(null, null)
            return
        }
        callback.onResult(code, ssid)
    }
}
