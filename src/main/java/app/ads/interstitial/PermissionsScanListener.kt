package app.ads.interstitial

/** Gets one app's permission status: the types (PermissionConstants) it holds and how many it was refused. */
interface PermissionsScanListener {
    fun onPermissionsScanned(permissions: List<Int>?, riskCount: Int)
}
