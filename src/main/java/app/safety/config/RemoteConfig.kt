/*
 * Holds Firebase Remote Config key names, local default values and typed getters that log each
 * value they read. Every getter goes through getConfig, which fetches the Remote Config singleton.
 * If that lookup throws, getConfig initializes FirebaseApp with the application context from
 * AppContextHolder and tries once more. getDefaults only exposes the default map; the getters
 * return whatever the Remote Config instance currently holds.
 */
package app.safety.config

import com.pelrivik.android.base.utils.L
import app.base.AppContextHolder
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object RemoteConfig {

    // Firebase Remote Config keys
    const val junkfileSubscriptShow = "rc_Notification_JunkfileSubscript_Show"
    const val cpuSubscriptShow = "rc_Notification_CpuSubscript_Show"
    const val firstPushDuration = "rc_FirstPush_Duration"
    const val universalPushDuration = "rc_Universal_Push_Duration"
    const val pushClamStartTime = "rc_PushClam_StartTime"
    const val pushClamEndTime = "rc_PushClam_EndTime"
    const val pushClickedTime = "rc_push_clicked_time"
    const val phoneBoostedPushShow = "rc_PhoneboostedPush_Show"
    const val cpuCoolPushShow = "rc_CpuCoolPush_Show"
    const val lowBatteryShow = "rc_LowBattery_Show"
    const val batteryPercentage = "rc_Battery_Percentage"
    /**
     * Unlike the keys above, this one carries a v3_ prefix instead of rc_.
     */
    const val residentDetectDuration = "v3_resident_detect_duration"


    fun getDefaults(): Map<String, Any> {
        return defaults
    }

    /**
     * Initialized when the object is first accessed, so getDefaults never sees it null even though
     * it is declared below. Values are Int except batteryPercentage, a String made of
     * comma-separated colon pairs such as 10:30.
     */
    private val defaults: Map<String, Any> =
        mapOf(
            junkfileSubscriptShow to 500,
            cpuSubscriptShow to 36,
            firstPushDuration to 5,
            universalPushDuration to 20,
            pushClamStartTime to 23,
            pushClamEndTime to 6,
            pushClickedTime to 3,
            phoneBoostedPushShow to 85,
            cpuCoolPushShow to 36,
            lowBatteryShow to 20,
            batteryPercentage to "10:30,30:60",
            residentDetectDuration to 30,
        )

    fun getConfig(): FirebaseRemoteConfig {
        return try {
            FirebaseRemoteConfig.getInstance()
        } catch (e: Throwable) {
            // On failure, initialize FirebaseApp and try again
            FirebaseApp.initializeApp(AppContextHolder.getInstance().getContext())
            // This second lookup sits outside the try, so a repeated failure propagates to the
            // caller.
            FirebaseRemoteConfig.getInstance()
        }
    }


    // Reads a string value
    fun getString(key: String): String {
        return getConfig().getString(key)

    }

    // Reads a long value
    fun getLong(key: String): Long {
        // Remote Config's getLong yields 0 for a key with no remote or default value.
        return getConfig().getLong(key)
    }

    fun getJunkfileSubscriptShow(): Long {
        // also logs the key and value under the tag TAG and returns the value unchanged; the
        // getters below follow the same pattern.
        return getLong(junkfileSubscriptShow).also {
            L.log("TAG", "${junkfileSubscriptShow} : $it")
        }
    }

    fun getFirstPushDuration(): Long {
        return getLong(firstPushDuration).also {
            L.log("TAG", "${firstPushDuration} : $it")
        }
    }


    fun getUniversalPushDuration(): Long {
        return getLong(universalPushDuration).also {
            L.log("TAG", "${universalPushDuration} : $it")
        }
    }

    fun getPushClamStartTime(): Long {
        return getLong(pushClamStartTime).also {
            L.log("TAG", "${pushClamStartTime} : $it")
        }
    }


    fun getPushClamEndTime(): Long {
        return getLong(pushClamEndTime).also {
            L.log("TAG", "${pushClamEndTime} : $it")
        }
    }

    fun getPushClickedTime(): Long {
        return getLong(pushClickedTime).also {
            L.log("TAG", "${pushClickedTime} : $it")
        }
    }

    fun getResidentDetectDuration(): Long {
        return getLong(residentDetectDuration).also {
            L.log("TAG", "${residentDetectDuration} : $it")
        }
    }

    fun getCpuCoolPushShow(): Long {
        return getLong(cpuCoolPushShow).also {
            L.log("TAG", "${cpuCoolPushShow} : $it")
        }
    }

    fun getLowBatteryShow(): Long {
        return getLong(lowBatteryShow).also {
            L.log("TAG", "${lowBatteryShow} : $it")
        }
    }

    fun getBatteryPercentage(): String {
        // Returned as the raw string; splitting the pairs is left to callers.
        return getString(batteryPercentage).also {
            L.log("TAG", "${batteryPercentage} : $it")
        }
    }
}
