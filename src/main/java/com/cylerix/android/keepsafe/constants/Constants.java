package com.cylerix.android.keepsafe.constants;

/**
 * App-wide constants and the few shared values set at runtime (game id, lock index, scene uid).
 */
public class Constants {

    public static final String EXTERNAL_STORAGE_PATH = com.pelrivik.android.base.common.Constants.EXTERNAL_STORAGE_PATH;

    public static final String ROOT_PATH = EXTERNAL_STORAGE_PATH;

    public static final String SDCARD_PATH = EXTERNAL_STORAGE_PATH;

    public static final String storageRoot = EXTERNAL_STORAGE_PATH;

    /**
     * 入侵者照片目录
     */
    public static final String INTRUDER_PHOTO_DIR = EXTERNAL_STORAGE_PATH + "/KeepSafe/Intruder";

    /**
     * Build config read by getGroupId; it carries no "g_id", so the group id is "".
     */
    public static final String CONFIG_JSON = "{}";

    /** Virus apps the last security scan found; the ignored virus item shows these. */
    public static final java.util.List<com.cylerix.android.keepsafe.data.model.AppInfo> VIRUS_UPDATE_ITEMS = new java.util.ArrayList<>();

    /**
     * Social apps that battery saving leaves selected off.
     */
    public static final String[] HOT_SOCIAL = new String[]{
            "com.facebook.katana", "com.facebook.orca", "com.whatsapp", "com.instagram.android",
            "com.twitter.android", "com.snapchat.android", "org.telegram.messenger"
    };

    /**
     * Set from the selected language model; see LocalManageUtil.
     */
    public static String gameId = "";

    /**
     * Which lock column (1..10) LocalAppDaoHelper reads.
     */
    public static int lockIndex = 1;

    public static int sceneUid = 0;

    /**
     * The app the user tapped to lock before the lock was usable, with its list position; locked on return.
     */
    public static com.cylerix.android.keepsafe.lock.data.model.LocalApp pendingLockApp;
    public static int pendingLockPosition;
    /**
     * Which entry opened the lock setup (entry_applock, entry_safebox, entry_snapshot).
     */
    public static String entrySource;

    /** Game center environment the app starts (GameCenter.envProd; the portal host follows the server setting). */
    public static final int GAME_CENTER_ENV = 2;
    /** GameWebActivity reloads in place when started again (onNewIntent). */
    public static final int GAME_CENTER_FLAGS = android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP;
}
