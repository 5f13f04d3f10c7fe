/*
 * Turns byte counts into readable sizes, either as a formatted string or as a StorageSize
 * value-and-unit pair, using 1024-based units. Also reports total and available bytes of the data
 * partition, read through StatFs.
 */
package com.pelrivik.android.base.utils;

import android.os.Environment;
import android.os.StatFs;

import com.pelrivik.android.base.utils.model.SDCardInfo;
import com.pelrivik.android.base.utils.model.StorageSize;

public class StorageUtil {
    /**
     * Picks the largest unit the size reaches. MB and KB drop the decimal above 100: 157286400
     * bytes is 150.0 MB, so "150 MB", while 1536 gives "1.5 KB". String.format uses the default
     * locale, so the decimal separator can differ by device.
     */
    public static String formatSize(long size) {
        if (size >= (1024 * 1024 * 1024L)) {
            return String.format("%.1f GB", (float) size / (1024 * 1024 * 1024L));
        } else if (size >= (1024 * 1024L)) {
            float mb = (float) size / (1024 * 1024L);
            return String.format(mb > 100 ? "%.0f MB" : "%.1f MB", mb);
        } else if (size >= 1024) {
            float kb = (float) size / 1024;
            return String.format(kb > 100 ? "%.0f KB" : "%.1f KB", kb);
        } else
            return String.format("%d B", size);
    }

    /**
     * bytes keeps the raw count, and value is expressed in the chosen unit. Example: 1536 is at
     * least 1024 but below 1048576, so value is 1.5 and unit is "KB".
     */
    public static StorageSize toStorageSize(long size) {
        StorageSize result = new StorageSize();
        result.bytes = size;
        if (size >= (1024 * 1024 * 1024L)) {
            result.unit = "GB";
            double v = new Double(size);
            result.value = v / (1024 * 1024 * 1024L);
        } else if (size >= (1024 * 1024L)) {

            double v = new Double(size);
            result.value = v / (1024 * 1024L);
            if (result.value > 1024) {
                result.unit = "GB";
            } else {
                result.unit = "MB";
            }
        } else if (size >= 1024) {
            double v = new Double(size);
            result.value = v / 1024;
            if (result.value > 1024) {
                result.unit = "MB";
                result.value = new Double(size) / (1024 * 1024L);
            } else {
                result.unit = "KB";
            }
        } else {
            double v = new Double(size);
            if (v > 1024) {
                result.unit = "KB";
                result.value = v / 1024;
            } else {
                result.unit = "B";
                result.value = v;
            }
        }
        return result;
    }

    /**
     * Block count times block size gives bytes. Both counts are long, so the products are computed
     * in long and do not overflow int. Available blocks count only the space open to apps.
     */
    public static SDCardInfo getDataStorageInfo() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        SDCardInfo sdCardInfo = new SDCardInfo();
        sdCardInfo.totalSize = totalBlocks * blockSize;  //总空间
        sdCardInfo.availableSize = availableBlocks * blockSize;  //剩余空间
        return sdCardInfo;
    }
}
