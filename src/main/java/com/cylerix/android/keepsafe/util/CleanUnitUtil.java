/*
 * Static helpers that turn byte counts and sizes into short strings, and that compute used storage
 * and RAM as total minus available. Each formatter builds a new DecimalFormat with Locale.ENGLISH
 * symbols, so the decimal separator is a dot whatever the device language. formatStorageBytes
 * hands the byte count to StorageUtil, then lets formatStorageSize pick the number of decimals
 * from the resulting unit.
 */
package com.cylerix.android.keepsafe.util;

import android.content.Context;

import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CleanUnitUtil {

    public static double divide2(double dividend, double divisor) {
        // Uses a fixed scale of 10 decimal places with half-up rounding, so divide2(2, 3) gives
        // 0.6666666667.
        return divideWithScale(dividend, divisor, 10);
    }

    public static long getUsedStorageBytes(Context ctx) {
        // The difference is cast to long, which drops any fraction.
        return (long) (DeviceUtils.getTotalStorageSize() - DeviceUtils.getAvailableStorageSize(ctx));
    }

    public static double divideWithScale(double dividend, double divisor, int scale) {
        // Zero is allowed; only a negative scale is rejected.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }

        // Going through Double.toString makes 0.1 exactly 0.1 rather than its binary expansion.
        // NaN or infinity makes the BigDecimal constructor throw NumberFormatException.
        BigDecimal b1 = new BigDecimal(Double.toString(dividend));
        BigDecimal b2 = new BigDecimal(Double.toString(divisor));

        // A zero divisor makes BigDecimal.divide throw ArithmeticException. Example:
        // divideWithScale(10, 4, 1) gives 2.5 and divideWithScale(1, 3, 2) gives 0.33.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String formatInteger(double days) {
        // Pattern 0 drops all decimals using DecimalFormat's default half-even rounding, so 2.5
        // gives 2 and 3.5 gives 4.
        DecimalFormat format = new DecimalFormat("0", new DecimalFormatSymbols(Locale.ENGLISH));
        return format.format(days);
    }

    public static String formatStorageBytes(long bytes) {
        StorageSize size = StorageUtil.toStorageSize(bytes);
        // The unit from StorageSize is appended with no space between number and unit.
        return formatStorageSize(size) + size.unit;
    }

    public static boolean hasPrefix(String packageName, String screenConfig) {
        return packageName.startsWith(screenConfig);
    }

    public static String formatUsedStorageGb(Context ctx) {
        DecimalFormat formatGB = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
        double totalSize = DeviceUtils.getTotalStorageGb();
        return formatGB.format(totalSize - DeviceUtils.getAvailableStorageGb(ctx)) + "GB";
    }

    public static String formatBytes(long size) {
        StringBuffer bytes = new StringBuffer();
        DecimalFormat format = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.ENGLISH));
        // Each branch divides by the matching power of 1024, so the shown value is at least 1, and
        // ###.0 always keeps one decimal. Example: 1536 bytes takes the KB branch, 1536 / 1024 =
        // 1.5, giving 1.5KB, while 1048576 gives 1.0MB.
        if (size >= 1024 * 1024 * 1024) {
            double i = (size / (1024.0 * 1024 * 1024));
            bytes.append(format.format(i)).append("GB");
        } else if (size >= 1024 * 1024) {
            double i = (size / (1024.0 * 1024));
            bytes.append(format.format(i)).append("MB");
        } else if (size >= 1024) {
            double i = (size / (1024.0));
            bytes.append(format.format(i)).append("KB");
        } else if (size < 1024) {
            // Zero and negative sizes both print as 0B.
            if (size <= 0) {
                bytes.append("0").append("B");
            } else {
                bytes.append((int) size).append("B");
            }
        }
        return bytes.toString();
    }

    public static String formatNumber(double size) {
        // Values at or below zero print with no decimals; positive values get one.
        DecimalFormat format = size <= 0 ? new DecimalFormat("0", new DecimalFormatSymbols(Locale.ENGLISH)) : new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
        return format.format(size);
    }

    public static String formatStorageSize(StorageSize size) {
        // GB and MB keep two decimals, KB keeps one, and any other unit gets none.
        if (size.unit.equals("GB")) {
            DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            return format.format(size.value);
        } else if (size.unit.equals("MB")) {
            DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            return format.format(size.value);
        } else if (size.unit.equals("KB")) {
            DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
            return format.format(size.value);
        }
        DecimalFormat format = new DecimalFormat("0", new DecimalFormatSymbols(Locale.ENGLISH));
        return format.format(size.value);
    }

    public static String formatWithUnit(double size, String unit) {
        // One decimal is kept only for a positive GB size. MB and every other unit get none, and
        // any size at or below zero prints as 0.
        DecimalFormat format = size <= 0 ? new DecimalFormat("0", new DecimalFormatSymbols(Locale.ENGLISH)) : (unit.equals("GB") ? new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH)) : new DecimalFormat("0", new DecimalFormatSymbols(Locale.ENGLISH)));
        String ret = format.format(size);
        String unitS = "G";
        // Only MB becomes M; every other unit, GB included, gets G. Example: 12.34 with GB gives
        // 12.3G, and 512 with MB gives 512M.
        if (unit.equals("MB"))
            unitS = "M";
        ret += unitS;
        return ret;
    }

    /** RAM in use now: total minus available, in bytes. */
    public static long getUsedRamSize(Context ctx) {
        return DeviceUtils.getTotalRam() - DeviceUtils.getFreeRam(ctx);
    }
}
