/*
 * Sorts large files into five lists as they are added and adds up each list's sizes on demand. The
 * .apk suffix check runs before the type lookup, so an APK never reaches the type switch. Each
 * size getter walks its list on every call.
 */
package com.cylerix.android.keepsafe.data.model;

import com.cylerix.android.keepsafe.util.FileTypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Large files sorted into kinds by FileTypeUtil (9 video, 10 audio, 8 image, 6 other) and .apk.
 */
public class LargeFiles {
    private final List<LargeFileBean> videoList = new ArrayList<>();
    private final List<LargeFileBean> audioList = new ArrayList<>();
    private final List<LargeFileBean> imageList = new ArrayList<>();
    private final List<LargeFileBean> apkList = new ArrayList<>();
    private final List<LargeFileBean> otherList = new ArrayList<>();

    public void addFile(LargeFileBean bean) {
        // The check ignores case, so "App.APK" counts as an APK; a null path skips the check and
        // goes to getFileType.
        if (bean.path != null && bean.path.toLowerCase().endsWith(".apk")) {
            apkList.add(bean);
            return;
        }
        switch (FileTypeUtil.getFileType(bean.path)) {
            case 9: videoList.add(bean); break;
            case 10: audioList.add(bean); break;
            case 8: imageList.add(bean); break;
            // Any type code other than 9, 10 or 8 lands here.
            default: otherList.add(bean); break;
        }
    }

    private static long sizeOf(List<LargeFileBean> list) {
        long size = 0;
        for (LargeFileBean bean : list) {
            size += bean.size;
        }
        return size;
    }

    public List<LargeFileBean> getVideoList() { return videoList; }
    public List<LargeFileBean> getAudioList() { return audioList; }
    public List<LargeFileBean> getImageList() { return imageList; }
    public List<LargeFileBean> getApkList() { return apkList; }
    public List<LargeFileBean> getOtherList() { return otherList; }
    public long getVideoSize() { return sizeOf(videoList); }
    public long getAudioSize() { return sizeOf(audioList); }
    public long getImageSize() { return sizeOf(imageList); }
    public long getApkSize() { return sizeOf(apkList); }
    public long getOtherSize() { return sizeOf(otherList); }

    /**
     * Adds the five list sizes; for example, video 300 and apk 200 with the other lists empty
     * gives 500.
     */
    public long getTotalSize() {
        return getVideoSize() + getAudioSize() + getImageSize() + getApkSize() + getOtherSize();
    }
}
