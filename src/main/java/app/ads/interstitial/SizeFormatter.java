package app.ads.interstitial;

import java.util.Locale;

import app.storage.model.Measurement;

/**
 * Writes the amount of a measured size as text (one decimal place, English digits); the unit is
 * shown separately by the callers, unless they pass it in.
 */
public class SizeFormatter {

    public static String format(double amount) {
        return String.format(Locale.ENGLISH, "%.1f", amount);
    }

    public static String format(double amount, String unit) {
        return format(amount) + unit;
    }

    public static String format(Measurement measurement) {
        return format(measurement.amount);
    }

    public static String formatSize(Measurement measurement) {
        return format(measurement.amount);
    }

    public static String formatAmount(double amount) {
        return format(amount);
    }

    public static String convertMeasureToString(Measurement measurement) {
        return format(measurement.amount);
    }
}
