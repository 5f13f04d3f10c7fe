package app.ads.interstitial

import app.storage.KeyValueStore
import java.util.Locale

/**
 * Shows a Celsius reading in the unit chosen on the temperature settings screen
 * ("Temperature_setting": Temperature_C or Temperature_F).
 */
object TemperatureFormatter {

    private fun isFahrenheit(): Boolean =
        KeyValueStore.getInstance().getString("Temperature_setting", "Temperature_C") != "Temperature_C"

    /** The reading with one decimal and its unit. 30 °C gives "30.0℃", or "86.0℉" in Fahrenheit. */
    @JvmStatic
    fun format(celsius: Double): String {
        val value = if (isFahrenheit()) celsius * 9 / 5 + 32 else celsius
        return String.format(Locale.ENGLISH, "%.1f", value) + unit()
    }

    @JvmStatic
    fun unit(): String = if (isFahrenheit()) "℉" else "℃"

    @JvmStatic
    fun getUnitName(): String = unit()
}
