/*
 * Shared constants: several path names that all equal the external storage root, read once at
 * class load, and one icon size.
 */
package com.pelrivik.android.base.common;

import android.os.Environment;

/**
 * 公共常量：外部存储路径与应用图标尺寸
 */
public class Constants {

    /**
     * 外部存储根目录，进程内只取一次
     */
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Alias of EXTERNAL_STORAGE_PATH, so changing that root moves every alias with it.
     */
    public static final String ROOT_PATH = EXTERNAL_STORAGE_PATH;

    public static final String SDCARD_ROOT = EXTERNAL_STORAGE_PATH;

    /**
     * 扫描安装包的起始目录
     */
    public static final String APK_SCAN_PATH = EXTERNAL_STORAGE_PATH;

    /**
     * 解码应用图标时的宽高（像素）
     */
    public static final int APP_ICON_SIZE = 96;
}
