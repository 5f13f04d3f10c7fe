package app.storage;

import android.os.Environment;
import android.os.StatFs;

import app.storage.model.LongTriple;
import app.storage.model.Measurement;

import java.util.Locale;

/**
 * Turns a byte count into an amount with a unit (B, KB, MB, GB, TB, steps of 1024).
 */
public class FileSizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static Measurement toMeasurement(long bytes) {
        Measurement m = new Measurement();
        double amount = bytes;
        int i = 0;
        while (amount >= 1024 && i < UNITS.length - 1) {
            amount /= 1024;
            i++;
        }
        m.amount = amount;
        m.unit = UNITS[i];
        m.count = bytes;
        return m;
    }

    public static Measurement convert(long bytes) {
        return toMeasurement(bytes);
    }

    public static Measurement convertBytesToMeasure(long bytes) {
        return toMeasurement(bytes);
    }

    public static Measurement format(long bytes) {
        return toMeasurement(bytes);
    }

    public static Measurement formatFileSize(long bytes) {
        return toMeasurement(bytes);
    }

    public static Measurement formatSize(long bytes) {
        return toMeasurement(bytes);
    }

    public static Measurement measure(long bytes) {
        return toMeasurement(bytes);
    }

    /**
     * One decimal place (Locale.ENGLISH) followed by the unit, e.g. "12.5MB".
     */
    public static String convertStorage(long bytes) {
        Measurement m = toMeasurement(bytes);
        return String.format(Locale.ENGLISH, "%.1f", m.amount) + m.unit;
    }

    /**
     * Internal storage in bytes: first is the total, second the used and third the free space.
     */
    public static LongTriple getRomStorage() {
        LongTriple triple = new LongTriple();
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            triple.first = stat.getTotalBytes();
            triple.third = stat.getAvailableBytes();
            triple.second = triple.first - triple.third;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return triple;
    }

    /** Size settings shared with the scans: the step between units. */
    public static final class Config {
        public final int unitStep = 1024;
    }

    private static final FileSizeFormatter INSTANCE = new FileSizeFormatter();

    public final Config config = new Config();

    public static FileSizeFormatter getInstance() {
        return INSTANCE;
    }
}
