/*
 * Wraps the platform WifiManager to scan for networks, list them, connect to and disconnect from
 * them, and read the current connection's SSID, BSSID and addresses. The manager and a cached
 * WifiInfo are fetched once in init, and the connection getters refresh that cache through
 * updateConnectionInfo before reading it. Each read of scanResults runs processScanResults, which
 * drops blank or repeated SSIDs, moves ESS-only networks into essResults, sorts the rest by signal
 * and puts saved networks first, recording them in savedResults. connect reuses a configured
 * network with the same SSID, or else builds one with createConfiguration. Security types are
 * plain ints: 1 open, 2 WEP, 3 WPA PSK, and 4 for EAP or 802.1X, which only the companion overload
 * returns.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.text.TextUtils
import com.blankj.utilcode.util.ObjectUtils

class WifiAdmin(context: Context?) {
    private var wifiManager: WifiManager? = null
    private var connectionInfo: WifiInfo? = null
    /**
     * Rebuilt by each processScanResults call that finds at least one named network, and readable
     * but not settable from outside; saved ESS-only entries are moved to the front.
     */
    var essResults: MutableList<ScanResult> = ArrayList()
        private set
    /**
     * Cleared and refilled on each processScanResults pass; while saved wireless entries are being
     * moved, its size is the index where the next one is inserted.
     */
    private var savedResults: MutableList<ScanResult> = ArrayList()

    /** securityType: 1 = no password, 2 = WEP, 3 = WPA/WPA2 PSK */
    private fun createConfiguration(
        ssid: String, password: String?, securityType: Int
    ): WifiConfiguration {
        // Clearing every bit set first means only the bits chosen for the security type below
        // remain set; any securityType other than 1, 2 or 3 yields a config with just the quoted
        // SSID.
        val config = WifiConfiguration()
        config.allowedAuthAlgorithms.clear()
        config.allowedGroupCiphers.clear()
        config.allowedKeyManagement.clear()
        config.allowedPairwiseCiphers.clear()
        config.allowedProtocols.clear()
        // WifiConfiguration takes ASCII SSIDs wrapped in double quotes, so Home is stored as
        // "Home" with the quotes.
        config.SSID = "\"" + ssid + "\""
        // Removing an existing saved entry for this SSID lets the later addNetwork create a fresh
        // one with these settings.
        val wifiConfiguration = findConfiguredNetwork(ssid)
        if (wifiConfiguration != null) {
            wifiManager?.removeNetwork(wifiConfiguration.networkId)
        }
        if (securityType == 1) {
            config.wepKeys[0] = ""
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            config.wepTxKeyIndex = 0
        } else if (securityType == 2) {
            config.hiddenSSID = true
            // The WEP key is quoted the same way as the SSID, so the manager reads it as an ASCII
            // key.
            config.wepKeys[0] = "\"$password\""
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            config.wepTxKeyIndex = 0
        } else if (securityType == 3) {
            // The pre-shared key is quoted the same way, so it is read as an ASCII passphrase.
            config.preSharedKey = "\"$password\""
            config.hiddenSSID = true
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
            config.status = WifiConfiguration.Status.ENABLED
        }
        return config
    }

    /**
     * Refreshes the cached connection info first and returns the literal text NULL when there is
     * no info or no BSSID.
     */
    val bssid: String
          get() {
        updateConnectionInfo()
        var bssid = connectionInfo?.bssid
        if (bssid == null) {
            bssid = "NULL"
        }
        return bssid
    }

    /**
     * Returns 0 when the manager or the connection info is unavailable.
     */
    val ipAddress: Int
          get() {
        updateConnectionInfo()
        return if (connectionInfo == null) 0 else connectionInfo?.ipAddress ?: 0
    }

    /** 获取热点网关地址 */
    val gatewayAddress: String
          get() {
        // The gateway int holds the first octet in its lowest byte, so bytes are read from low to
        // high; for example 0x04030201 becomes 1.2.3.4. With no DHCP info, the fixed fallback
        // string is returned.
        val dhcpInfo = wifiManager?.dhcpInfo
        return if (dhcpInfo != null) {
            ((dhcpInfo.gateway and 255).toString()
                + "." + (dhcpInfo.gateway shr 8 and 255)
                + "." + (dhcpInfo.gateway shr 16 and 255)
                + "." + (dhcpInfo.gateway shr 24 and 255))
        } else "192.168.43.1"
    }

    /**
     * Each read has side effects: it resets and refills essResults and savedResults. With no
     * manager or no results, it returns an empty list and leaves both lists untouched.
     */
    val scanResults: List<ScanResult>
          get() {
        val results = wifiManager?.scanResults
        if (results != null && results.isNotEmpty()) {
            return processScanResults(results)
        }
        return ArrayList()
    }

    fun updateConnectionInfo(): WifiInfo? {
        connectionInfo = wifiManager?.connectionInfo
        return connectionInfo
    }

    val isWifiEnabled: Boolean
    get() = wifiManager?.isWifiEnabled ?: false

    fun enableWifi() {
        if (!isWifiEnabled) {
            wifiManager?.isWifiEnabled = true
        }
    }

    /**
     * startScan only requests a scan; the scanResults read right after it processes whatever
     * results the manager already holds, which refreshes essResults and savedResults.
     */
    fun scan() {
        wifiManager?.startScan()

        scanResults

        wifiManager?.configuredNetworks
    }

    /**
     * A network already configured under this SSID is enabled directly, and no new configuration
     * is built.
     */
    fun connect(ssid: String, password: String?, securityType: Int) {
        val wifiConfiguration = findConfiguredNetwork(ssid)
        if (wifiConfiguration == null) {
            var config: WifiConfiguration? = null
            // For anything but an open network, the passed type is replaced by the one read from
            // the matching scan result; with no match, the passed type is used.
            if (1 != securityType) {
                // processScanResults keeps one entry per SSID and leaves ESS-only networks out, so
                // this list has zero or one entry; for example, a match with capabilities
                // [WPA2-PSK-CCMP][ESS] forces type 3.
                val scanResultSecurity = scanResults
                    .filter { it.SSID == ssid }
                var scanResult: ScanResult? = null
                scanResult =
                    if (scanResultSecurity.size == 1) scanResultSecurity.get(0) else null
                config = createConfiguration(ssid, password,
                    if (scanResult != null) getSecurityType(scanResult.capabilities) else securityType)
            } else {
                config = createConfiguration(ssid, password, securityType)
            }
            addAndEnableNetwork(config)
        } else {
            wifiManager?.enableNetwork(wifiConfiguration.networkId, true)
        }
    }

    /**
     * Returns null for an empty SSID, or when reading the configured networks throws or yields
     * null.
     */
    fun findConfiguredNetwork(ssid: String): WifiConfiguration? {
        if (ObjectUtils.isEmpty(ssid)) {
            return null
        }
        var configuredNetworks: List<WifiConfiguration>? = null
        try {
            configuredNetworks = wifiManager?.configuredNetworks
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (configuredNetworks != null) {
            // Saved SSIDs carry quotes, so an unquoted Cafe is compared as "Cafe"; an SSID that
            // already starts with a quote is used as it is.
            var formatSSID = ssid
            if (formatSSID.startsWith("\"") == false) {
                formatSSID = "\"" + formatSSID + "\""
            }
            for (config in configuredNetworks) {
                if (config.SSID != null && config.SSID == formatSSID) {
                    return config
                }
            }
        }
        return null
    }

    /**
     * enableNetwork with true asks the manager to connect to the newly added id, and reconnect
     * then requests a connection even if that id is null.
     */
    private fun addAndEnableNetwork(config: WifiConfiguration?) {
        val number = wifiManager?.addNetwork(config)
        number?.let {
            wifiManager?.enableNetwork(it, true)
        }
        wifiManager?.reconnect()
    }

    fun disconnectNetwork(networkId: Int) {
        wifiManager?.disableNetwork(networkId)
        wifiManager?.disconnect()
    }

    /**
     * Checks run in order, so WEP wins over PSK; for example [WPA2-PSK-CCMP][ESS] gives 3 and
     * [WEP][ESS] gives 2, while WPS-only or unflagged capabilities give 1.
     */
    fun getSecurityType(capabilities: String): Int {
        var secure = if (capabilities.contains("WEP")) 2
        else if (capabilities.contains("PSK")) 3
        else if (capabilities.contains("WPS")) 1
        else 1;
        return secure
    }

    private fun processScanResults(scanList: List<ScanResult>?): List<ScanResult> {
        val result: MutableList<ScanResult> = java.util.ArrayList()
        if (scanList == null) {
            return result
        }
        for (scanResult in scanList) {
            // Keeps the first result seen for each non-empty SSID and drops later ones with the
            // same SSID.
            if (!ObjectUtils.isEmpty(scanResult.SSID) && !containsSsid(result, scanResult.SSID)) {
                result.add(scanResult)
            }
        }
        // Returning here leaves essResults and savedResults as the previous pass left them.
        if (result.isEmpty()) {
            return result
        }
        essResults.clear()
        val essList: MutableList<ScanResult> = java.util.ArrayList()
        val wirelessList: MutableList<ScanResult> = java.util.ArrayList()
        for (sr in result) {
            if (isEssNetwork(sr)) {
                essList.add(sr)
            } else {
                wirelessList.add(sr)
            }
        }

        // For each i, every j is compared, and a swap happens whenever entry i is stronger, which
        // leaves the list strongest first; levels are dBm, so -40 sorts before -70. Tracing levels
        // 1, 3, 2 gives 3, 2, 1.
        for (i in wirelessList.indices) {
            for (j in wirelessList.indices) {
                if (wirelessList[i].level > wirelessList[j].level) {
                    val temp = wirelessList[i]
                    wirelessList[i] = wirelessList[j]
                    wirelessList[j] = temp
                }
            }
        }
        savedResults.clear()

        // 已保存的Wi-Fi排在前面
        result.clear()
        result.addAll(wirelessList)
        if (!ObjectUtils.isEmpty(wirelessList)) {
            for (scanResult in wirelessList) {
                if (isSavedNetwork(scanResult.SSID)) {
                    result.remove(scanResult)
                    // Inserting at savedResults.size keeps saved networks in signal order; with A,
                    // B, C where B and C are saved, the list becomes B, A, C and then B, C, A.
                    result.add(savedResults.size, scanResult)
                    savedResults.add(scanResult)
                }
            }
        }
        essResults.addAll(essList)
        if (!ObjectUtils.isEmpty(essList)) {
            for (scanResult in essList) {
                if (isSavedNetwork(scanResult.SSID)) {
                    essResults.remove(scanResult)
                    // Inserting each saved ESS entry at index 0 puts saved entries in reverse scan
                    // order; essList itself is never sorted by signal.
                    essResults.add(0, scanResult)
                    savedResults.add(scanResult)
                }
            }
        }
        return result
    }

    val currentSsid: String
          get() {
        // Strips every double quote from the SSID and returns an empty string when there is no
        // connection info.
        return updateConnectionInfo()?.ssid?.replace("\"".toRegex(), "") ?: ""
    }

    /**
     * Uses the same quoting rule as findConfiguredNetwork and reads the configured list on every
     * call; processScanResults calls it once per result.
     */
    fun isSavedNetwork(ssid: String): Boolean {
        if (ObjectUtils.isEmpty(ssid)) {
            return false
        }
        var configuredNetworks: List<WifiConfiguration>? = null
        try {
            configuredNetworks = wifiManager?.configuredNetworks
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (configuredNetworks != null) {
            var formatSSID = ssid
            if (formatSSID.startsWith("\"") == false) {
                formatSSID = "\"" + formatSSID + "\""
            }
            for (config in configuredNetworks) {
                if (formatSSID == config.SSID) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Only an exact match counts, so a network that advertises any cipher or key flag, such as
     * [WPA2-PSK][ESS], is not treated as ESS-only.
     */
    private fun isEssNetwork(sr: ScanResult): Boolean {
        val capabilities = sr.capabilities
        return capabilities != null && capabilities == "[ESS]" ||
                capabilities != null && capabilities == "[WPS][ESS]"
    }

    companion object {
        /**
         * Key management is checked before WEP keys, so a PSK config returns 3 even if its first
         * WEP key is set; a non-null first WEP key alone gives 2.
         */
        fun getSecurityType(config: WifiConfiguration): Int {
            if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                return 3
            } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)
            ) {
                return 4
            } else if (config.wepKeys[0] != null) {
                return 2
            }
            return 1
        }


        fun getWifiIpAddress(context: Context): String {
            val wifiManager = context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            if (wifiInfo != null) {
                // Same low-byte-first decoding as gatewayAddress; an empty string comes back when
                // there is no connection info.
                val i = wifiInfo.ipAddress
                //	这里获取的IP是int型的，是反的，所以要进行转换
                return (i and 255).toString() + "." +
                        (i shr 8 and 255) + "." +
                        (i shr 16 and 255) + "." +
                        (i shr 24 and 255)
            }
            return ""
        }

        /**
         * Null entries and entries with empty SSIDs never match.
         */
        fun containsSsid(sr: List<ScanResult?>, ssid: String): Boolean {
            for (s in sr) {
                if (!TextUtils.isEmpty(s?.SSID) && s?.SSID == ssid) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * A null context makes the cast throw; the exception is caught, wifiManager stays null, and
     * every member falls back to its null default.
     */
    init {
        try {
            wifiManager = context?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            connectionInfo = wifiManager?.connectionInfo
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
