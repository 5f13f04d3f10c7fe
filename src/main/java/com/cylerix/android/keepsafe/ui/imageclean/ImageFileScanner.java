/*
 * Finds picture files under shared storage and sorts them into clean-up groups: screenshots, big,
 * blurred, thumbnail caches and exact duplicates, plus the files in the recycle bin. getImages
 * walks the storage tree once and keeps the list in a static field that every group getter reads
 * until clearCache drops it. Each getter works on its own copy. Every getter except getThumbFiles
 * leaves out files inside a ".thumbnails" folder. Blur is judged on a 64x64 gray copy of each
 * picture, and duplicates are matched first by equal size and then by equal MD5. The recycle bin
 * is listed fresh on each call and is not cached.
 */
package com.cylerix.android.keepsafe.ui.imageclean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.storage.StorageHelper;

/**
 * The image-clean scan over the pictures in shared storage (walked once and kept until
 * clearCache): screenshots, big pictures, blurred pictures (little edge energy), thumbnail
 * caches, exact duplicates, and the recycle bin (files named "folderId:encodedPath").
 */
public final class ImageFileScanner {

    /** Pictures from this size on count as big. */
    public static final long BIG_SIZE = 2L * 1024 * 1024;
    /** Below this variance of the Laplacian a picture counts as blurred. */
    public static final double BLUR_THRESHOLD = 100.0;
    /**
     * Matched as a lowercased suffix after a dot, so "A.JPG" counts, while a picture without one
     * of these endings is never picked up.
     */
    private static final String[] IMAGE_EXT = {"jpg", "jpeg", "png", "webp", "bmp", "gif"};

    /**
     * Null until the first getImages call; it is only read and written inside synchronized static
     * methods, so the class lock guards it.
     */
    private static List<File> images;

    private ImageFileScanner() {
    }

    public static synchronized void clearCache() {
        // The next getImages walks the storage again; lists already handed out are copies and do
        // not change.
        images = null;
    }

    /** All picture files under shared storage (outside the recycle bin). */
    public static synchronized List<File> getImages() {
        // The walk runs while holding the class lock, so a second caller waits for the first walk
        // and does not start another.
        if (images == null) {
            images = new ArrayList<>();
            File trash = new File(StorageHelper.getRecycleDir());
            walk(Environment.getExternalStorageDirectory(), trash, images);
        }
        // Returns a copy so callers can change their list without touching the cache.
        return new ArrayList<>(images);
    }

