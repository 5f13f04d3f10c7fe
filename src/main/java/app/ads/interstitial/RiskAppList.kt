/*
 * Keeps an in-memory list of package names that is loaded lazily from one comma-separated value in
 * KeyValueStore. Every change through addRiskApp or removeRiskApp writes the whole list back. The
 * first call to getRiskAppList fills the list, and all other members go through it, so the stored
 * value is read only once per process.
 */
package app.ads.interstitial

import app.storage.KeyValueStore

object RiskAppList {
    @JvmField
    var riskAppList: ArrayList<String>? = null
    fun getRiskAppList(): ArrayList<String>? {
        if (riskAppList == null) {
            riskAppList = ArrayList()
            val list: String = KeyValueStore.getInstance().getString("key_install_risk_app_page_list", "")
            // An empty stored string gives an empty list rather than one blank entry.
            if (list.isNotEmpty()) {
                riskAppList?.addAll(list.split(","))
            }
        }
        return riskAppList
    }

    fun removeRiskApp(packageName: String) {
        val list = getRiskAppList()
        // Only the first matching entry is removed, and the list is saved only if something was
        // removed.
        if (list?.remove(packageName) == true) {
            saveRiskAppList()
        }
    }

    fun saveRiskAppList() {
        var str = StringBuffer()
        var index = 0
        for (item in getRiskAppList().orEmpty()) {
            // Joins the items with commas and no trailing separator, for example [a, b] becomes
            // "a,b".
            if (index++ == 0) {
                str.append(item)
            } else {
                str.append(",").append(item)
            }
        }
        KeyValueStore.getInstance()
            .putStringMmkv("key_install_risk_app_page_list", str.toString())
    }

    fun getRiskAppCount(): Int {
        return getRiskAppList()?.size ?: 0
    }

    fun addRiskApp(packageName: String) {
        // Duplicates are not checked, so adding a package twice stores it twice.
        getRiskAppList()?.add(packageName)
        saveRiskAppList()
    }
}
