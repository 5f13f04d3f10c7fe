package app.ads.interstitial

/** Receives the tracked permission groups an app holds and the count of its other platform permissions. */
interface PermissionListCallback {
    fun onResult(list: List<Int>, otherCount: Int)
}