    private static void walk(File dir, File trash, List<File> out) {
        // listFiles gives null for a folder that cannot be read, and that folder is then skipped
        // like an empty one.
        File[] files = dir == null ? null : dir.listFiles();
        // The recycle folder is matched by absolute path, so its whole subtree is skipped and
        // binned files never show up as live pictures.
        if (files == null || dir.getAbsolutePath().equals(trash.getAbsolutePath())) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                walk(f, trash, out);
            } else if (isImage(f) && f.length() > 0) {
                out.add(f);
            }
        }
    }

    static boolean isImage(File f) {
        String name = f.getName().toLowerCase(Locale.ENGLISH);
        for (String ext : IMAGE_EXT) {
            if (name.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inThumbnails(File f) {
        // Checks every ancestor, case-insensitively, so "/x/.Thumbnails/a/b.jpg" counts as well.
        for (File p = f.getParentFile(); p != null; p = p.getParentFile()) {
            if (p.getName().equalsIgnoreCase(".thumbnails")) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<File> getScreenshotFiles() {
        ArrayList<File> out = new ArrayList<>();
        for (File f : getImages()) {
            // Matches anywhere in the lowercased path, so both a "Screenshots" folder and a
            // "screenshot_1.png" file qualify.
            if (!inThumbnails(f) && f.getAbsolutePath().toLowerCase(Locale.ENGLISH).contains("screenshot")) {
                out.add(f);
            }
        }
        return out;
    }

    public static ArrayList<File> getBigFiles() {
        ArrayList<File> out = new ArrayList<>();
        for (File f : getImages()) {
            // BIG_SIZE is 2 * 1024 * 1024 = 2,097,152 bytes, and a file of exactly that size
            // counts as big.
            if (!inThumbnails(f) && f.length() >= BIG_SIZE) {
                out.add(f);
            }
        }
        return out;
    }

    public static ArrayList<File> getThumbFiles() {
        ArrayList<File> out = new ArrayList<>();
        for (File f : getImages()) {
            if (inThumbnails(f)) {
                out.add(f);
            }
        }
        return out;
    }

    public static ArrayList<File> getDimFiles() {
        ArrayList<File> out = new ArrayList<>();
        for (File f : getImages()) {
            if (inThumbnails(f)) {
                continue;
            }
            // Decodes every picture in full, so this is the slowest getter.
            double v = laplacianVariance(f);
            // A result of -1 means the picture could not be read and is left out, so only values
            // in 0 up to just below 100 count as blurred.
            if (v >= 0 && v < BLUR_THRESHOLD) {
                out.add(f);
            }
        }
        return out;
    }

    /** Groups of byte-identical pictures (two or more), keyed by their digest. */
    public static HashMap<String, ArrayList<String>> getRepeatFiles() {
        Map<Long, List<File>> bySize = new HashMap<>();
        for (File f : getImages()) {
            if (!inThumbnails(f)) {
                // Grouping by byte length first means only files that share a size get hashed.
                bySize.computeIfAbsent(f.length(), k -> new ArrayList<>()).add(f);
            }
        }
        HashMap<String, ArrayList<String>> out = new HashMap<>();
        for (List<File> same : bySize.values()) {
            // A file with a unique size cannot have a byte-identical twin.
            if (same.size() < 2) {
                continue;
            }
            for (File f : same) {
                String md5 = md5(f);
                if (md5 != null) {
                    // A file that fails to read gets a null digest and joins no group.
                    out.computeIfAbsent(md5, k -> new ArrayList<>()).add(f.getAbsolutePath());
                }
            }
        }
        // Files of equal size but different content leave one-entry groups, which are removed
        // here. For example, three 1000-byte files with two equal digests end up as one group of
        // two.
        out.values().removeIf(list -> list.size() < 2);
        return out;
    }

    /** Gray levels of the picture scaled to size x size, or null when it cannot be read. */
    public static int[] grayPixels(File f, int size) {
        Bitmap src = BitmapFactory.decodeFile(f.getAbsolutePath());
        if (src == null) {
            return null;
        }
        // Scales to a square whatever the aspect ratio, so wide pictures are squeezed.
        Bitmap b = Bitmap.createScaledBitmap(src, size, size, true);
        int[] px = new int[size * size];
        b.getPixels(px, 0, size, 0, 0, size, size);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // Luma uses weights 299, 587 and 114 per thousand. Pure white gives 255, and pure red
            // gives 255*299/1000 = 76 after integer division.
            px[i] = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
        }
        return px;
    }

    /** Variance of the 4-neighbour Laplacian over a 64x64 gray copy; -1 when unreadable. */
    static double laplacianVariance(File f) {
        int n = 64;
        int[] g = grayPixels(f, n);
        if (g == null) {
            return -1;
        }
        double sum = 0, sq = 0;
        int count = 0;
        // The one-pixel border is skipped because it lacks neighbours, which leaves 62*62 = 3844
        // samples.
        for (int y = 1; y < n - 1; y++) {
            for (int x = 1; x < n - 1; x++) {
                // A flat area gives 0, while a pixel of 100 among four zeros gives -400, so sharp
                // edges produce large swings.
                int l = g[(y - 1) * n + x] + g[(y + 1) * n + x] + g[y * n + x - 1] + g[y * n + x + 1] - 4 * g[y * n + x];
                sum += l;
                sq += (double) l * l;
                count++;
            }
        }
        double mean = sum / count;
        // Variance is the mean of the squares minus the square of the mean. Blurred pictures have
        // small Laplacian values everywhere, so they give a low variance.
        return sq / count - mean * mean;
    }

    static String md5(File f) {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int r;
            while ((r = in.read(buf)) > 0) {
                md.update(buf, 0, r);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // The 16 digest bytes become 32 lowercase hex characters.
                sb.append(String.format(Locale.ENGLISH, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any read or digest failure gives null, and the caller then skips the file.
            return null;
        }
    }

    public static long getFilesSize(Collection<File> files) {
        long sum = 0;
        // A null collection yields 0.
        if (files != null) {
            for (File f : files) {
                sum += f.length();
            }
        }
        return sum;
    }

    public static ArrayList<String> getFilePaths(Collection<File> files) {
        ArrayList<String> out = new ArrayList<>();
        for (File f : files) {
            out.add(f.getAbsolutePath());
        }
        return out;
    }

    /** A file name standing for an absolute path (no separators, no ':'). */
    public static String encode(String path) {
        // URL_SAFE writes '-' and '_' instead of '+' and '/', and with no padding or line breaks
        // the result holds no '/' or ':', so it can serve as a file name. decode reverses it with
        // the same flags.
        return Base64.encodeToString(path.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String decode(String name) {
        return new String(Base64.decode(name, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
    }

    /** Pictures waiting in the recycle bin. */
    public static ArrayList<File> getTrashFiles() {
        ArrayList<File> out = new ArrayList<>();
        // Lists only the bin's top level; a missing folder gives null and an empty result.
        File[] files = new File(StorageHelper.getRecycleDir()).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    out.add(f);
                }
            }
        }
        return out;
    }

    /** Deletes recycle-bin pictures put there more than keepDays days ago. */
    public static void cleanExpired(int keepDays) {
        // The 24L forces long arithmetic so large keepDays do not overflow int; 7 days is
        // 604,800,000 ms. A file's age is taken from its lastModified time.
        long limit = System.currentTimeMillis() - keepDays * 24L * 3600 * 1000;
        for (File f : getTrashFiles()) {
            if (f.lastModified() < limit) {
                // The result of delete is ignored, so a file that fails to delete stays and is
                // tried again on the next call.
                f.delete();
            }
        }
    }
}
