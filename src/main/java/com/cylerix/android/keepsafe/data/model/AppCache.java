/*
 * Tracks app cache junk as a list of apps plus a map from package name to the files measured for
 * each app. The total size comes from each app's own cache size, not from the files. remove keeps
 * the two in step by subtracting each dropped file's size from its app. System-cache entries join
 * the app list with no files.
 */
package com.cylerix.android.keepsafe.data.model;

import com.pelrivik.android.base.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * App cache junk: the apps with cache folders (and the system-cache entry) and, per app, the
 * cache files the scan measured.
 */
public class AppCache {
    public final List<AppInfo> cacheApps = new ArrayList<>();
    private final Map<String, List<TrashFile>> filesByPackage = new HashMap<>();

    public List<AppInfo> getCacheApps() { return cacheApps; }

    public void add(AppInfo appInfo, List<TrashFile> files) {
        cacheApps.add(appInfo);
        // A second add for the same package replaces its earlier file list in the map but puts the
        // app in the list again.
        filesByPackage.put(appInfo.getPackageName(), files);
    }

    public void addSysCache(AppInfo appInfo) {
        cacheApps.add(appInfo);
    }

    public List<TrashFile> getFiles() {
        List<TrashFile> files = new ArrayList<>();
        for (List<TrashFile> list : filesByPackage.values()) {
            files.addAll(list);
        }
        return files;
    }

    public long getTotalSize() {
        long size = 0;
        for (AppInfo appInfo : cacheApps) {
            size += appInfo.getCacheSize();
        }
        return size;
    }

    /** Drops these cache paths; an app with none left is dropped too. */
    public void remove(List<String> paths) {
        // Apps with no entry in the map, such as the system-cache entry, are skipped and never
        // dropped.
        Iterator<AppInfo> apps = cacheApps.iterator();
        while (apps.hasNext()) {
            AppInfo appInfo = apps.next();
            List<TrashFile> files = filesByPackage.get(appInfo.getPackageName());
            if (files == null) {
                continue;
            }
            Iterator<TrashFile> iterator = files.iterator();
            while (iterator.hasNext()) {
                TrashFile file = iterator.next();
                if (paths.contains(file.path)) {
                    // Keeps the app's reported size matching its file list; for example, an app at
                    // 300 bytes that loses a 120-byte file reports 180.
                    appInfo.addCacheSize(-file.size);
                    if (appInfo.getCachePathList() != null) {
                        appInfo.getCachePathList().remove(file.path);
                    }
                    iterator.remove();
                }
            }
            if (files.isEmpty()) {
                filesByPackage.remove(appInfo.getPackageName());
                apps.remove();
            }
        }
    }
}
