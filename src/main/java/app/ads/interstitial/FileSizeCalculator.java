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

    // Image clean: the picture scan and the recycle bin (ImageFileScanner does the work).

    public void clearCache() { com.cylerix.android.keepsafe.ui.imageclean.ImageFileScanner.clearCache(); }

    public java.util.List<java.io.File> getScreenshotFiles() { return com.cylerix.android.keepsafe.ui.imageclean.ImageFileScanner.getScreenshotFiles(); }

    public java.util.List<java.io.File> getBigFiles() { return com.cylerix.android.keepsafe.ui.imageclean.ImageFileScanner.getBigFiles(); }

    public java.util.List<java.io.File> getDimFiles(android.content.Context context) { return com.cylerix.android.keepsafe.ui.imageclean.ImageFileScanner.getDimFiles(); }

    public java.util.List<java.io.File> getThumbFiles() { return com.cylerix.android.keepsafe.ui.imageclean.ImageFileScanner.getThumbFiles(); }

    public java.util.Map<String, java.util.ArrayList<String>> getRepeatFiles() { return com.cylerix.android.keepsafe.ui.imageclean.ImageFileScanner.getRepeatFiles(); }

    public java.util.List<String> getFilePaths(java.util.List<java.io.File> files) { return com.cylerix.android.keepsafe.ui.imageclean.ImageFileScanner.getFilePaths(files); }

    public long getFilesSize(java.util.List<java.io.File> files) { return com.cylerix.android.keepsafe.ui.imageclean.ImageFileScanner.getFilesSize(files); }

    public long getTotalSize(java.util.List<java.io.File> files) { return getFilesSize(files); }

    public long getFileSize(String path) { return new java.io.File(path).length(); }

    public long getSize(String path) { return getFileSize(path); }

    public boolean delete(String path) { return new java.io.File(path).delete(); }

    public void cleanExpired(int keepDays) { com.cylerix.android.keepsafe.ui.imageclean.ImageFileScanner.cleanExpired(keepDays); }

    public java.util.List<java.io.File> getTrashFiles() { return com.cylerix.android.keepsafe.ui.imageclean.ImageFileScanner.getTrashFiles(); }

    /** Recycle-bin file name of an absolute path, and back. */
    public static String encode(String path) { return com.cylerix.android.keepsafe.ui.imageclean.ImageFileScanner.encode(path); }

    public static String decode(String name) { return com.cylerix.android.keepsafe.ui.imageclean.ImageFileScanner.decode(name); }

    public static String getRecycleName(String path) { return encode(path); }

    public static String getRestorePath(String name) { return decode(name); }

    public static String resolvePath(String name) { return decode(name); }
}
