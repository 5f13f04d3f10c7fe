package app.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Locale;

/**
 * File copy and delete, file names, and byte counts split into an amount and a unit.
 */
public class FileUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Creates the target's parent directories; false when the copy fails.
     */
    public static boolean copyFile(File src, File dst) {
        if (src == null || dst == null || !src.isFile()) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * The part after the last '/'.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static int unitIndex(long size) {
        double amount = size;
        int i = 0;
        while (amount >= 1024 && i < UNITS.length - 1) {
            amount /= 1024;
            i++;
        }
        return i;
    }

    /**
     * The unit formatSize uses for this size, e.g. "MB".
     */
    public static String getSizeUnit(long size) {
        return UNITS[unitIndex(size)];
    }

    /**
     * The amount alone in the unit of getSizeUnit, formatted with pattern (Locale.ENGLISH).
     */
    public static String formatSize(long size, String pattern) {
        return String.format(Locale.ENGLISH, pattern, size / Math.pow(1024, unitIndex(size)));
    }

    /**
     * Amount with one decimal followed by the unit, e.g. "1.5MB".
     */
    public static String formatSize(long size) {
        return formatSize(size, "%.1f") + getSizeUnit(size);
    }

    /**
     * The first path, or null when there is none.
     */
    public static String toPathString(Collection<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return null;
        }
        return paths.iterator().next();
    }

    /**
     * Creates the directory and an empty file in it; the file is returned even if creation fails.
     */
    public static File createFile(String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static boolean copyFile(String src, String dst) {
        return src != null && dst != null && copyFile(new File(src), new File(dst));
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /**
     * Renames, or copies when renaming fails; the source is left for the caller to delete.
     */
    public static boolean move(File src, File dst) {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return src.renameTo(dst) || copyFile(src, dst);
    }

    public static boolean delete(String path) {
        return deleteFile(path);
    }
}
