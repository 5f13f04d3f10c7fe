package com.cylerix.android.keepsafe.data.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * APK files found by a scan; whiteListMap holds the whitelisted APK paths while the scan runs.
 */
public class UselessApk {
    private final List<ApkInfo> apkList = new ArrayList<>();
    private Map<String, TrashWhiteListInfo> whiteListMap;

    public List<ApkInfo> getApkList() { return apkList; }
    public void add(ApkInfo apkInfo) { apkList.add(apkInfo); }
    public Map<String, TrashWhiteListInfo> getWhiteListMap() { return whiteListMap; }
    public void setWhiteListMap(Map<String, TrashWhiteListInfo> whiteListMap) { this.whiteListMap = whiteListMap; }

    public long getTotalSize() {
        long size = 0;
        for (ApkInfo apkInfo : apkList) {
            size += apkInfo.getSize();
        }
        return size;
    }

    /** Drops the entries with these paths (the files stay). */
    public void remove(List<String> paths) {
        Iterator<ApkInfo> iterator = apkList.iterator();
        while (iterator.hasNext()) {
            if (paths.contains(iterator.next().getPath())) {
                iterator.remove();
            }
        }
    }

    /** Deletes the APK file at this path and drops its entry. */
    public void clean(String path) {
        List<String> paths = new ArrayList<>();
        paths.add(path);
        new File(path).delete();
        remove(paths);
    }
}
