package app.ads.interstitial;

import java.util.Locale;

import app.base.AppContextHolder;
import app.storage.AppUtils2;

/**
 * Sizes for the speed-up screens: used-RAM percentage and freed-memory amounts (bytes).
 */
public class FileSizeCalculator {

    private static final FileSizeCalculator INSTANCE = new FileSizeCalculator();

    public static FileSizeCalculator getInstance() {
        return INSTANCE;
    }

    /** Used RAM as a whole percentage, as text ("0".."100"). */
    public String getUsedMemoryPercent(boolean refresh, boolean round) {
        double usage = AppUtils2.getMemoryUsage(AppContextHolder.getInstance().getContext());
        return String.format(Locale.ENGLISH, "%d", round ? Math.round(usage) : (long) usage);
    }

    public String getRamUsage(boolean refresh, boolean round) {
        return getUsedMemoryPercent(refresh, round);
    }

    /** Freed bytes; a drop in free memory counts as nothing freed. */
    public int toCleanSize(int bytes) {
        return Math.max(bytes, 0);
    }

    public String toReadableCount(int bytes) {
        return String.valueOf(toCleanSize(bytes));
    }
    private float lastPercent = -1f;

    /** Used RAM in percent, measured once and kept until refresh (or a finished speed-up) asks again. */
    public float getPercent(boolean refresh) {
        if (refresh || lastPercent < 0f) {
            lastPercent = (float) AppUtils2.getMemoryUsage(AppContextHolder.getInstance().getContext());
        }
        return lastPercent;
    }

    /** The percentage shown as text: getPercent rounded. */
    public int getDisplayPercent(boolean refresh) {
        return Math.round(getPercent(refresh));
    }

    /** After a speed-up the memory is measured again. */
    public void onSpeedUpDone() {
        getPercent(true);
    }
}
