package app.config;

import android.os.Environment;

import com.cylerix.android.keepsafe.util.VirusWhiteAndBlackUtils;

/**
 * Process-wide state shared between screens: where the user came from, which pages have been
 * opened, and a few flags and paths. Nothing here is persisted.
 */
public class AppCache2 {

    /**
     * The app's folder on external storage, which it may write without a storage permission.
     */
    private static final String BASE_DIR = Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/com.cylerix.android.keepsecure/files";

    public static String cacheDir = BASE_DIR + "/cache";
    public static String dataDir = BASE_DIR + "/data";
    public static String logDir = BASE_DIR + "/log";
    public static String tempDir = BASE_DIR + "/temp";

    /**
     * The popular apps that are not selected for closing or cleaning by default.
     */
    public static final String[] HOT_SOCIAL =
            VirusWhiteAndBlackUtils.Companion.getPopularAppPackages().toArray(new String[0]);

    /**
     * Key passed to the interact SDK; empty until something sets it.
     */
    public static String appKey = "";
    public static String deviceToken = "";

    // Where the current screen was entered from, used as suffixes of event names.
    public static String defaultSource = "";
    public static String defaultPage = "";
    public static String defaultPageTag = "";
    public static String eventSuffix = "";
    public static String entryTag = "";
    public static String sourceTag = "";
    public static String sourceTagAlt = "";
    public static String currentPage = "";
    public static String currentSource = "";
    public static String fromFeature = "";
    public static String fromPage = "";
    public static String lastFunction = "";
    public static String lastFunctionType = "";
    public static String sourcePage = "";

    public static boolean isMainActive = false;
    public static boolean canShowTabGuide = true;
    public static boolean isSpeedUpShown = false;
    public static boolean isBatteryPageOpened = false;
    public static boolean trashPageOpened = false;
    public static boolean scanPageOpened = false;
    public static boolean fullScanStarted = false;
    public static boolean cpuScanStarted = false;
    public static boolean resumeSuccessPending = false;
    public static boolean needRefresh = false;
    public static boolean autoSafeFlag = false;
    public static boolean vipRestored = false;
    public static int vipEntryFlag = 0;

    // The VIP screens show the network error toast only when their flag is 1.
    public static int networkState = 1;
    public static int networkErrorTip = 1;
    public static int networkTipMode = 1;
    public static int networkToastFlag = 1;
    public static int toastMode = 1;

    /** Set by the game booster when it opens. */
    public static boolean isSkip = false;

    /** Set once the shopping booster screen has been opened. */
    public static boolean isShoppingAccelerateOpened = false;
}
