/*
 * Chooses the splash and interstitial position numbers once, when the object is first accessed,
 * from a placement flag. Two getters expose the values; InterstitialAds.getRetryDelay reads the
 * interstitial one.
 */
package app.ads.interstitial

import android.util.Log
import app.ads.interstitial.AbTestManager.PlacementFlags

/**
 * 获取广告位 ID
 *
 * 开关位置：根据 PlacementFlags.isNewPlacementEnabled() 的值
 * - false: 开屏=208, 插屏=207
 * - true: 开屏=209, 插屏=209
 */
object PlacementIds {

    /**
     * 开屏广告位
     */
    private val splashPositionId: Int

    /**
     * 插屏广告位
     */
    private val interstitialPositionId: Int

    init {
        // 基于开关计算广告位
        splashPositionId = if (PlacementFlags.isNewPlacementEnabled()) {
            100710209
        } else {
            100710208
        }

        interstitialPositionId = if (PlacementFlags.isNewPlacementEnabled()) {
            100710209
        } else {
            100710207
        }

        Log.d("PlacementId", ":POSITION_INTERSTITIAL-> $interstitialPositionId" +
                "   POSITION_INTERSTITIAL_SPLASH-> $splashPositionId")
    }

    /**
     * 获取插屏广告位 ID
     */
    fun getInterstitialPosition(): Int = interstitialPositionId

    /**
     * 获取开屏广告位 ID
     */
    fun getSplashPosition(): Int = splashPositionId
}
