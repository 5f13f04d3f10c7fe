/*
 * Finds, measures and removes clutter on the device: leftover APK files, files over 10 MiB, large,
 * duplicate and similar images, app cache folders, per-package system cache, ad-related folders,
 * folders named like uninstalled packages, and memory held by background processes. Callers use
 * the one instance from getInstance, which holds a cached RAM percent, the stop flag that scanDir
 * reads, and the two package lists that getAppSystemCache fills and saveCleanedPackages carries
 * into the next scan on the same day. Many scans post each size they find on RxBus as a
 * TrashSizeCommand, so a progress view can keep a running total. The APK scan queries MediaStore
 * first and then walks a folder, and both passes share one whitelist map held by the UselessApk
 * result. Several walks use File.listFiles, treat a null result as nothing to descend into, and
 * skip names that start with a dot.
 */
package com.cylerix.android.keepsafe.util;

import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.cylerix.android.keepsafe.command.ScanningCommand;
import com.cylerix.android.keepsafe.command.TrashSizeCommand;
import com.cylerix.android.keepsafe.constants.FileConstants;
import com.cylerix.android.keepsafe.data.local.helper.TrashWhiteListInfoDaoHelper;
import com.cylerix.android.keepsafe.data.model.AdTotalTrash;
import com.cylerix.android.keepsafe.data.model.AdTrash;
import com.cylerix.android.keepsafe.data.model.AdsGarbageModel;
import com.cylerix.android.keepsafe.data.model.ApkInfo;
import com.cylerix.android.keepsafe.data.model.ApkTrash;
import com.cylerix.android.keepsafe.data.model.AppCache;
import com.cylerix.android.keepsafe.data.model.AppCacheModel;
import com.cylerix.android.keepsafe.data.model.DCIMThumbnails;
import com.cylerix.android.keepsafe.data.model.LargeFileBean;
import com.cylerix.android.keepsafe.data.model.LargeFiles;
import com.cylerix.android.keepsafe.data.model.TrashFile;
import com.cylerix.android.keepsafe.data.model.TrashWhiteListInfo;
import com.cylerix.android.keepsafe.data.model.UninstallResidual;
import com.cylerix.android.keepsafe.data.model.UselessApk;
import com.cylerix.android.keepsafe.provider.AppsProvider;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.cylerix.android.keepsafe.widget.FloatWindow;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.base.model.AppInfo;
import com.pelrivik.android.base.model.SystemCache;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.RegexUtils;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class CleanUtils {
    /**
     * Log tag passed to LogUtil by getDisplayCount and by the image scans.
     */
    public static final String TAG = CleanUtils.class.getCanonicalName();

    /**
     * volatile lets getInstance's double-checked creation publish a fully built instance to other
     * threads.
     */
    private static volatile CleanUtils sInstance;

    static {
        String[] logSuffixes = {".log", ".logs", ".xlog", ".livelog"};
        // keep自身创建的临时文件夹别名。
        String[] selfFolderPaths = {"/storage/emulated/0/keepclean", "/storage/emulated/0/keepclean_favorite",
                "/storage/emulated/0/keepcleancollectfile"};
        String[] trashSuffixes = {".log", ".tmp", ".temp", ".bak", ".dat", ".tmp"};
        String[] trashFolderNames = {"temp", "tmp", "cache", ".cache", "msflogs", "tempdata"};
        String[] junkSuffixes = {".apk", ".log", ".tmp", ".temp", ".bak", ".dat", ".db", ".zip", ".libbaiducuid.so",
                ".nomedia", ".tmp"};
        // 黑名单目录
        String[] blackListFolders = {"msflogs", "tempdata", "hdstatis", ".hiidosdk", ".thumbanails", "tempdata",
                "catfish", ".catifish", "tbslog", ".face", ".tbs", ".UTSystemConfig", ".bd_sapi_cache", ".datastorage",
                "debug", "temp", "tmp", "cache", ".cache"};
        String[] cacheNames = {"cache", ".cache"};
    }

    /**
     * 单例模式
     */
    public static CleanUtils getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both passed the first check from each building one. The
        // constructor is public, so only callers that go through this method share the instance.
        if (sInstance == null) {
            synchronized (CleanUtils.class) {
                if (sInstance == null) {
                    sInstance = new CleanUtils();
                }
            }
        }
        return sInstance;
    }


    /**
     * Filled only by saveCleanedPackages from scannedPackages. getAppSystemCache clears it when
     * the stored clean date is not today.
     */
    List<String> cleanedPackages = new ArrayList<>();//当天已清理过系统缓存的包名，扫描时跳过
    /**
     * Cleared at the start of each getAppSystemCache call and then filled with each package
     * queried in that call.
     */
    List<String> scannedPackages = new ArrayList<>();//保持一键清理的包名，用来过滤系统缓存

    /**
     * -1 marks "not measured yet", so the first getRamPercent call computes the value even when no
     * update is asked for.
     */
    private float ramPercent = -1;
    private Context context;
    /**
     * Only scanDir reads this flag. stopScan sets it, and resetScanStop and releaseScanResult
     * clear it.
     */
    private boolean scanStopped = false;//停止扫描，非停止清理。

    public CleanUtils() {
        // Takes the application context from BaseApp, so the instance holds no activity.
        Context context = BaseApp.getInstance().getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        this.context = context;
    }

    /**
     * 根目录下除系统标准目录以外的文件夹
     */
    public static List<String> getNonStandardRootDirs() {
        // The standard folders are built from Environment's storage root, while the listing below
        // reads Constants.ROOT_PATH. A folder is dropped only when its absolute path equals one of
        // these strings exactly.
        String root = Environment.getExternalStorageDirectory() + File.separator;
        String[] standardDirs = new String[]{
                root + Environment.DIRECTORY_ALARMS,
                root + Environment.DIRECTORY_DCIM,
                root + Environment.DIRECTORY_DOWNLOADS,
                root + Environment.DIRECTORY_MOVIES,
                root + Environment.DIRECTORY_MUSIC,
                root + Environment.DIRECTORY_NOTIFICATIONS,
                root + Environment.DIRECTORY_PICTURES,
                root + Environment.DIRECTORY_PODCASTS,
                root + Environment.DIRECTORY_RINGTONES
        };
        // An unreadable root lists null, and the method returns an empty list. Plain files are
        // never included. For example, a root holding DCIM, Music and a folder named Backups
        // yields only the Backups path.
        File[] files = new File(Constants.ROOT_PATH).listFiles();
        List<String> dirs = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile() && !Arrays.asList(standardDirs).contains(file.getAbsolutePath())) {
                    dirs.add(file.getAbsolutePath());
                }
            }
        }
        return dirs;
    }

    public String getRamPercentText(boolean needUpdateRam, boolean asString) {
        if (asString) {
            // English symbols keep the decimal separator a dot in every locale. The pattern
            // "###.0" gives 63.456 as "63.5" and 0.4 as ".4", because the integer digits are
            // optional.
            DecimalFormat df = new DecimalFormat("###.0", new DecimalFormatSymbols(Locale.ENGLISH));
            return df.format(getRamPercent(needUpdateRam));
        }
        // The other branch gives a whole number: 63.5 rounds to "64".
        return String.valueOf(getRamPercentRounded(needUpdateRam));
    }

    public long getCacheListSize(List<File> cachelist) {
        long size = 0;
        // Adds File.length() for each entry, so a folder counts only its own entry size and not
        // its contents. An empty list gives 0.
        for (File file : cachelist) {
            size += getFileSize(file);
        }
        return size;
    }

    /**
     * 获取内存使用百分比
     */
    public float getRamPercent(boolean needUpdateRam) {
        // Measures again when nothing is cached yet or a fresh value is forced. Otherwise it
        // returns the last value without touching DeviceUtils.
        if (ramPercent < 0 || needUpdateRam) {
            long mTotalMem = DeviceUtils.getTotalRam();
            double totalSpace = mTotalMem;
            double freeSpace = DeviceUtils.getFreeRam(BaseApp.getInstance().getContext());
            // Used RAM is total minus free, divided through CleanUnitUtil.divide2 and scaled by
            // 100. A total of 0 gives 0, so no division by zero is attempted.
            ramPercent = mTotalMem == 0 ? 0 : (float) (CleanUnitUtil.divide2(totalSpace - freeSpace, totalSpace) * 100);
            if (needUpdateRam) {
                // Only a forced measurement pushes the new value to the floating window and the
                // remote views.
                postRamUpdate();
            }
        }
        return ramPercent;
    }

    public int getRamPercentRounded(boolean needUpdateRam) {
        // Math.round on a float rounds half up: 62.5 becomes 63 and 62.4 becomes 62.
        return Math.round(getRamPercent(needUpdateRam));
    }

    public long getPathLength(String path) {
        // A missing path gives 0. For a folder, File.length() is the folder entry's own size and
        // not the total of its files.
        File file = new File(path);
        if (file.exists()) {
            return file.length();
        }
        return 0L;
    }

    public ApkTrash getApkTrash(boolean showProgress) {
        // Runs the full two-pass APK scan, hands its list to the result, then sorts that same list
        // and adds up its sizes. The sort therefore shows in the ApkTrash as well.
        ApkTrash apkTrash = new ApkTrash();
        List<ApkInfo> apkList = scanUselessApk(BaseApp.getInstance().getContext(), showProgress).getApkList();
        apkTrash.setFileList(apkList);
        if (apkList != null && !apkList.isEmpty()) {
            // 按修改时间从新到旧排序
            Collections.sort(apkList, new Comparator<ApkInfo>() {
                @Override
                public int compare(ApkInfo first, ApkInfo second) {
                    // Arguments are reversed for newest first: times 200 and 100 compare as 100
                    // versus 200, so the file at 200 comes first.
                    return Long.compare(second.getLastModified(), first.getLastModified());
                }
            });
            // The total is set only for a non-empty list. With no APKs, the size stays whatever
            // ApkTrash starts with.
            long size = 0;
            for (ApkInfo apkInfo : apkList) {
                size += apkInfo.getSize();
            }
            apkTrash.setSize(size);
        }
        return apkTrash;
    }

    public List<File> getScreenshots() {
        // getAllFiles walks the folder recursively and skips hidden files. The two screenshot
        // folders are never merged: Pictures/Screenshots is read only when DCIM/Screenshots yields
        // no files, including when it is missing.
        List<File> screenshots = getAllFiles(Constants.ROOT_PATH + "/DCIM/Screenshots");
        return screenshots.size() == 0 ? getAllFiles(Constants.ROOT_PATH + "/Pictures/Screenshots") : screenshots;
    }

    //APK
    private UselessApk scanUselessApk(Context context, boolean showProgress) {
        UselessApk useLessApk;
        // Asks MediaStore for external files whose path ends in .apk, newest first by date_added.
        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor mCursor = context.getContentResolver().query(uri,
                apkProjection, "(_data LIKE '%.apk')", null, "date_added DESC");
        Log.d("C&C", "全局扫描apk start");
        long startTime;
        if (mCursor != null) {
            // The cursor pass loads the APK whitelist into useLessApk. Running scanApkDir second
            // lets the walk reuse that map and skip APKs the cursor pass already added.
            useLessApk = parseApkCursor(mCursor, showProgress);
            mCursor.close();
            // The timer starts after the cursor pass, so the end log measures only the folder
            // walk.
            startTime = System.currentTimeMillis();
            scanApkDir(useLessApk, Constants.APK_SCAN_PATH, showProgress);
        } else {
            // Without a cursor, the result starts with no whitelist map, and scanApkDir loads one
            // from the DAO the first time it meets an APK.
            useLessApk = new UselessApk();
            startTime = System.currentTimeMillis();
            scanApkDir(useLessApk, Constants.APK_SCAN_PATH, showProgress);
        }
        // Drops this scan's whitelist map, so the next scan reads the whitelist again instead of
        // reusing a map this scan has trimmed.
        useLessApk.setWhiteListMap(null);
        long endTime = System.currentTimeMillis();
        Log.d("C&C", "全局扫描apk end " + (endTime - startTime));
        return useLessApk;
    }

    private UselessApk parseApkCursor(Cursor cursor, boolean showProgress) {
        UselessApk uselessApk = new UselessApk();
        L.logWithTag("FileScanner", "getUselessApkFromCursor  start");
        // The map is attached to the result so scanApkDir can use and trim the same instance.
        Map<String, TrashWhiteListInfo> whiteFileInfoMap = TrashWhiteListInfoDaoHelper.getInstance().getApkInfoMap();
        uselessApk.setWhiteListMap(whiteFileInfoMap);
        while (cursor.moveToNext()) {
            // Each row has its own try: a missing column, a null or non-numeric _size
            // (Long.valueOf throws), or a parse failure skips only that row.
            try {
                cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                long size = Long.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("_size")));
                // endsWith is case-sensitive, so a row such as "Game.APK" matched by the SQL LIKE
                // is still rejected here.
                if (path != null && endsWithAny(APK_SUFFIXES, path)) {
                    L.logWithTag("FileScanner", " APK size: " + size);
                    // A whitelisted path is skipped and stays in the map: the map is shared with
                    // scanApkDir through uselessApk, whose walk meets the same path again.
                    if (whiteFileInfoMap.size() > 0 && whiteFileInfoMap.containsKey(path)) {
                        L.logWithTag("FileScanner", "排除白名单文件 APK path: " + path);
                        continue;
                    }
                    // getApkInfoByPath returns null when the package manager cannot read the
                    // archive, and such a row adds nothing.
                    ApkInfo apkInfo = getApkInfoByPath(path, title, size);
                    if (apkInfo != null) {
                        if (showProgress) {
                            // A progress event goes out for each readable APK, and only when
                            // progress is on.
                            RxBus.getInstance().post(new TrashSizeCommand(size, showProgress));
                        }
                        L.logWithTag("FileScanner", " APK mimeType: " + mimeType);
                        // A null or empty MIME type is stored as "", never as null.
                        if (mimeType != null && !TextUtils.isEmpty(mimeType)) {
                            apkInfo.setMimeType(mimeType);
                        } else {
                            apkInfo.setMimeType("");
                        }
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Duplicates are judged by ApkInfo.equals, so MediaStore rows that repeat
                        // an entry add it once.
                        if (!uselessApk.getApkList().contains(apkInfo)) {
                            uselessApk.add(apkInfo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uselessApk;
    }

    public void addTotalCleanSize(long size) {
        // A read-modify-write on one persistent counter: a stored 1000 plus a size of 500 is
        // written back as 1500. The read uses getLong and the write uses putLongMmkv.
        long size_temp = SPHelper.getInstance().getLong("total_clean_trash_size", 0L);
        size_temp += size;
        SPHelper.getInstance().putLongMmkv("total_clean_trash_size", size_temp);
    }

    private void postRamUpdate() {
        // Posts updateRamViews through BaseApp. It reads the cached percent, so it shows the value
        // this call has just measured.
        BaseApp.post(this::updateRamViews);
    }

    public UselessApk getUselessApk(boolean showProgress) {
        // Holds this instance's lock, the same lock getAdTrash uses, so the two do not overlap.
        // getApkTrash calls the scan without this lock.
        synchronized (this) {
            return scanUselessApk(BaseApp.getInstance().getContext(), showProgress);
        }
    }

    /**
     * parseApkCursor reads every one of these columns by name with getColumnIndexOrThrow, so
     * removing one makes every row fail.
     */
    final String[] projection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.TITLE,
    };

    /**
     * Refers to the same array as projection, not a copy.
     */
    final String[] apkProjection = projection;

    public static final String[] APK_SUFFIXES = new String[]{".apk"};

    public long getFileSize(File file) {
        // File.length(): 0 for a missing file and the entry size for a folder. deleteFile and
        // deletePath report folder sizes from this value.
        return file.length();
    }


    /**
     * 判断文件扩展名后缀数组中的任意字符串结尾则返回true
     *
     * @param endsArray 文件扩展名后缀数组
     * @param path      文件完整路径名称
     * @return true则返回true，否则false
     */
    boolean endsWithAny(String[] endsArray, String path) {
        // Returns on the first suffix that matches. An empty array returns false. Matching is
        // case-sensitive.
        for (String end : endsArray) {
            if (path.endsWith(end)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回用于显示的清理数量
     *
     * @param value
     */
    public int getDisplayCount(int value) {
        // Worked cases: -3 becomes a random value from 10 to 99, since nextInt(90) gives 0 to 89
        // and 10 is added. 20 becomes 100, 99 becomes 495, and 100 or more stays as is, so 99
        // shows more than 100.
        if (value <= 0) {//数据异常，返回10到100之间的随机数
            LogUtil.Companion.log(TAG, "清理异常情况，" + value);
            Random random = new Random();
            value = random.nextInt(90) + 10;
        } else if (value < 100) {//0到100之间，放大5倍
            LogUtil.Companion.log(TAG, "清理实际情况，0到100之间");
            value = value * 5;
        }else {
            LogUtil.Companion.log(TAG, "清理实际情况，大于100");
        }
        return value;
    }

    public DCIMThumbnails getDcimThumbnails() {
        DCIMThumbnails dcimThumbnails = new DCIMThumbnails();
        // Only the DCIM/.thumbnails folder is checked. When it is missing, the result carries no
        // file.
        String thumbnailsPath = Constants.ROOT_PATH + "/DCIM/" + ".thumbnails";
        File file = new File(thumbnailsPath);
        if (file.exists()) {
            TrashFile trashFile = new TrashFile();
            trashFile.path = thumbnailsPath;
            // getSize adds up every file below the folder, hidden ones included.
            trashFile.size = getSize(trashFile.path);

            dcimThumbnails.setFile(trashFile);
            L.log("getDcimThumbnails  path : " + trashFile.getPath() + "  size = " + trashFile.getSize());
        } else {
            L.log("getDcimThumbnails : 不存在");
        }
        return dcimThumbnails;
    }

    public int countFiles(File dirFile, boolean skipHidden) {

        // Counts non-folder entries recursively. A missing path gives 0.
        if (dirFile.exists()) {
            File[] files = dirFile.listFiles();
            if (files == null) {
                // listFiles is null for a plain file, which counts as 1, and for an unreadable
                // folder, which counts as 0.
                return dirFile.isFile() ? 1 : 0;
            }
            int res = 0;
            for (int i = 0; i < files.length; i++) {
                // The hidden-name test applies at every level below the start path, because the
                // flag is passed on. A start path that is itself hidden is still counted. Example:
                // a folder with a.txt, .b and sub/{c,d} gives 3 with skipHidden and 4 without.
                if (skipHidden && CleanUnitUtil.hasPrefix(files[i].getName(), ".")) {
                    continue;
                }
                if (files[i].isDirectory()) {
                    res = res + countFilesInPath(files[i].getPath(), skipHidden);
                } else {
                    res++;
                }
            }
            return res;
        }
        return 0;
    }

    public int countFilesInPath(String dirPath, boolean skipHidden) {
        return countFiles(new File(dirPath), skipHidden);
    }

    public int countAllFiles(String filePath) {
        // Counts hidden entries too.
        return countFiles(new File(filePath), false);
    }

    public List<File> getLargeImages() {
        // Looks for images over 5 MiB starting from the storage root.
        return scanLargeImages(Constants.ROOT_PATH);
    }

    public Map<String, List<String>> getDuplicateImages() {
        // findDuplicateImages groups paths by content MD5. Here every group with a single path is
        // removed.
        Map<String, List<String>> originallist = findDuplicateImages(Constants.ROOT_PATH);
        Map<String, List<String>> temp = new HashMap<>();
        temp.putAll(originallist);
        // Iterating a copy while removing from originallist avoids the
        // ConcurrentModificationException that removing during iteration of the same map would
        // throw.
        for (Map.Entry<String, List<String>> entry : temp.entrySet()) {
            //如果内容只有一份，则不加入。
            if (entry.getValue().size() == 1) {
                originallist.remove(entry.getKey());
            }
        }
        return originallist;
    }

    public Map<String, List<String>> findDuplicateImages(String path) {
        // Only non-hidden folders are visited; files that sit directly in path are not checked. A
        // folder whose lowercase name contains "image" or "img" has its direct files hashed, and
        // any other folder is searched recursively.
        Map<String, List<String>> map = new HashMap<>();
        try {
            File dirFile = new File(path);
            if (dirFile.exists()) {//判断路径是否存在
                File[] files = dirFile.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (CleanUnitUtil.hasPrefix(files[i].getName(), ".") || !files[i].isDirectory()) {
                            continue;
                        }
                        String folderName = files[i].getName().toLowerCase();
                        if (folderName.contains("image") || folderName.contains("img")) {
                            // Only the direct entries of an image folder are hashed. Its
                            // subfolders are not descended into.
                            for (File imageFile : files[i].listFiles()) {
                                // The suffix checks are case-sensitive and have no dot: "a.JPG" is
                                // skipped, while any name ending in "jpeg", "jpg" or "png" passes.
                                boolean shouldFilter = imageFile.getName().endsWith("jpeg") || imageFile.getName().endsWith("jpg") || imageFile.getName().endsWith("png");
                                if (!shouldFilter) {
                                    continue;
                                }
                                // Files with identical bytes give the same MD5 string, so they
                                // land under one key.
                                String md5 = EncryptUtils.encryptMD5File2String(imageFile);
                                boolean isEqual = false;
                                // At most one key can equal md5, so the path is added to one list
                                // at most.
                                for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                                    if (entry.getKey().equals(md5)) {
                                        entry.getValue().add(imageFile.getAbsolutePath());
                                        isEqual = true;
                                    }
                                }
                                if (!isEqual) {
                                    List<String> filePaths = new ArrayList<>();
                                    filePaths.add(imageFile.getAbsolutePath());
                                    map.put(md5, filePaths);
                                }
                            }
                        } else {
                            // A subfolder's lists join the lists already kept under the same hash.
                            for (Map.Entry<String, List<String>> entry : findDuplicateImages(files[i].getAbsolutePath()).entrySet()) {
                                if (map.containsKey(entry.getKey())) {
                                    map.get(entry.getKey()).addAll(entry.getValue());
                                } else {
                                    map.put(entry.getKey(), entry.getValue());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * @return DCIM缩略图目录下的文件
     */
    public List<File> getDcimThumbnailFiles() {
        // getAllFiles skips hidden files but not hidden folders, so files inside the .thumbnails
        // folder are still returned.
        return getAllFiles(Constants.ROOT_PATH + "/DCIM/" + ".thumbnails");
    }

    public HashMap<String, ArrayList<String>> getSimilarImages() {
        // Groups images under the picture path by fingerprint distance, then drops groups with a
        // single path.
        LogUtil.Companion.log(TAG, "SimiLar,开始");
        HashMap<String, ArrayList<String>> originallist = findSimilarImages(FileConstants.Companion.getPicturePath());
        LogUtil.Companion.log(TAG, "SimiLar,结束");

        HashMap<String, ArrayList<String>> temp = new HashMap<>();
        temp.putAll(originallist);
        // A copy is iterated for the same reason as in getDuplicateImages: removing from the map
        // being iterated would throw.
        for (Map.Entry<String, ArrayList<String>> entry : temp.entrySet()) {
            //如果内容只有一份，则不加入。
            if (entry.getValue().size() == 1) {
                originallist.remove(entry.getKey());
            }
        }
        return originallist;
    }

    public HashMap<String, ArrayList<String>> findSimilarImages(String path) {
        // A group's key is the fingerprint of the first image that started it. An image joins
        // every group whose key lies less than 3 bits away, so it can appear in several lists.
        // Example: keys K1 and K2 are 4 bits apart, and an image 2 bits from each is added to
        // both.
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        try {
            File dirFile = new File(path);
            if (dirFile.exists()) {//判断路径是否存在
                File[] files = dirFile.listFiles();
                if (files == null) {
                    // A folder that cannot be listed gives an empty map.
                    return new HashMap<>();

                }
                for (int i = 0; i < files.length; i++) {
                    if (CleanUnitUtil.hasPrefix(files[i].getName(), ".")) {
                        continue;
                    }
                    if (files[i].isDirectory()) {//判断是是否为文件夹或者文件
                        // A subfolder's lists join each list kept under a fingerprint within the
                        // same distance that groups the files of one folder.
                        for (Map.Entry<String, ArrayList<String>> entry : findSimilarImages(files[i].getAbsolutePath()).entrySet()) {
                            boolean isJoined = false;
                            for (Map.Entry<String, ArrayList<String>> kept : map.entrySet()) {
                                // Distances of 0, 1 and 2 merge. A subfolder's group can join
                                // several groups here, just as a single file can.
                                if (BitmapUtil.Companion.hammingDistance(entry.getKey(), kept.getKey()) < 3) {
                                    isJoined = true;
                                    kept.getValue().addAll(entry.getValue());
                                }
                            }
                            if (!isJoined) {
                                map.put(entry.getKey(), entry.getValue());
                            }
                        }
                    } else {
                        // The same case-sensitive, dotless suffix filter as the other image scans.
                        boolean shouldFilter = files[i].getName().endsWith("jpeg") || files[i].getName().endsWith("jpg") || files[i].getName().endsWith("png");
                        if (shouldFilter) {
                            long origin = System.currentTimeMillis();
                            String currentFinger = BitmapUtil.Companion.getImageFingerprint(files[i].getAbsolutePath());
                            long end = System.currentTimeMillis();
                            // An image with no fingerprint is ignored and starts no group.
                            if (!TextUtils.isEmpty(currentFinger)) {
                                LogUtil.Companion.log(TAG,"currentFinger为:" + currentFinger + ";文件为" + files[i].getAbsolutePath() + ";耗时:" + (end-origin));
                                boolean isInsert = false;
                                for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
                                    int diff = BitmapUtil.Companion.hammingDistance(currentFinger, entry.getKey());
                                    // Distance 3 or more starts a new group below.
                                    if (diff < 3){
                                        isInsert = true;
                                        LogUtil.Companion.log(TAG, "diff为:" + diff + ";文件为" + files[i].getAbsolutePath() + ";List为:" + entry.getValue());
                                        entry.getValue().add(files[i].getAbsolutePath());
                                    }
                                }
                                if (!isInsert) {
                                    ArrayList<String> filePaths = new ArrayList<>();
                                    filePaths.add(files[i].getAbsolutePath());
                                    map.put(currentFinger,filePaths);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * @return 应用自身目录下的所有文件
     */
    public List<File> getAppFolderFiles() {
        // Returns the non-hidden files found recursively under the app's own folder. A missing
        // folder gives an empty list.
        String cleanPath = FileConstants.Companion.getAppFolderPath();
        File file = new File(cleanPath);
        return getAllFiles(cleanPath);
    }


    public void updateRamViews() {
        // Uses the cached percent (false), so redrawing never measures RAM again.
        FloatWindow.INSTANCE.refreshFloatingBalls();
        RemoteViewManager.Companion.updateRamPercent(getRamPercentRounded(false));
    }


    public void refreshRam() {
        // Forces a new measurement. getRamPercent(true) posts a view update itself, and the next
        // line posts another.
        getRamPercent(true);
        postRamUpdate();
    }

    public void resetScanStop() {
        // Must be called before a new scanDir walk once stopScan has been used, or the walk ends
        // at once.
        scanStopped = false;
    }

    public void stopScan() {
        // Only scanDir checks this flag. The other scans run to the end.
        scanStopped = true;
    }

    public void createAppFolder() {
        String cleanPath = FileConstants.Companion.getAppFolderPath();
        File file = new File(cleanPath);
        // mkdirs also creates missing parent folders. Its result is not checked.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 计算文件的或文件夹的大小
     *
     * @param path 文件的或文件夹路径
     * @return 大小(Byte)
     */
    public long getSize(String path) {
        // Adds up all file lengths below path, hidden ones included. Example: a folder holding a
        // 100-byte file and a subfolder with a 50-byte file gives 150. A missing path gives 0.
        long size = 0;
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles(); // 获取文件夹下的所有文件
            if (files == null) {
                // Null comes back for a plain file, which gives its length, and for an unreadable
                // folder, which gives only the folder entry's own length.
                return file.length();
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size += getSize(files[i].getPath());
                } else {
                    size += getFileSize(files[i]);
                }
            }
            return size;
        } else {
            return 0;
        }
    }

    /**
     * 删除文件(夹)
     *
     * @param path
     * @des 根据路径删除指定的目录或文件，无论存在与否
     */
    public boolean deleteDir(File path) {
        // Deletes depth-first: a folder's children are removed before the folder itself, since
        // File.delete fails on a non-empty folder. The return value is only the outcome of
        // deleting path itself, so a child that could not be removed makes it false.
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                // A path that lists null returns true here without any delete call. deleteFile and
                // deletePath pass only folders.
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDir(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return path.delete();
    }

    /**
     * A progress-only walk: it visits non-hidden folders, posts each folder path as a
     * ScanningCommand and collects nothing. Files are ignored.
     */
    public void scanDir(String directoryPath) {
        try {
            File file = new File(directoryPath);
            if (file.exists()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; ++i) {
                    // Checked before each entry and again after each subfolder returns, so
                    // stopScan unwinds every level of the recursion quickly.
                    if (this.scanStopped) {
                        return;
                    }
                    // 过滤掉隐藏目录或者隐藏文件
                    boolean isContinue = CleanUnitUtil.hasPrefix(files[i].getName(), ".");
                    if (isContinue) {
                        continue;
                    }
                    if (files[i].isDirectory()) {

                        // 通知目录正在被扫描
                        Thread.sleep(100);
                        String filepath = files[i].getAbsolutePath();
                        RxBus.getInstance().post(new ScanningCommand(filepath));
                        scanDir(files[i].getAbsolutePath());
                        if (this.scanStopped) {
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns a flat list of files under uri. Folders are always descended, hidden ones included;
     * only files whose names start with a dot are left out. Example: "x/.cache/a.txt" is returned,
     * while "x/.nomedia" is not.
     */
    public static ArrayList<File> getAllFiles(String uri) {
        File dir = new File(uri);
        File[] files = dir.listFiles();
        ArrayList<File> filelist = new ArrayList<>();
        if (null != files) {
            List<File> flist = new ArrayList<>(Arrays.asList(files));
            for (File file : flist) {
                if (file.isDirectory()) {
                    //If the file corresponding to this File is a directory, the files in this file will be returned in the list
                    filelist.addAll(getAllFiles(file.getAbsolutePath()));
                } else if (!file.getName().startsWith(".")) {
                    filelist.add(file);
                }
            }
        }
        return filelist;
    }
    /**
     * 将文件或文件夹url中的"*"转化为"/"
     */
    public static String decodePath(String url) {

        // Reverses encodePath only for paths that had no "*" of their own: "/sdcard/a" encodes to
        // "*sdcard*a" and decodes back, but "a*b" would decode to "a/b".
        return url.replace("*", "/");
    }

    /**
     * 将文件或文件夹url中的"/"转化为"*"
     */
    public static String encodePath(String url) {

        // Turns a path into a single name with no separators, for example "/sdcard/a" to
        // "*sdcard*a".
        return url.replace("/", "*");
    }

    public long deleteFile(File file) {
        long size = 0;
        // The size is read before deleting, because a deleted file reports 0. For a folder it is
        // the entry's own length, not its contents.
        long fileSize = getFileSize(file);
        if (file.isDirectory()) {
            // The size counts only when the delete succeeds, so a failure reports 0.
            if (deleteDir(file)) {
                size += fileSize;
            }
        } else {
            if (file.delete()) {
                size += fileSize;
            }
        }
        L.log("allFileSize ==> " + size);
        return size;
    }

    public long getFileListSize(List<File> list) {
        long size = 0;
        // Same sum as getCacheListSize: folders add only their entry length.
        for (File file : list) {
            size = size + getFileSize(file);
        }
        return size;
    }

    public long deletePath(String url) {
        long size = 0;
        File file = new File(url);
        // A missing path returns 0. Otherwise it works like deleteFile, without the log line.
        if (file.exists()) {
            long fileSize = getFileSize(file);
            if (file.isDirectory()) {
                if (deleteDir(file)) {
                    size += fileSize;
                }
            } else {
                if (file.delete()) {
                    size += fileSize;
                }
            }
        }
        return size;
    }

    public void cleanRamInBackground(Context context) {
        // The process list is read and the processes are killed on an IO thread. The time of the
        // clean is stored on the main thread, and only after success. Errors are only logged.
        Observable.<List>create(emitter -> emitter.onNext(AppsProvider.getRunningProcesses(context)))
                .map(list -> cleanRam(context, list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(freeRam -> {
                    SPHelper.getInstance().putLongMmkv("last_clean_ram_time", System.currentTimeMillis());
                    L.log("clean 了 getFreeRAM : " + freeRam);
                }, throwable -> L.log(throwable.getMessage()));
    }

    public Double cleanRam(Context context, List runningAppProcessInfos) {
        // Returns free RAM after minus free RAM before, in DeviceUtils.getFreeRam's unit: 1.5
        // before and 1.8 after gives about 0.3. The result can be negative if other apps take
        // memory meanwhile.
        double freeRamBefore = DeviceUtils.getFreeRam(context);
        L.log("RunningAppProcessInfo size " + runningAppProcessInfos.size() + "\r\nclean 前  getFreeRAM : " + freeRamBefore);
        // The raw list is used as RunningAppProcessInfo entries; an element of any other type
        // throws ClassCastException there.
        killBackgroundProcesses(context, runningAppProcessInfos);
        L.log("clean 后 getFreeRAM : " + DeviceUtils.getFreeRam(context));
        return DeviceUtils.getFreeRam(context) - freeRamBefore;
    }

    public List<File> scanLargeImages(String uri) {
        // Walks non-hidden folders only; files directly under uri are not checked. In a folder
        // whose lowercase name contains "image" or "img", only its direct jpeg, jpg and png files
        // are checked, and other folders are searched recursively.
        List<File> filelist = new ArrayList<>();
        try {
            File dirFile = new File(uri);
            if (dirFile.exists()) {//判断路径是否存在
                File[] files = dirFile.listFiles();
                if (files == null) {
                    return filelist;
                }
                for (int i = 0; i < files.length; i++) {
                    if (CleanUnitUtil.hasPrefix(files[i].getName(), ".")) {
                        continue;
                    }
                    if (files[i].isDirectory()) {//判断是是否为文件夹或者文件
                        String folderName = files[i].getName().toLowerCase();
                        if (folderName.contains("image") || folderName.contains("img")) {
                            File[] fileList = files[i].listFiles();
                            for (File imageFile : fileList) {
                                boolean shouldFilter = imageFile.getName().endsWith("jpeg") || imageFile.getName().endsWith("jpg") || imageFile.getName().endsWith("png");
                                if (!shouldFilter) {
                                    continue;
                                }
                                //如果文件大小大于5m加入索引
                                long fileSize = getFileSize(imageFile);
                                // The limit is strict: a file of exactly 5,242,880 bytes (5 MiB)
                                // is not listed.
                                if (fileSize > 5 * 1024 * 1024) {
                                    filelist.add(imageFile);
                                }
                            }
                        } else {
                            filelist.addAll(scanLargeImages(files[i].getAbsolutePath()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return filelist;
    }

    public List<File> scanFilteredImages(String uri) {
        // The same walk as scanLargeImages, but a file is kept when BitmapUtil.isSmallImage
        // accepts it rather than by size.
        List<File> filelist = new ArrayList<>();
        try {
            File dirFile = new File(uri);
            if (dirFile.exists()) {//判断路径是否存在
                File[] files = dirFile.listFiles();
                if (files == null) {
                    return filelist;
                }
                for (int i = 0; i < files.length; i++) {
                    if (CleanUnitUtil.hasPrefix(files[i].getName(), ".")) {
                        continue;
                    }
                    if (files[i].isDirectory()) {//判断是是否为文件夹或者文件
                        String folderName = files[i].getName().toLowerCase();
                        if (folderName.contains("image") || folderName.contains("img")) {
                            File[] fileList = files[i].listFiles();
                            for (File imageFile : fileList) {
                                boolean shouldFilter = imageFile.getName().endsWith("jpeg") || imageFile.getName().endsWith("jpg") || imageFile.getName().endsWith("png");
                                if (!shouldFilter) {
                                    continue;
                                }
                                if (BitmapUtil.Companion.isSmallImage(imageFile)) {
                                    filelist.add(imageFile);
                                }
                            }
                        } else {
                            filelist.addAll(scanFilteredImages(files[i].getAbsolutePath()));
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return filelist;
    }

    /**
     * Counts packages whose stats request has finished in the current getAppSystemCacheSync run,
     * whether by callback or by a failed call. It is read and written only while statsLock is
     * held.
     */
    int statsCount = 0;

    /**
     * The monitor for both the waiting scan and the stats callbacks, and for the wait/notify
     * between them.
     */
    final Object statsLock = new Object();

    public AppInfo getAppSystemCacheSync(Context context, List<AppInfo> infos, boolean showProgress) {
        // The lock is held across the whole method. Callbacks on binder threads can enter their
        // own block only while the loop below is inside wait().
        synchronized (statsLock) {
            statsCount = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && (!PermissionsHelper.hasUsageAccess(context) || !PermissionsHelper.hasStoragePermission(context))) {
                return null;
            }

            // Returns null when the stored clean date is today. A missing key defaults to today's
            // date, so a device that has never stored a date also gets null.
            if (TimeUtil.nowDate().equals(SPHelper.getInstance().getString("last_clean_system_cache_time", TimeUtil.nowDate()))) {
                //同一天不再重新扫描
                return null;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setName(context.getResources().getString(R.string.JunkFiles_SystemCache));

            List<SystemCache> systemCaches = new ArrayList<>();
            for (AppInfo info : infos) {
                try {
                    // Requests are sent only below Android O, and getAppCache calls this method
                    // only there. Each request answers later on a binder thread.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        PackageManager pm = context.getPackageManager();
                        try {
                            // getPackageSizeInfo is not public API on PackageManager, so it is
                            // found by reflection. Its answer comes through the
                            // IPackageStatsObserver callback.
                            Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                            IPackageStatsObserver.Stub stub = new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                    // Callbacks arrive on binder threads at the same time: the count, the list and
                                    // the size change under the lock the waiting scan releases in wait().
                                    synchronized (statsLock) {
                                        statsCount++;
                                        // Only packages with a positive cache size produce an
                                        // entry. Every callback still advances the count.
                                        long size = pStats.cacheSize;
                                        if (size > 0) {
                                            SystemCache systemCache = new SystemCache();
                                            systemCache.setCacheSize(size);
                                            systemCache.setPackageName(info.getPackageName());
                                            systemCache.setName(info.getName());
                                            systemCache.setApplicationInfo(info.getApplicationInfo());
                                            systemCache.setDrawable(info.getDrawable());

                                            systemCaches.add(systemCache);

                                            appInfo.addCacheSize(size);

                                            RxBus.getInstance().post(new TrashSizeCommand(size, showProgress));
                                            try {
                                                Thread.sleep(1);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            L.log(statsCount + " : getAppExternalCache getPackageSizeInfo: " + info.getPackageName() + "  cacheSize : " + size);
                                        }
                                        // 所有应用都回调后唤醒等待的线程
                                        if (statsCount == infos.size()) {
                                            statsLock.notify();
                                            L.log(" getPackageSizeInfo notifyAll: ");
                                        }
                                    }
                                }
                            };
                            method.invoke(pm, info.getPackageName(), stub);
                        } catch (Exception e) {
                            statsCount++; // no callback follows a failed call
                            L.log("getAppExternalCache getPackageSizeInfo exc : " + e.getMessage());
                        } catch (AbstractMethodError e) {
                            // A missing method implementation is counted like a failed call, so
                            // the wait can still end.
                            statsCount++;
                            L.log("getAppExternalCache getPackageSizeInfo err : " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    L.log("getAppExternalCache getAppSystemCache err : " + e.getMessage());
                    e.printStackTrace();
                }
            }
            try {
                L.log(" getPackageSizeInfo wait: ");
                // Blocks until the stats callback notifies statsLock. wait() releases the lock
                // while waiting, which is what lets the callback's synchronized block enter and
                // call notify. It waits only while the count (callbacks plus failed calls) is
                // below infos.size(), so an empty list or calls that all failed return at once.
                while (statsCount < infos.size()) statsLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reached after every request is accounted for, or after an interrupt, in which case
            // the list holds only the answers received so far.
            appInfo.setSysCacheList(systemCaches);
            appInfo.setType(0);
            L.log("getPackageSizeInfo return systemCacheItem size = " + appInfo.getSysCacheList().size());
            return appInfo;
        }
    }

    public void deleteExpiredAppFolderFiles(int clearTime) {
        // Deletes every non-hidden file under the app folder older than clearTime days by
        // lastModified. With 7, a file changed 8 days ago is deleted, and one changed exactly 7
        // days ago is not, because the test is strict. Folders are left in place.
        List<File> files = getAllFiles(FileConstants.Companion.getAppFolderPath());
        long time = System.currentTimeMillis();
        for (File file : files) {
            long fileTime = file.lastModified();
            if (time - fileTime > TimeUnit.DAYS.toMillis(clearTime)) {
                deleteFile(file);
            }
        }

    }

    /**
     * Returns the app's Linux uid, or -1 when the package cannot be found.
     */
    private int getPackageUid(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return applicationInfo.uid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public AppInfo getAppSystemCache(Context context, List<AppInfo> infos, boolean showProgress) {
        // Above Android O, the storage-stats query needs usage access and storage permission;
        // without either the method returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && (!PermissionsHelper.hasUsageAccess(context) || !PermissionsHelper.hasStoragePermission(context))) {
            return null;
        }
        // On a new day, the packages cleaned earlier are queried again. A missing stored date
        // defaults to today, so the list is kept.
        if (!TimeUtil.nowDate().equals(SPHelper.getInstance().getString("last_clean_system_cache_time", TimeUtil.nowDate()))) {
            //不是同一天就重新设置为空,重新在扫描一遍呢
            cleanedPackages.clear();
        }
        scannedPackages.clear();
        List<AppInfo> finishList = new ArrayList<>();
        for (AppInfo item : infos) {
            String itemPackageName = item.getPackageName();
            if (cleanedPackages.contains(itemPackageName)) {
                finishList.add(item);
            }
        }

        // Removes from the caller's own list. getAppCache passes the list stored under
        // "install_app_key", so already cleaned packages leave that list for good.
        infos.removeAll(finishList);


        AppInfo appInfo = new AppInfo();
        appInfo.setName(context.getResources().getString(R.string.JunkFiles_SystemCache));

        List<SystemCache> systemCaches = new ArrayList<>();
        for (AppInfo info : infos) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Below O, querySystemCache returns before its callback runs, so its entries
                    // can arrive after this method has returned appInfo.
                    querySystemCache(context, appInfo, systemCaches, info, showProgress);
                } else {
                    long size = 0L;
                    StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                    StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                    List storageVolumes = storageManager.getStorageVolumes();
                    // size adds up the app's cache on each volume. A removable card is skipped: its id
                    // (such as 1234-ABCD) is no UUID, and StorageStatsManager keeps no stats for it.
                    for (Iterator iterator = storageVolumes.iterator(); iterator.hasNext(); ) {
                        StorageVolume storageVolume = (StorageVolume) iterator.next();
                        if (storageVolume.isRemovable()) {
                            continue;
                        }

                        String uuidStr = storageVolume.getUuid();
                        // A null volume id means the primary internal volume, which
                        // StorageManager.UUID_DEFAULT names.
                        UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                        int uId = getPackageUid(context, info.getPackageName());
                        // A failed lookup throws into the catch below, which skips this app and
                        // goes on with the next.
                        StorageStats storageStats = storageStatsManager.queryStatsForUid(uuid, uId);
                        size += storageStats.getCacheBytes();
                    }
                    if (size > 0) {
                        SystemCache systemCache = new SystemCache();
                        systemCache.setCacheSize(size);
                        systemCache.setPackageName(info.getPackageName());
                        systemCache.setName(info.getName());
                        systemCache.setApplicationInfo(info.getApplicationInfo());
                        systemCache.setDrawable(info.getDrawable());

                        systemCaches.add(systemCache);

                        appInfo.addCacheSize(size);
                        RxBus.getInstance().post(new TrashSizeCommand(size, showProgress));


                        Thread.sleep(1);
                    }
                    // Every queried package is recorded, even one with no cache, so
                    // saveCleanedPackages can skip it later that day.
                    scannedPackages.add(info.getPackageName());
                    // The list stops at 15 entries: the app that adds the fifteenth ends the scan,
                    // and later apps are neither measured nor recorded.
                    if (systemCaches.size() == 15) {
                        L.log("getAppExternalCache getAppSystemCache break systemCaches.size() : " + systemCaches.size());
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        appInfo.setSysCacheList(systemCaches);
        appInfo.setType(0);
        L.log("getAppExternalCache return systemCacheItem size = " + appInfo.getSysCacheList().size());
        return appInfo;
    }

    public void querySystemCache(Context context, AppInfo appInfo, List<SystemCache> systemCaches, AppInfo info, boolean showProgress) {
        PackageManager pm = context.getPackageManager();
        try {
            // Looked up by reflection because getPackageSizeInfo is not public API. The answer
            // comes once, on a binder thread, after this method has returned.
            Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            IPackageStatsObserver.Stub stub = new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                    // Keeps the list at 15 or fewer. Callbacks from other packages that arrive
                    // later are dropped.
                    if (systemCaches.size() < 15) {//只记录前15个
                        long size = pStats.cacheSize;
                        if (size > 0) {
                            SystemCache systemCache = new SystemCache();
                            systemCache.setCacheSize(size);
                            systemCache.setPackageName(info.getPackageName());
                            systemCache.setName(info.getName());
                            systemCache.setApplicationInfo(info.getApplicationInfo());
                            systemCache.setDrawable(info.getDrawable());

                            systemCaches.add(systemCache);

                            appInfo.addCacheSize(size);
                            L.log("getAppExternalCache getAppSystemCache getPackageSizeInfo onGetStatsCompleted packageName : " + info.getPackageName() + "  cacheSize :" + StorageUtil.formatSize(pStats.cacheSize));
                            RxBus.getInstance().post(new TrashSizeCommand(size, showProgress));

                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Below O, only packages that reported a positive cache are marked as
                            // scanned.
                            scannedPackages.add(info.getPackageName());
                        }
                    }
                }

            };

            method.invoke(pm, info.getPackageName(), stub);
        } catch (Exception e) {
            L.log("getAppExternalCache getPackageSizeInfo exc : " + e.getMessage());
        } catch (AbstractMethodError e) {
            L.log("getAppExternalCache getPackageSizeInfo err : " + e.getMessage());
        }
    }

    public AppCache getAppCache(ArrayMap<String, List<AppInfo>> apps, boolean showProgress) {
        // Builds the total cache result in two parts: per-package system cache, then cache folders
        // for each non-system app. Both the system-cache part and the folder loop run inside one
        // try, so an exception stops everything after it and returns what was gathered so far.
        AppCachePathHelper mHelper = AppCachePathHelper.getInstance();
        AppCache appCache = new AppCache();
        // This map is trimmed during the scan: each whitelisted path is removed when it is first
        // met.
        Map<String, TrashWhiteListInfo> whiteFileInfoMap = TrashWhiteListInfoDaoHelper.getInstance().getCacheInfoMap();

        List<String> wxAppWhiteList = CleanWhiteListHelper.getInstance().getAppWhiteList();
        try {
            // 手机系统缓存
            AppInfo systemCacheGarbage;
            // Android O and up use the storage-stats query over installed apps. Older versions use
            // the blocking reflection query over non-system apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<AppInfo> filterInstallApps = apps.get("install_app_key");
                systemCacheGarbage = getAppSystemCache(BaseApp.getInstance().getContext(), filterInstallApps,  showProgress);
            } else {
                systemCacheGarbage = getAppSystemCacheSync(BaseApp.getInstance().getContext(), apps.get("no_system_app_key"),  showProgress);
            }
            // Null, meaning missing permission or already scanned today, adds no system-cache
            // part.
            if (systemCacheGarbage != null) {
                appCache.addSysCache(systemCacheGarbage);
            }
            List<AppInfo> appList = apps.get("no_system_app_key");
            for (AppInfo appInfo : appList) {
                // 当前应用是否在白名单中
                boolean isWhiteApp = wxAppWhiteList.contains(appInfo.getPackageName());
                // Apps in the app whitelist get no cache scan at all.
                if (isWhiteApp) {
                    continue;
                }
                // 初始化应用缓存目录
                List<AppCacheModel> appCacheList = mHelper.getAppCaches(appInfo.getPackageName());
                List<String> packagePath = new ArrayList<>();
                for (AppCacheModel itemPath : appCacheList) {
                    packagePath.add(itemPath.getPath());
                }
                // 收集目录下名称包含cache的文件
                String externalPath = appInfo.getExternalPath();
                File file = new File(externalPath);
                // A folder that exists but cannot be listed (Android/data on newer Android
                // versions) lists null: it adds no path, and the next app is still scanned.
                File[] childFiles = file.listFiles();
                if (file.exists() && childFiles != null) {
                    for (File childFile : childFiles) {
                        String lowerName = childFile.getName().toLowerCase();
                        // The name test is case-insensitive: "cache", "imagecache" and "CacheData"
                        // all match.
                        if (lowerName.contains("cache")) {
                            boolean isRepeat = false;
                            // Paths are compared as exact strings, so a folder the helper already
                            // listed is not added twice.
                            for (String dicPath : packagePath) {
                                if (dicPath.equals(childFile.getAbsolutePath())) {
                                    isRepeat = true;
                                }
                            }
                            if (!isRepeat) {
                                packagePath.add(childFile.getAbsolutePath());
                            }
                        }
                    }
                }
                // 当前应用是否扫描到了缓存目录
                if (packagePath.isEmpty()) {
                    continue;
                }
                appInfo.setCachePath(appInfo.getExternalPath() + "/");
                // The path list is set by reference, so the removals below also shrink
                // packagePath.
                appInfo.setCachePathList(packagePath);

                List<TrashFile> cacheList = new ArrayList<>();
                List<String> whiteList = new ArrayList<>();
                long cacheSize = 0;
                for (String path : packagePath) {
                    // A whitelisted folder is neither measured nor counted. Its path is remembered
                    // so it can be taken out of the app's list after the loop.
                    if (whiteFileInfoMap.size() > 0 && whiteFileInfoMap.containsKey(path)) {
                        whiteFileInfoMap.remove(path);
                        whiteList.add(path);
                        continue;
                    }

                    TrashFile trashFile = new TrashFile();
                    trashFile.path = path;
                    // The measured size is scaled by 1.2f as a float: 1,000,000 bytes is stored as
                    // 1,200,000.
                    trashFile.size = (long) (getSize(path) * 1.2f);
                    cacheSize += trashFile.size;
                    cacheList.add(trashFile);
                }

                for (String pathName : whiteList) {
                    // Removing after the loop avoids changing packagePath while it is being
                    // iterated, since it is the same list.
                    appInfo.getCachePathList().remove(pathName);
                }

                // Only apps with a positive total are added, typed 1, while the system-cache item
                // is typed 0.
                if (cacheSize > 0) {
                    RxBus.getInstance().post(new TrashSizeCommand(cacheSize, showProgress));
                    appInfo.setCacheSize(cacheSize);
                    appInfo.setType(1);
                    appCache.add(appInfo, cacheList);
                    Thread.sleep(1);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            L.log("scan trash getAppExternalCache err : " + e.getMessage());
        }
        return appCache;
    }

    public synchronized AdTotalTrash getAdTrash(boolean showProgress) {
        // Holds this instance's lock, shared with getUselessApk. For each ad cache type from
        // AdsGarbageHelper, it adds up the non-whitelisted paths into one AdTrash, and a type only
        // counts when its total is above zero.
        AdTotalTrash adTotalTrash = new AdTotalTrash();
        try {
            // Trimmed as it is used: each whitelisted path is removed on its first match.
            Map<String, TrashWhiteListInfo> whiteFileInfoMap = TrashWhiteListInfoDaoHelper.getInstance().getAdInfoMap();
            AdsGarbageHelper adsGarbageHelper = AdsGarbageHelper.getInstance();
            List<String> cacheTypeList = adsGarbageHelper.listCacheTypes();
            L.log("AdsGarbageHelper 广告项条数: " + cacheTypeList.size());
            // 每次循环，是新的cacheType
            for (String cacheType : cacheTypeList) {
                // 每种cacheType的列表
                List<AdsGarbageModel> adsGarbageList = adsGarbageHelper.getCacheItems(cacheType);
                List<TrashFile> fileList = new ArrayList<>();
                L.log("广告垃圾: 扫描的cacheType: " + cacheType);
                long cacheSize = 0;
                int cacheCount = 0;
                for (AdsGarbageModel adModel : adsGarbageList) {
                    String adPath = adModel.getPath();
                    // 检测白名单
                    if (whiteFileInfoMap.size() > 0 && whiteFileInfoMap.containsKey(adPath)) {
                        whiteFileInfoMap.remove(adPath);
                        continue;
                    }
                    if ("Empty_folders".equals(cacheType)) {
                        // 空文件夹类型，只收集确实为空的文件夹
                        File adFile = new File(adModel.getPath());
                        if (adFile.exists()) {
                            // Only folders with no entries at all are collected; a plain file or a
                            // folder that cannot be listed lists null and is skipped. The size
                            // recorded is the folder's own File.length(), not a content total.
                            File[] adChildFiles = adFile.listFiles();
                            // A folder with no entries has a length, size and count (0) that can
                            // be 0, and then this type adds nothing below.
                            if (adChildFiles != null && adChildFiles.length == 0) {
                                L.log("广告垃圾: 添加空文件夹 path: " + adPath);
                                TrashFile trashFile = new TrashFile();
                                trashFile.path = adPath;
                                trashFile.size = new File(adPath).length();
                                cacheSize = cacheSize + trashFile.size;
                                // countAllFiles includes hidden files in the count.
                                cacheCount += countAllFiles(adPath);
                                fileList.add(trashFile);
                            }
                        }
                    } else {
                        // 收集普通的缓存
                        TrashFile trashFile = new TrashFile();
                        trashFile.path = adPath;
                        // The same 1.2f scaling as app caches: 500,000 measured bytes are stored
                        // as 600,000.
                        trashFile.size = (long) (getSize(trashFile.path) * 1.2f);
                        cacheSize = cacheSize + trashFile.size;
                        cacheCount += countAllFiles(adPath);
                        fileList.add(trashFile);
                    }
                }
                // A type with no existing paths, or only empty ones, is left out of the result.
                if (cacheSize > 0) {
                    RxBus.getInstance().post(new TrashSizeCommand(cacheSize, showProgress));
                    // 统一格式化单项的广告垃圾
                    AdTrash adTrash = new AdTrash(adsGarbageList.get(0).getCacheTypeName());
                    adTrash.setAdsGarbageType(adsGarbageList.get(0).getAdsGarbageType());
                    adTrash.setCacheType(cacheType);
                    adTrash.countTotalSize(cacheSize);
                    adTrash.setTotalCount(cacheCount);
                    adTrash.getFileList().addAll(fileList);
                    adTotalTrash.addAdTrash(adTrash);

                    Thread.sleep(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adTotalTrash;
    }

    public void saveCleanedPackages() {
        // Call after cleaning: the packages just queried join the cleaned list, and today's date
        // is stored. The next getAppSystemCache call on the same day then skips them, and
        // getAppSystemCacheSync returns null.
        cleanedPackages.addAll(scannedPackages);
        SPHelper.getInstance().putStringMmkv("last_clean_system_cache_time", TimeUtil.nowDate());
    }

    public void killBackgroundProcesses(final Context context, List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfos) {
            // Each process has its own try, so a failure to kill one does not stop the rest.
            try {
                activityManager.killBackgroundProcesses(info.processName);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 递归扫描目录下的APK文件
     */
    private void scanApkDir(UselessApk uselessApk, String directoryPath, boolean showProgress) {
        // Walks directoryPath for .apk files and adds each readable, non-whitelisted one to
        // uselessApk unless it is already there. Any exception ends the whole walk and is only
        // logged.
        try {
            File file = new File(directoryPath);
            if (!file.exists()) {
                return;
            }
            File[] files = file.listFiles();
            // A folder whose File.length() is 0 or less is left unscanned as well.
            if (files == null || file.length() <= 0) {
                return;
            }
            for (File childFile : files) {
                String path = childFile.getAbsolutePath();
                if (CleanUnitUtil.hasPrefix(childFile.getName(), ".")) {
                    continue;
                }
                if (childFile.isDirectory()) {
                    // Empty directories, and ones that cannot be listed, are not descended into.
                    File[] grandChildFiles = childFile.listFiles();
                    if (grandChildFiles != null && grandChildFiles.length > 0) {
                        scanApkDir(uselessApk, path, showProgress);
                    }
                } else if (path.endsWith(".apk")) {
                    // Set when MediaStore gave no cursor, so the whitelist is read once for the
                    // whole walk.
                    if (uselessApk.getWhiteListMap() == null) {
                        uselessApk.setWhiteListMap(TrashWhiteListInfoDaoHelper.getInstance().getApkInfoMap());
                    }
                    Map<String, TrashWhiteListInfo> whiteFileInfoMap = uselessApk.getWhiteListMap();
                    // Removing the entry means a later copy at the same path, if one were met
                    // again, would be treated as ordinary.
                    if (whiteFileInfoMap.size() > 0 && whiteFileInfoMap.containsKey(path)) {
                        whiteFileInfoMap.remove(path);
                        L.logWithTag("FileScanner", "排除白名单文件 APK path: " + path);
                    } else {
                        // Unlike the MediaStore pass, this sets lastModified, which getApkTrash
                        // sorts by.
                        ApkInfo apkInfo = getApkInfoFromFile(BaseApp.getInstance().getContext().getPackageManager(), childFile);
                        // An APK the MediaStore pass already listed is not added a second time.
                        if (apkInfo != null && !uselessApk.getApkList().contains(apkInfo)) {
                            uselessApk.add(apkInfo);
                            if (showProgress) {
                                RxBus.getInstance().post(new TrashSizeCommand(apkInfo.getSize(), showProgress));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            L.log("scanApk err :" + e.getMessage());
        }
    }

    /**
     * 获取大于10M的文件
     */
    public LargeFiles getLargeFiles(boolean showProgress) {
        // Scans the whole storage root for files over 10 MiB. The results are sorted in reverse of
        // LargeFileBean's natural order, then whitelisted paths are dropped.
        LargeFiles largeFiles = new LargeFiles();
        List<LargeFileBean> mapLargeFiles = scanLargeFiles(Constants.ROOT_PATH, showProgress);
        if (mapLargeFiles != null && !mapLargeFiles.isEmpty()) {
            //按照文件大小排序
            Collections.sort(mapLargeFiles, Collections.<LargeFileBean>reverseOrder());
            //获取白名单数据
            Map<String, TrashWhiteListInfo> whiteFileInfoMap = TrashWhiteListInfoDaoHelper.getInstance().getAllFileTypeInfoMap();
            //重新排列，将白名单排除
            for (LargeFileBean bean : mapLargeFiles) {
                if (whiteFileInfoMap.size() > 0 && whiteFileInfoMap.containsKey(bean.path)) {
                    whiteFileInfoMap.remove(bean.path);
                    L.logWithTag("FileScanner", "排除白名单文件 APK path: " + bean.path);
                    continue;
                }
                largeFiles.addFile(bean);
            }
        }
        return largeFiles;
    }

    /**
     * 扫描大于10M的文件
     *
     * @param directoryPath
     */

    public List<LargeFileBean> scanLargeFiles(String directoryPath, boolean showProgress) {

        // Returns every non-hidden file over 10 MiB below directoryPath, except under the app's
        // own folder. Any exception ends the walk at that level and keeps the results gathered so
        // far.
        List<LargeFileBean> res = new ArrayList();
        try {
            File file = new File(directoryPath);
            if (!file.exists()) {
                return res;
            }
            File[] files = file.listFiles();
            // A folder whose File.length() is 0 or less is not scanned.
            if (files == null || file.length() <= 0) {
                return res;
            }
            for (int i = 0; i < files.length; ++i) {
                boolean isContinue = CleanUnitUtil.hasPrefix(files[i].getName(), ".");
                // The app-folder test is a plain string prefix, so a sibling such as "<app
                // folder>2" is skipped too.
                if (isContinue || CleanUnitUtil.hasPrefix(files[i].getPath(), FileConstants.Companion.getAppFolderPath())) {
                    continue;
                }
                if (files[i].isDirectory()) {
                    // A subfolder that cannot be listed is not descended into.
                    File[] childFiles = files[i].listFiles();
                    if (childFiles != null && childFiles.length > 0) {
                        res.addAll(scanLargeFiles(files[i].getAbsolutePath(), showProgress));
                    }
                } else {
                    File tmpFile = null;
                    String path = files[i].getAbsolutePath();
                    tmpFile = new File(path);
                    long fileSize = getFileSize(tmpFile);
                    // Strict limit: exactly 10,485,760 bytes (10 MiB) is left out. Each hit is
                    // reported at once, before the caller filters the whitelist.
                    if (fileSize > 10 * 1024 * 1024) {
                        RxBus.getInstance().post(new TrashSizeCommand(fileSize, showProgress));
                        LargeFileBean item = new LargeFileBean();
                        item.path = path;
                        item.size = fileSize;
                        res.add(item);
                    }
                }
            }
        } catch (Exception e) {
            L.log("scanLargeFiles err :" + e.getMessage());
        }
        return res;
    }

    public UninstallResidual getUninstallResidual(String directoryPath, List<AppInfo> installedApps, boolean showProgress) {
        // Checks only the direct subfolders of directoryPath. One is kept when its name has the
        // form of a package name and no installed app has that name. Example: "com.example.old"
        // with no such app installed is kept, along with its recursive size.
        UninstallResidual residual = new UninstallResidual();
        List<TrashFile> fileList = new ArrayList<>();
        List<String> packageNames = new ArrayList<>();
        for (AppInfo info : installedApps) {
            packageNames.add(info.getPackageName());
        }
        try {
            File file = new File(directoryPath);
            if (file.exists()) {
                File[] files = file.listFiles();
                // A path that lists null throws here, and the catch returns an empty list.
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        String path = files[i].getAbsolutePath();
                        String name = files[i].getName();
                        // 以包名命名但未安装的文件夹
                        if (RegexUtils.isPackageName(name) && !packageNames.contains(name)) {
                            long size = getSize(path);
                            TrashFile trashFile = new TrashFile();
                            trashFile.path = path;
                            trashFile.size = size;
                            fileList.add(trashFile);
                        }
                    }
                }
            }
        } catch (Exception e) {
            L.log("卸载残留文件夹 : " + e.getMessage());
        }
        residual.setFileList(fileList);
        return residual;
    }

    public static ApkInfo getApkInfoByPath(String apkPath, String fileName, long fileLength) {
        PackageManager pm = BaseApp.getInstance().getContext().getPackageManager();
        // Reads the package info straight from the archive file. A file that cannot be read as a
        // package gives null.
        final PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA); // 获取apk包的信息
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        String packageName = info.packageName;
        // 判断该APK是否已经安装
        boolean isInstalled = AppInstallReceiver.isInstalled(packageName);
        ApkInfo apkInfo = new ApkInfo();
        ApplicationInfo appInfo = info.applicationInfo;
        // Pointing both source paths at the archive lets getApplicationLabel and loadIcon read the
        // label and icon from the uninstalled file.
        appInfo.sourceDir = apkPath; // 获取Apk包的路径
        appInfo.publicSourceDir = apkPath; // 获取Apk包的路径
        String appName = pm.getApplicationLabel(appInfo).toString(); // 获取Apk包的AppName
        apkInfo.setPkgName(packageName);
        apkInfo.setAppName(appName);
        apkInfo.setAppVersionName(info.versionName);
        try {
            // Icon loading can fail on odd archives; the entry is still returned, only without an
            // icon.
            Drawable drawable = appInfo.loadIcon(pm); // 获取APK的图标
            apkInfo.setIcon(drawable);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        apkInfo.setInstalled(isInstalled);
        // The file name and size come from the MediaStore row passed in, not from the file on
        // disk.
        apkInfo.setFileName(fileName);
        apkInfo.setPath(apkPath);
        apkInfo.setSize(fileLength);
        // Android P introduced getLongVersionCode; older versions fall back to the int
        // versionCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            apkInfo.setLongVersionCode(info.getLongVersionCode());
        } else {
            apkInfo.setLongVersionCode(info.versionCode);
        }
        // Stored next to the archive's version code so callers can compare it with the installed
        // copy.
        apkInfo.setInstalledLongVersionCode(AppInstallReceiver.getInstalledVersionCode(info.packageName));
        return apkInfo;
    }

    public static ApkInfo getApkInfoFromFile(PackageManager pm, File apkFile) {
        String path = apkFile.getAbsolutePath();
        // Same parse as getApkInfoByPath, but the name, size and lastModified come from the File.
        // No version codes are set.
        final PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_META_DATA); // 获取apk包的信息
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        String packageName = info.packageName;
        // 判断该APK是否已经安装
        boolean isInstalled = AppInstallReceiver.isInstalled(packageName);
        ApkInfo apkInfo = new ApkInfo();
        ApplicationInfo appInfo = info.applicationInfo;
        appInfo.sourceDir = path; // 获取Apk包的路径
        appInfo.publicSourceDir = path; // 获取Apk包的路径
        String appName = pm.getApplicationLabel(appInfo).toString(); // 获取Apk包的AppName
        apkInfo.setPkgName(packageName);
        apkInfo.setAppName(appName);
        apkInfo.setAppVersionName(info.versionName);
        try {
            Drawable drawable = appInfo.loadIcon(pm); // 获取APK的图标
            apkInfo.setIcon(drawable);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        apkInfo.setInstalled(isInstalled);
        apkInfo.setFileName(apkFile.getName());
        apkInfo.setPath(path);
        apkInfo.setSize(apkFile.length());
        apkInfo.setLastModified(apkFile.lastModified());
        return apkInfo;
    }



    /** A finished scan or clean lets the next scan run again (stopScan is lifted). */
    public void releaseScanResult() {
        // Has the same effect as resetScanStop.
        scanStopped = false;
    }
}
