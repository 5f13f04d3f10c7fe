/*
 * Holds the junk groups of one background scan, any of which may be null, plus a RAM figure.
 * getTotalSize adds up the groups that are present. cleanAll gathers every held path, deletes the
 * files through remove and reports how much of the reported size went away. remove deletes files
 * on disk when asked and prunes each group's lists, so later totals shrink.
 */
package com.cylerix.android.keepsafe.data.model;

import com.cylerix.android.keepsafe.ui.clean.TrashCleanKeepConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lib.app.main.feature.ui.clean.TrashManager;

/**
 * The junk of one background scan, held for the widget, notification and one-tap clean.
 */
public class GlobalTrash {
    public AppCache appCache;
    public UninstallResidual uninstallResidual;
    public AdTotalTrash adTotalTrash;
    public UselessApk uselessApk;
    public DCIMThumbnails dcimThumbnails;
    public long ramSize;

    public long getTotalSize() {
        long size = ramSize;
        if (appCache != null) size += appCache.getTotalSize();
        if (uninstallResidual != null) size += uninstallResidual.getTotalSize();
        if (adTotalTrash != null) size += adTotalTrash.getTotalSize();
        if (uselessApk != null) size += uselessApk.getTotalSize();
        if (dcimThumbnails != null) size += dcimThumbnails.getTotalSize();
        return size;
    }

    /**
     * Collects every junk path in the held groups; APK paths are included only when withApks is
     * true.
     */
    private List<String> allPaths(boolean withApks) {
        List<String> paths = new ArrayList<>();
        if (appCache != null) {
            for (TrashFile file : appCache.getFiles()) paths.add(file.path);
        }
        if (uninstallResidual != null) {
            for (TrashFile file : uninstallResidual.getFileList()) paths.add(file.path);
        }
        if (adTotalTrash != null) {
            for (BaseAdModel model : adTotalTrash.getAdList()) {
                for (TrashFile file : model.getFileList()) paths.add(file.path);
            }
        }
        if (dcimThumbnails != null && dcimThumbnails.getFile() != null) {
            paths.add(dcimThumbnails.getFile().path);
        }
        if (withApks && uselessApk != null) {
            for (ApkInfo apkInfo : uselessApk.getApkList()) paths.add(apkInfo.getPath());
        }
        return paths;
    }

    /**
     * Deletes all held junk; with keepConfig.keep the APK files are kept. Returns the size the
     * scan reported for what was removed.
     */
    public long cleanAll(TrashCleanKeepConfig keepConfig) {
        // RAM is left out because it is cleared below rather than freed through paths. For
        // example, a total of 500 with ram 100 gives 400; if 50 bytes of files remain after
        // pruning, the result is 400 - 50 = 350.
        long before = getTotalSize() - ramSize;
        // A null config keeps nothing, so the APKs are deleted too.
        boolean keepApks = keepConfig != null && keepConfig.keep;
        remove(allPaths(!keepApks), true);
        ramSize = 0;
        return before - getTotalSize();
    }

    /** Drops these paths from the held junk; with clean, the files are deleted too. */
    public void remove(List<String> paths, boolean clean) {
        if (paths == null || paths.isEmpty()) return;
        if (clean) {
            for (String path : paths) {
                TrashManager.delete(path);
            }
        }
        // Groups are pruned whether or not files were deleted, so with clean false only the held
        // lists change.
        if (appCache != null) appCache.remove(paths);
        if (uselessApk != null) uselessApk.remove(paths);
        if (uninstallResidual != null) removeFiles(uninstallResidual.getFileList(), paths);
        if (adTotalTrash != null) {
            for (BaseAdModel model : adTotalTrash.getAdList()) {
                long removed = removeFiles(model.getFileList(), paths);
                // Ad entries keep their own totalSize, so it is lowered by the bytes removed from
                // their file list.
                model.totalSize -= removed;
            }
        }
        if (dcimThumbnails != null && dcimThumbnails.getFile() != null
                && paths.contains(dcimThumbnails.getFile().path)) {
            dcimThumbnails.setFile(null);
        }
    }

    /**
     * Removes matching files in place and returns their summed size; paths.contains does a linear
     * search for each file.
     */
    private static long removeFiles(List<TrashFile> files, List<String> paths) {
        long removed = 0;
        Iterator<TrashFile> iterator = files.iterator();
        while (iterator.hasNext()) {
            TrashFile file = iterator.next();
            if (paths.contains(file.path)) {
                removed += file.size;
                iterator.remove();
            }
        }
        return removed;
    }
}
