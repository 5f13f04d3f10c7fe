/*
 * Reads A/B and ad switches from Firebase Remote Config and turns each one into a Boolean or Int
 * for callers. init must run first. It sets a 12-hour minimum fetch interval, registers the
 * in-code defaults from getDefaultMap and starts one fetch-and-activate. Every getter then reads
 * the active values through getRemoteBoolean or getRemoteLong on the shared FirebaseRemoteConfig
 * instance. Most getters log the derived value next to the raw one, and several return a fixed
 * value if the read throws.
 */
package com.cylerix.android.keepsafe.util

import android.util.Log
import com.android.pelrivik.statistics.UpEventUtil
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigUtils {

    private val TAG = RemoteConfigUtils::class.java.simpleName

    @Volatile
    private var initialized = false

    fun isEnabled(): Boolean = true

    /**
     * A key with no default and no fetched value reads as the library's static default of 0, which
     * the 0/1 comparisons below treat as one of their two cases.
     */
    fun getRemoteLong(key: String) = FirebaseRemoteConfig.getInstance().getLong(key)

    val isForwardInsertAd: Boolean
        get() {
            var isSwitchOff: Boolean
            try {
                // The default for this key is true, so the result stays true until a fetched value
                // says false; the catch also yields true.
                isSwitchOff = getRemoteBoolean("ab_forward_insert_ad")
            } catch (e: Exception) {
                isSwitchOff = true
                e.printStackTrace()
            }

            Log.d(TAG, "KEY_AB_AB_FORWARD_INSERT_AD: " + isSwitchOff + " , origin value: " + getRemoteBoolean("ab_forward_insert_ad"))
            return isSwitchOff
        }

    val isExitInsertAd: Boolean
        get() {
            var isSwitchOff: Boolean
            try {
                isSwitchOff = getRemoteBoolean("ab_exit_insert_ad")
            } catch (e: Exception) {
                isSwitchOff = false
            }
            Log.d(TAG, "ab_exit_insert_ad RemoteConfigUtils isSwitchOff: $isSwitchOff")
            return isSwitchOff
        }

    val isAdMediationInsert: Boolean
        get() {
            var isSwitchOff: Boolean
            try {
                // Only exactly 1 counts; the default 0 and any other number, such as 2, give
                // false.
                isSwitchOff = getRemoteLong("AD_Mediation_Insert") == 1L
            } catch (e: Exception) {
                isSwitchOff = false
            }
            Log.d(TAG, "AD_Mediation_Insert RemoteConfigUtils isSwitchOff: $isSwitchOff")
            return isSwitchOff
        }

    val isSplashAdInsertOrGoogle: Boolean
        get() {
            val ab = getRemoteLong("ab_splash_insert_or_google")
            // True only for 0. The default is 1, so this stays false until the remote value is 0.
            val isSwitchOff = ab == 0L
            Log.d(TAG, "isSplashAdInsertOrGoogle: $isSwitchOff , origin value: $ab")
            return isSwitchOff
        }

    val isVirusScanTest: Boolean
        get() {
            // Returns the raw flag, whose default in getDefaultMap is true.
            val flag = getRemoteBoolean("VirusScanTest")
            Log.d(TAG, "isSwitchOff: $flag , origin value: $flag")
            return flag
        }

    // The remote value is only logged; the result is always false.
    val isLowPowerOn: Boolean
        get() {
            val lowPwOnAB = getRemoteBoolean("Firebase_AB_LCM")
            Log.d(TAG, "lowPowerOn: $lowPwOnAB , origin value: $lowPwOnAB")
            return false
        }

    // The remote value is only logged; the result is always false.
    val isSideBarTest: Boolean
        get() {
            val abLong = getRemoteLong("Firebase_AB_Sidebar_UnScribe")
            val sideBarABTest: Boolean = abLong == 1L
            Log.d(TAG, "sideBarTest: $sideBarABTest , origin value: $abLong")
            return false
        }

    val isLockTest: Boolean
        get() {
            val ab = getRemoteLong("AB_VIP_Freetrail")
            // True for 0, which is also the default, so this is true unless a fetched value is
            // non-zero.
            val lockTest = ab == 0L
            Log.d(TAG, "lockTest: $lockTest , origin value: $ab")
            return lockTest
        }

    fun isDirectPurchase(): Boolean {
        val ab = getRemoteLong("AB_Direct_Purchase")
        // AB_Direct_Purchase has no entry in getDefaultMap, so before a fetch it reads 0 and this
        // returns false.
        val isSwitchOff = ab == 1L
        Log.d(TAG, "lockTest: $isSwitchOff , origin value: $ab")
        return isSwitchOff
    }

    fun isExitTest(): Boolean {
        val remoteBoolean = getRemoteBoolean("ExitAdAB")
        // Inverts the flag, so the default ExitAdAB value of true gives false here.
        val exitTest = !remoteBoolean
        Log.d(TAG, "exitTest: $exitTest , origin value: $remoteBoolean")
        return exitTest
    }

    fun getRemoteBoolean(key: String) = FirebaseRemoteConfig.getInstance().getBoolean(key)

    val startPushMinute: Int
        get() {
            var minute: Int
            try {
                // toInt keeps only the low 32 bits of the Long, so only values within Int range
                // come through unchanged.
                minute = getRemoteLong("ab_start_push_minute").toInt()
            } catch (e: Exception) {
                minute = 0
                e.printStackTrace()
            }

            Log.d(TAG, "notify forbiden minute: " + minute + " , origin value: " + getRemoteLong("ab_start_push_minute"))
            return minute
        }

    val directPurchaseGrade: Int
        get() {
            var grade: Int
            try {
                grade = getRemoteLong("ab_direct_purchase_grade").toInt()
            } catch (e: Exception) {
                grade = 0
                e.printStackTrace()
            }

            Log.d(TAG, "ab_direct_purchase_grade: " + grade + " , origin value: " + getRemoteLong("ab_direct_purchase_grade"))
            return grade
        }

    val shieldButtonText: Int
        get() {
            var shieldButtonText: Int
            try {
                shieldButtonText = getRemoteLong("Shield_Button_Text").toInt()
            } catch (e: Exception) {
                // The fallback of 3 matches the default for Shield_Button_Text in getDefaultMap.
                shieldButtonText = 3
                e.printStackTrace()
            }
            Log.d(TAG, "Shield_Button_Text: " + shieldButtonText + " , origin value: " + getRemoteLong("Shield_Button_Text"))
            return shieldButtonText
        }


    // 首页插屏
    val homeInsertVipGrade: Int
        get() {
            var homeInsertVipGrade: Int
            try {
                homeInsertVipGrade = getRemoteLong("Home_Insert_Vip_Grade").toInt()
            } catch (e: Exception) {
                // The fallback of 1 matches this key's default in getDefaultMap.
                homeInsertVipGrade = 1
                e.printStackTrace()
            }
            Log.d(TAG, "Home_Insert_Vip_Grade: " + homeInsertVipGrade + " , origin value: " + getRemoteLong("Home_Insert_Vip_Grade"))
            return homeInsertVipGrade
        }


    val interstitialAdBest: Int
        get() {
            var intersistialAdBest: Int
            try {
                intersistialAdBest = getRemoteLong("InterstitialAd_best").toInt()
            } catch (e: Exception) {
                intersistialAdBest = 0
                e.printStackTrace()
            }
            Log.d(TAG, "InterstitialAd_best: " + intersistialAdBest + " , origin value: " + getRemoteLong("InterstitialAd_best"))
            return intersistialAdBest
        }


    val interstitialAdLoadTime: Int
        get() {
            var interstitialAdLoadTime: Int
            try {
                interstitialAdLoadTime = getRemoteLong("InterstitialAd_load_time").toInt()
            } catch (e: Exception) {
                interstitialAdLoadTime = 0
                e.printStackTrace()
            }
            Log.d(TAG, "InterstitialAd_load_time: " + interstitialAdLoadTime + " , origin value: " + getRemoteLong("InterstitialAd_load_time"))
            return interstitialAdLoadTime
        }


    // 插屏加载间隔时间
    val interstitialAdLoadInterval: Int
        get() {
            var interstitialAdLoadInterval: Int
            try {
                interstitialAdLoadInterval = getRemoteLong("InterstitialAd_load_interval").toInt()
            } catch (e: Exception) {
                interstitialAdLoadInterval = 0
                e.printStackTrace()
            }
            Log.d(TAG, "InterstitialAd_load_interval: " + interstitialAdLoadInterval + " , origin value: " + getRemoteLong("InterstitialAd_load_interval"))
            return interstitialAdLoadInterval
        }


    fun init() {
        if (initialized) {
            return
        }
        // Reported only on the first call, because the flag is checked on entry and set right
        // after this line.
        UpEventUtil.reportEvent("ABTest_Init")
        // Set before the Firebase calls, so a second call during or after setup returns at once
        // and never re-registers defaults or refetches.
        initialized = true

        with(FirebaseRemoteConfig.getInstance()) {
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(43200L).build()
            setConfigSettingsAsync(configSettings)
            // Registered asynchronously. Reads made before this completes get the library's static
            // defaults (false or 0) instead of this map.
            setDefaultsAsync(getDefaultMap())
            // Fetched values take effect only once this completes, and getters called earlier
            // still see defaults. task.result is true when newly fetched values were activated.
            fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val updated = task.result
                    Log.d(TAG, "Config params updated : $updated")
                }
            }
        }
    }

    private fun getDefaultMap(): Map<String, Any?> {
        // The Int and Boolean values here are what getRemoteLong and getRemoteBoolean return
        // before a fetch. Keys not listed, such as AB_Direct_Purchase, fall back to the library
        // defaults.
        return mapOf(
            "AB_OpenBidding" to 0,
            "VirusScanTest" to true,
            "Firebase_AB_Sidebar_UnScribe" to 0,
            "ExitAdAB" to true,
            "Firebase_AB_LCM" to false,
            "StartAD_Switch" to false,
            "AB_VIP_Freetrail" to 0,
            "ab_splash_insert_or_google" to 1,
            "ab_start_push_minute" to 0,
            "Home_Insert_Vip_Grade" to 1,
            "ab_direct_purchase_grade" to 0,
            "Shield_Button_Text" to 3,
            "InterstitialAd_load_interval" to 0,
            "InterstitialAd_load_time" to 1,
            "InterstitialAd_best" to 1,
            "ab_forward_insert_ad" to true,
            "ab_exit_insert_ad" to false,
            "AD_Mediation_Insert" to 0
        )
    }
}
