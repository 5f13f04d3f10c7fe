/*
 * Formats Celsius readings for display in the unit chosen by the "Temperature_setting" preference.
 * Only the exact value "Temperature_C", which is also the default, keeps Celsius; any other stored
 * value converts to Fahrenheit.
 */
package com.cylerix.android.keepsafe.util

import android.text.TextUtils
import com.pelrivik.android.base.utils.SPHelper

class TemperatureUtils {
    
    companion object {
        fun formatTemperature(temperature: Double): String {
            // The number is printed by Double's own toString without rounding, so 25.0 shows as
            // "25.0℃".
            return if (TextUtils.equals(
                    SPHelper.getInstance().getString("Temperature_setting", "Temperature_C"),
                    "Temperature_C"
                )
            ) "$temperature℃" else "${celsiusToFahrenheit(temperature)}℉"
        }
        
        fun celsiusToFahrenheit(cel: Double): Double {
            // F = C × 1.8 + 32; for example, 25.0 gives 77.0.
            return cel.times(1.8).plus(32.0)
        }
        
        fun formatTemperatureNumber(temperature: Double): String {
            return (if (TextUtils.equals(
                    SPHelper.getInstance().getString("Temperature_setting", "Temperature_C"),
                    "Temperature_C"
                )
            ) temperature else celsiusToFahrenheit(temperature)).toString()
        }
        
        fun getTemperatureUnit(): String {
            return if (TextUtils.equals(
                    SPHelper.getInstance().getString("Temperature_setting", "Temperature_C"),
                    "Temperature_C"
                )
            ) "℃" else "℉"
        }
    }
    
    
}
