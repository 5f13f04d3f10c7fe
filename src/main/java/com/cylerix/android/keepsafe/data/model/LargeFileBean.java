package com.cylerix.android.keepsafe.data.model;

/**
 * A file over the large-file threshold; ordered by size.
 */
public class LargeFileBean implements Comparable<LargeFileBean> {
    public String path;
    public long size;
    public ApkInfo apkInfo;

    public String getPackageName() {
        return apkInfo == null ? null : apkInfo.getPackageName();
    }

    @Override
    public int compareTo(LargeFileBean o) {
        return Long.compare(size, o.size);
    }
}
