/*
 * Drives the junk scan page as a chain of stages: uninstall residue, app caches, ad junk, obsolete
 * APKs, used memory and gallery thumbnails. Each stage runs on an io thread and turns its result
 * into a TrashGroup of TrashChild rows in trashGroups. On the main thread it then starts the next
 * stage, whether it succeeded or failed. Sizes posted as RxBus TrashSizeCommand events add up in
 * trashSize, and onScanCompleted hands every result to TrashCleanGlobalManager and shows the total
 * after a countdown. The toggle methods then keep trashSize, the chosen sizes and statuses, and
 * pathsToClean in step, and onActionClick passes the chosen paths to the cleaning animation page.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.collection.ArrayMap;

import app.analytics.EventTracker;
import com.android.pelrivik.statistics.UpEventUtil;
import com.android.pelrivik.statistics.event.CleanScanTimeEvent;
import com.cylerix.android.keepsafe.command.RecommendDataCommand;
import com.cylerix.android.keepsafe.command.ScanningCommand;
import com.cylerix.android.keepsafe.command.TrashSizeCommand;
import com.cylerix.android.keepsafe.data.local.helper.TrashWhiteListInfoDaoHelper;
import com.cylerix.android.keepsafe.data.model.AdTotalTrash;
import com.cylerix.android.keepsafe.data.model.AdTrash;
import com.cylerix.android.keepsafe.data.model.ApkInfo;
import com.cylerix.android.keepsafe.data.model.AppCache;
import com.cylerix.android.keepsafe.data.model.AppCacheModel;
import com.cylerix.android.keepsafe.data.model.BaseAdModel;
import com.cylerix.android.keepsafe.data.model.DCIMThumbnails;
import com.cylerix.android.keepsafe.data.model.GlobalTrash;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashFile;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.data.model.TrashWhiteListInfo;
import com.cylerix.android.keepsafe.data.model.TrasjChildDetails;
import com.cylerix.android.keepsafe.data.model.UninstallResidual;
import com.cylerix.android.keepsafe.data.model.UselessApk;
import com.cylerix.android.keepsafe.ui.largefile.FileCleanCacheManage;
import com.cylerix.android.keepsafe.util.AdManager;
import com.cylerix.android.keepsafe.util.AppCachePathHelper;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.util.IntentUtil;
import com.cylerix.android.keepsafe.util.RemoteConfigUtils;
import com.cylerix.android.keepsecure.R;
import com.syvitia.libs.statistics.IGGAgent;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.base.model.AppInfo;
import com.pelrivik.android.base.model.SystemCache;
import com.blankj.utilcode.util.ConvertUtils;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.TimeUtil;
import com.pelrivik.android.base.utils.model.StorageSize;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The view is reached through viewRef; most methods call viewRef.get() directly and so need the
 * view attached, while the stage-finished callbacks check it for null first.
 */
public class TrashPresenter extends BasePresenter<TrashContract.View> {
    /**
     * Groups shown on the page, in the order the stages add them; only addGroup appends to it, and
     * only groups that have rows.
     */
    List<TrashGroup> trashGroups = new ArrayList<>();
    /**
     * Set from the caller's flag when a system cache row (trash type 0) is toggled; while false,
     * onActionClick calls saveCleanedPackages, and the flag is passed on to the global manager
     * when items are removed.
     */
    boolean keepSystemApps = false;
    /**
     * Receives each boolean pushed through publishSelection; this class only emits on it.
     */
    PublishProcessor<Boolean> selectionProcessor;
    /**
     * 0 means storage permission is missing, 1 scanning, 2 result shown; onActionClick branches on
     * it and saveState keeps it.
     */
    private int scanState;
    /**
     * The running stage's subscription; every start method overwrites it, so cancelScan disposes
     * only the stage in flight.
     */
    private Disposable subscription;
    private ValueAnimator ramAnimator;
    /**
     * Set once by cancelScan and never cleared here; restartScan and the RAM animator's end
     * listener check it so no new stage starts after a cancel.
     */
    private boolean cancelled = false;
    /**
     * True when startScan found the last full clean under ten minutes old; forwarded to the
     * cleaning animation page.
     */
    private boolean recentlyCleaned;
    /**
     * Uninstall residue rows by path, filled by addResidualTrashGroup; onActionClick uses it to
     * total the residue among the chosen paths.
     */
    private Map<String, TrashChild> childByPath = new HashMap<>();
    /**
     * Full size taken from the global manager at scan end; onActionClick compares it with
     * trashSize to tell a full clean from a partial one, and removeTrashItem lowers it for removed
     * folders.
     */
    private long totalSize;
    /**
     * Subtracted from totalSize in onActionClick just before that comparison.
     */
    private long excludedSize;
    /**
     * Whether the RAM stage builds a group; startScan resets it to false and setRamEnabled changes
     * it when a RAM row or group (type 5) is toggled.
     */
    private boolean ramEnabled;
    /**
     * Size of the RAM group from scanRam, zero when RAM is off; animated into trashSize and stored
     * in GlobalTrash.
     */
    private long ramSize;
    /**
     * Part of ramSize the animation has already added to trashSize; reset together with ramSize in
     * startRamScan.
     */
    private long lastAnimatedSize;
    /**
     * Loaded on first use by getCacheLabel so the string resource is read once.
     */
    private String cacheLabel = null;
    /**
     * Where the page was opened from, set by setSourceType; it picks the click event name and is
     * passed to the result and animation pages.
     */
    private int sourceType;
    /**
     * Size of what is selected: summed from TrashSizeCommand events and the RAM animation while
     * scanning, replaced by the global total at scan end, then moved by every toggle.
     */
    long trashSize;
    /**
     * Read from the launching intent by readIntent and forwarded to the animation page.
     */
    boolean firstRiskScan;
    /**
     * Set in startScan; onScanCompleted reports the time since then as scan type 1.
     */
    long scanStartTime = 0;
    /**
     * The whole-storage scanDir job from startScanProgress; disposed in onScanCompleted.
     */
    private Disposable scanDisposable;
    //Data
    AppCache appCache;
    /**
     * Each stage result field is set by its stage on the io thread and copied into GlobalTrash by
     * onScanCompleted; a stage that failed leaves its field as it was.
     */
    UninstallResidual uninstallResidual;
    AdTotalTrash adTotalTrash;
    UselessApk uselessApk;
    DCIMThumbnails dcimThumbnails;
    /**
     * Paths to clean; addPath keeps it free of repeats, removePath and the toggles edit it, and
     * onActionClick passes it to the animation page.
     */
    List<String> pathsToClean = new ArrayList<>();
    /**
     * Ad file lists stored by row trash type (3, 31, 32) when such a row is ticked; onActionClick
     * appends each list to pathsToClean without the repeat check.
     */
    SparseArray<List<String>> fileListsByType = new SparseArray<>();
    /**
     * Installed app info, fetched once by loadAppInfoMap and shared by the residual and cache
     * stages.
     */
    ArrayMap<String, List<AppInfo>> appInfoMap;

    public TrashPresenter(Context context, TrashContract.View view) {
        super(context, view);
        new ArrayList<>();
        this.selectionProcessor = PublishProcessor.create();
        // Sizes the scans of this page post (flag set) add up to the junk found; the background
        // scans of TrashCleanGlobalManager post with the flag off and are not counted here.
        RxBus.getInstance().toObservable(TrashSizeCommand.class).observeOn(AndroidSchedulers.mainThread())
                .compose(view.<TrashSizeCommand>bindToLifecycle())
                .subscribe(command -> {
                    if (command.isCompleted()) {
                        addTrashSize(command.getSize());
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Builds a collapsed group of type 11 with no rows set here; startCacheScan calls it first,
     * and the child check in addGroup decides whether it is listed.
     */
    private void addPlaceholderGroup() {
        TrashGroup group = new TrashGroup();
        group.setType(11);
        group.setExpand(false);
        addGroup(group);
    }

    /**
     * Turns the ad scan result into group type 3 with one row per ad model of positive size; each
     * file path goes into the row's file list and into pathsToClean. Any exception while building
     * is logged and the group is dropped, and a group left without rows is dropped by addGroup.
     */
    private void addAdTrashGroup() {
        try {
            if (adTotalTrash.getTotalSize() > 0) {
                List<TrashChild> childList = new ArrayList<>();
                TrashGroup group = new TrashGroup();
                group.setTotalSize(adTotalTrash.getTotalSize());
                group.setName(context.getString(R.string.JunkFiles_ADJunk));
                group.setExpand(false);
                group.setChecked(true);
                L.debug("广告垃圾 addAdTrash mAdTrash.getAdList().size : " + adTotalTrash.getAdList().size());
                for (BaseAdModel adModel : adTotalTrash.getAdList()) {
                    if (adModel.getTotalSize() > 0) {
                        TrashChild child = new TrashChild();
                        child.setName(adModel.getName());
                        child.setSelect(true);
                        child.setSize(adModel.getTotalSize());
                        child.setTrashType(adModel.getType());
                        // Only AdTrash models carry the garbage type, count and cache type; rows
                        // for other BaseAdModel kinds keep the defaults.
                        if (adModel instanceof AdTrash) {
                            AdTrash adTrash = (AdTrash) adModel;
                            child.setAdsGarbageType(adTrash.getAdsGarbageType());
                            child.setTotalCount(adTrash.getTotalCount());
                            child.setCacheType(adTrash.getCacheType());
                        }
                        List<String> keyList = new ArrayList<>();
                        if (null != adModel.getFileList()) {
                            for (TrashFile trashFile : adModel.getFileList()) {
                                keyList.add(trashFile.path);
                                addPath(trashFile.path);
                                L.debug("广告垃圾路径 : " + trashFile.path);
                            }
                        }
                        child.setFileList(keyList);
                        childList.add(child);
                    }
                }
                group.setChildList(childList);
                group.setType(3);
                addGroup(group);
            }
        } catch (Exception e) {
            L.debug("广告垃圾 addAdTrash err : " + e.getMessage());
        }
    }

    /**
     * Builds group type 4 from the obsolete APKs, skipping any path found in the whitelist map;
     * nothing is added when the list is null, the total is zero, or every APK was whitelisted.
     */
    private void addApkTrashGroup() {
        if (null != uselessApk.getApkList() && uselessApk.getTotalSize() > 0) {
            List<TrashChild> childList = new ArrayList<>();
            TrashGroup group = new TrashGroup();
            group.setTotalSize(uselessApk.getTotalSize());
            group.setName(context.getString(R.string.JunkFiles_ObsoleteApkFiles));
            group.setExpand(false);
            group.setChecked(true);
            L.debug("广告垃圾 addApkTrash mUselessApk.getApkList().size : " + uselessApk.getApkList().size());
            Map<String, TrashWhiteListInfo> infoMap = TrashWhiteListInfoDaoHelper.getInstance().getApkInfoMap();
            for (ApkInfo apkInfo : uselessApk.getApkList()) {
                // A whitelist hit is removed from the map, so a second APK with the same path is
                // listed; the group total still comes from uselessApk and includes skipped files.
                if (infoMap.size() > 0 && infoMap.containsKey(apkInfo.getPath())) {
                    infoMap.remove(apkInfo.getPath());
                } else {
                    TrashChild child = new TrashChild();
                    child.setName(apkInfo.getAppName());
                    child.setPath(apkInfo.getPath());
                    child.setSelect(true);
                    child.setSize(apkInfo.getSize());
                    child.setTrashType(4);
                    child.setApkInfo(apkInfo);
                    childList.add(child);
                    addPath(apkInfo.getPath());
                }
            }
            if (childList.size() == 0) return;
            group.setChildList(childList);
            group.setType(4);
            addGroup(group);
        }
    }

    /**
     * Builds group type 1 with one row per app that has cache. The system cache row (app type 0)
     * lists each SystemCache entry as a detail, while other apps list each cache folder that still
     * holds bytes and queue its path. A row left with no details is skipped, and the group is
     * skipped when no row remains.
     */
    private void addCacheTrashGroup() {
        if (appCache.getTotalSize() > 0) {
            List<TrashChild> childList = new ArrayList<>();
            TrashGroup group = new TrashGroup();
            group.setTotalSize(appCache.getTotalSize());
            group.setName(context.getString(R.string.JunkFiles_CacheJunk));
            group.setExpand(false);
            group.setChecked(true);
            for (AppInfo data : appCache.getCacheApps()) {
                TrashChild child = new TrashChild();
                child.setName(data.getName());
                child.setFileList(data.getCachePathList());
                child.setPath(data.getCachePath());
                child.setPackageName(data.getPackageName());
                child.setSelect(true);
                child.setSize(data.getCacheSize());
                // Apps other than type 0 get their icon stored as PNG bytes; the type 0 row
                // instead passes its cache size to the global manager as the base size.
                if (data.getType() != 0) {
                    child.setIcon(ConvertUtils.drawable2Bytes(data.getApplicationInfo().loadIcon(context.getPackageManager()), Bitmap.CompressFormat.PNG, 100));
                    child.setTrashType(1);
                } else {
                    TrashCleanGlobalManager.getInstance().setBaseSize(data.getCacheSize());
                    child.setTrashType(0);
                }
                List<TrasjChildDetails> details = new ArrayList<>();
                // 系统性缓存
                if (data.getType() == 0) {
                    // A failure while reading system cache entries, such as loading an icon, is
                    // printed and keeps the details built before it.
                    try {
                        List<SystemCache> systemCacheList = new ArrayList<>();
                        if (null != data.getSysCacheList()) {
                            systemCacheList.addAll(data.getSysCacheList());
                        }
                        for (SystemCache sysCache : systemCacheList) {
                            TrasjChildDetails childDetails = new TrasjChildDetails();
                            childDetails.setSelect(true);
                            childDetails.setName(sysCache.getName());
                            childDetails.setPackageName(sysCache.getPackageName());
                            childDetails.setTrashType(0);
                            childDetails.setSize(sysCache.getCacheSize());
                            childDetails.setIcon(sysCache.getApplicationInfo().loadIcon(context.getPackageManager()));
                            details.add(childDetails);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Known cache folders of this package, keyed by path so each scanned folder
                    // can look up its cache type.
                    List<AppCacheModel> cacheModel = AppCachePathHelper.getInstance().getAppCaches(data.getPackageName());
                    Map<String, AppCacheModel> pathCacheTypeMap = new HashMap<>();
                    for (AppCacheModel appCacheMode : cacheModel) {
                        pathCacheTypeMap.put(appCacheMode.getPath(), appCacheMode);
                    }
                    //进行文件计算大小
                    for (String subPath : data.getCachePathList()) {
                        // Size is read from disk at this point; an empty folder is skipped and
                        // never queued.
                        long cacheSize = CleanUtils.getInstance().getSize(subPath);
                        if (cacheSize == 0) {
                            continue;
                        }
                        addPath(subPath);
                        //设置缓存路径类型
                        TrasjChildDetails childDetails = new TrasjChildDetails();
                        if (pathCacheTypeMap.containsKey(subPath)) {
                            AppCacheModel appCacheModel = pathCacheTypeMap.get(subPath);
                            childDetails.setCacheTypeName(appCacheModel.getCacheTypeName());
                            childDetails.setCacheType(appCacheModel.getCacheType());
                        }
                        // Folders with no known type, the Unknown_Cache type, or an empty or
                        // unknow type name get the generic whitelist_Cache label.
                        if (childDetails.getCacheType() == null || "Unknown_Cache".equals(childDetails.getCacheType()) || TextUtils.isEmpty(childDetails.getCacheTypeName()) || "unknow".equals(childDetails.getCacheTypeName())) {
                            String cacheLabel = getCacheLabel();
                            childDetails.setCacheTypeName(cacheLabel);
                        }
                        childDetails.setSelect(true);
                        childDetails.setName(subPath);
                        childDetails.setPath(subPath);
                        childDetails.setPackageName(data.getPackageName());
                        childDetails.setTrashType(1);
                        // The shown size is the measured size times 1.2, cut to a long: 1000 bytes
                        // show as 1200.
                        childDetails.setSize((long) (cacheSize * 1.2f));
                        details.add(childDetails);
                    }
                }
                if (details.size() == 0) {
                    continue;
                }
                child.setDetails(details);
                childList.add(child);
            }
            if (childList.size() == 0) return;
            group.setChildList(childList);
            group.setType(1);
            addGroup(group);
        }
    }

    /**
     * Builds group type 7 with a single gallery thumbnail row and queues its path; scanDcim calls
     * it only when the thumbnail total is positive.
     */
    private void addDcimTrashGroup() {
        List<TrashChild> childList = new ArrayList<>();
        TrashGroup group = new TrashGroup();
        group.setTotalSize(dcimThumbnails.getTotalSize());
        group.setName(context.getString(R.string.JunkFiles_ResultSaveMoreSpace));
        group.setExpand(false);
        group.setChecked(true);
        TrashChild child = new TrashChild();
        child.setName(context.getString(R.string.JunkFiles_CleaningResult_Gallery));
        child.setSelect(true);
        child.setIcon(ConvertUtils.drawable2Bytes(context.getResources().getDrawable(R.drawable.ic_advertisingtrash5), Bitmap.CompressFormat.PNG, 100));
        child.setSize(dcimThumbnails.getTotalSize());
        child.setTrashType(7);
        child.setPath(dcimThumbnails.getFile().path);
        childList.add(child);
        addPath(dcimThumbnails.getFile().path);
        group.setChildList(childList);
        group.setType(7);
        addGroup(group);
    }

    /**
     * Builds group type 5 with one used-memory row and returns its size, which is used RAM times
     * 1.2: 500 MB used gives 600 MB. The row has no path, so the toggles queue nothing for it.
     */
    private long addRamTrashGroup() {
        List<TrashChild> childList = new ArrayList<>();
        TrashGroup group = new TrashGroup();
        long ramSize = (long) (CleanUnitUtil.getUsedRamSize(context) * 1.2f);
        L.debug("addRamTrash >>> getUsedRamSize : " + ramSize);

        group.setTotalSize(ramSize);
        group.setName(context.getString(R.string.Home_RunningSpace));
        group.setExpand(false);
        group.setChecked(true);
        TrashChild child = new TrashChild();
        child.setName(context.getString(R.string.used_internal_memory));
        child.setSelect(true);
        child.setIcon(ConvertUtils.drawable2Bytes(context.getResources().getDrawable(R.drawable.ic_advertisingtrash6), Bitmap.CompressFormat.PNG, 100));
        child.setSize(ramSize);
        child.setTrashType(5);
        childList.add(child);
        group.setChildList(childList);
        group.setType(5);
        addGroup(group);
        return ramSize;
    }

    private void addResidualTrashGroup() {
        if (uninstallResidual.getTotalSize() > 0) {
            List<TrashChild> childList = new ArrayList<>();
            TrashGroup group = new TrashGroup();
            group.setTotalSize(uninstallResidual.getTotalSize());
            group.setName(context.getString(R.string.JunkFiles_ResidualJunkFiles));
            group.setExpand(false);
            group.setChecked(true);
            for (TrashFile trashFile : uninstallResidual.getFileList()) {
                File f = new File(trashFile.path);
                TrashChild child = new TrashChild();
                child.setName(f.getName());
                child.setPath(trashFile.path);
                child.setSelect(true);
                child.setSize(trashFile.size);
                child.setTrashType(2);
                childList.add(child);
                addPath(trashFile.path);
                childByPath.put(trashFile.path, child);
            }
            group.setChildList(childList);
            group.setType(2);
            addGroup(group);
        }
    }

    private boolean hasStoragePermission() {
        return PermissionsHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    private void refreshGroupStatuses() {
        for (TrashGroup group : trashGroups) {
            updateGroup(group);
        }
    }

    /**
     * Fetched only on first use; later stages share the same map.
     */
    private void loadAppInfoMap() {
        if (appInfoMap == null) {
            appInfoMap = DeviceUtils.getAppInfoMap(context);
        }
    }

    /**
     * Reads the resource once and returns the same string afterwards.
     */
    private String getCacheLabel() {
        if (cacheLabel == null) {
            cacheLabel = context.getString(R.string.whitelist_Cache);
        }
        return cacheLabel;
    }

    /**
     * Starts CleanUtils.scanDir over the storage root on an io thread, bound to the view's
     * lifecycle; both handlers ignore what they receive, and onScanCompleted calls stopScan and
     * disposes the job.
     */
    private void startScanProgress() {
        scanDisposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                CleanUtils.getInstance().scanDir(Constants.ROOT_PATH);
                e.onNext(true);
            }
        }).compose(viewRef.get().bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    /**
     * Second stage: adds the placeholder group, then scans caches on an io thread; a result and an
     * error both lead on to the ad stage.
     */
    private void startCacheScan() {
        addPlaceholderGroup();
        subscription = Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                scanCache(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        onCacheScanDone(o);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onCacheScanError(throwable);
                    }
                });
    }

    /**
     * Last stage: scans gallery thumbnails; both outcomes end in onScanCompleted.
     */
    private void startDcimScan() {
        subscription = Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                scanDcim(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        onScanDone(o);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onDcimScanError(throwable);
                    }
                });
    }

    /**
     * Ends the scan: reports the total time and stops the storage walk. When nothing was selected
     * it stamps a clean time and shows the empty result. Otherwise it saves every stage result in
     * TrashCleanGlobalManager, takes the manager's total as both trashSize and totalSize, and
     * shows it after the ad countdown.
     */
    private void onScanCompleted() {
        reportScanTime(1, scanStartTime);
        CleanUtils.getInstance().stopScan();
        scanDisposable.dispose();
        final TrashContract.View view = viewRef.get();
        L.debug("onChildCheckListener scanCompleted mTrashSize = " + trashSize);
        // With nothing found the clean time is stamped now, so a startScan within ten minutes
        // takes the recently cleaned path.
        if (trashSize == 0) {
            SPHelper.getInstance().putLong("last_clean_trash_time", System.currentTimeMillis());
            TrashCleanGlobalManager.getInstance().setTrash((GlobalTrash) null);
            if (null != viewRef && null != viewRef.get()) {
                viewRef.get().showNoTrash();
            }
        } else {
            GlobalTrash trash = new GlobalTrash();
            trash.appCache = appCache;
            trash.uninstallResidual = uninstallResidual;
            trash.adTotalTrash = adTotalTrash;
            trash.uselessApk = uselessApk;
            trash.dcimThumbnails = dcimThumbnails;
            trash.ramSize = ramSize;
            TrashCleanGlobalManager.getInstance().setTrash(trash);
            // The manager's total replaces the sum gathered from size events.
            trashSize = TrashCleanGlobalManager.getInstance().getTotalSize();
            totalSize = trashSize;
            L.debug("onChildCheckListener scanCompleted mTotalSize = " + totalSize);
            final StorageSize storageSize = StorageUtil.toStorageSize(totalSize);
            // Ticks once a second, starting at zero, for the countdown; each tick number goes to
            // setSourceTypeText. A 5-second countdown gives ticks 0 to 4.
            Flowable.intervalRange(0L, AdManager.Companion.getCountdownSeconds(), 0L, 1L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(viewRef.get().bindToLifecycle())
                    .doOnNext(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            setSourceTypeText(aLong);
                        }
                    }).doOnComplete(new Action() {
                        @Override
                        public void run() {
                        }
                    }).subscribe();
            // Fires once after the same number of seconds, so the result appears as the analyzing
            // ticks stop.
            Observable.timer(AdManager.Companion.getCountdownSeconds(), TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(viewRef.get().bindToLifecycle())
                    .subscribe(new Consumer<Long>() {

                        @Override
                        public void accept(Long time) {
                            showScanResult(view, storageSize, time);
                        }
                    });
        }
    }

    /**
     * First stage: scans uninstall residue; both outcomes lead to the cache stage.
     */
    private void startResidualScan() {
        subscription = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                scanResidual(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        onResidualScanDone(o);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onResidualScanError(throwable);
                    }
                });
    }

    /**
     * Clears the RAM figures so a new animation counts from zero, then runs scanRam; both outcomes
     * continue toward the thumbnail stage.
     */
    private void startRamScan() {
        ramSize = 0L;
        lastAnimatedSize = 0L;
        subscription = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                scanRam(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        onRamScanDone(o);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onRamScanError(throwable);
                    }
                });
    }

    /**
     * Third stage: ad junk; both outcomes lead to the APK stage.
     */
    private void startAdScan() {
        subscription = Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                scanAd(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        onAdScanDone(o);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onAdScanError(throwable);
                    }
                });
    }

    /**
     * Fourth stage: obsolete APKs; a result goes through onApkScanDone and an error through
     * onUninstallScanError, and both start the RAM stage.
     */
    private void startApkScan() {
        subscription = Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                scanApk(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        onApkScanDone(o);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onUninstallScanError(throwable);
                    }
                });
    }

    /**
     * Counts ramSize into trashSize over 1.5 seconds with an ease-in-out curve, then starts the
     * thumbnail stage when the animation ends.
     */
    private void startRamAnimation() {
        ramAnimator = createAnimator(1500L, 1, 0);
        ramAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onRamAnimationUpdate(animation);
            }
        });
        ramAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after cancel, so this check keeps cancelScan
                // from leading into the thumbnail stage.
                if (cancelled) return;
                ramAnimator = null;
                startDcimScan();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ramAnimator.start();
    }

    /**
     * Marks the first-use flags, then stops in state 0 if storage permission is missing. Otherwise
     * it enters state 1, starts the storage walk, bumps today's scan counter and checks the last
     * clean time. Within ten minutes of it the stages are skipped; otherwise they start once
     * TrashCleanGlobalManager calls back.
     */
    public void startScan() {
        if (!SPHelper.getInstance().checkFlag("is_scanned", false)) {
            SPHelper.getInstance().putBoolean("is_scanned", true);
        }
        if (SPHelper.getInstance().checkFlag("is_first_to_clean", true)) {
            SPHelper.getInstance().putBoolean("is_first_to_clean", false);
        }
        CleanUtils.getInstance().resetScanStop();
        if (!hasStoragePermission()) {
            scanState = 0;
            viewRef.get().updateScanState(scanState);
            return;
        }
        SPHelper.getInstance().putLong("last_scanning_time", System.currentTimeMillis());
        // ramEnabled starts false for each scan, and scanRam only builds the RAM group if
        // setRamEnabled turned it on before that stage runs.
        ramEnabled = false;
        scanState = 1;
        viewRef.get().updateScanState(scanState);
        startScanProgress();
        L.debug("XYKEYscanningTrash");
        // The counter key ends with today's date, so each day counts from zero: a stored 2 becomes
        // 3.
        int usedCount = SPHelper.getInstance().getInt("x_real_junkfiles_alarm_today_used_threshold" + TimeUtil.nowDate(), 0);
        SPHelper.getInstance().putInt("x_real_junkfiles_alarm_today_used_threshold" + TimeUtil.nowDate(), usedCount + 1);
        L.debug("XYKEY:X_KEY:" + (usedCount + 1));
        //用于计算清理时间消耗
        scanStartTime = System.currentTimeMillis();
        //是在十分钟内清理
        recentlyCleaned = System.currentTimeMillis() - SPHelper.getInstance().getLong("last_clean_trash_time", 0L) < 1000 * 60 * 10;
        // Last full clean under ten minutes (600000 ms) ago: the view is told first. When the
        // interstitial setting is 0, onScanCompleted runs after the countdown plus 5 seconds, so a
        // 5-second countdown waits 10 seconds; otherwise the empty result shows at once.
        if (recentlyCleaned) {
            int showTime = AdManager.Companion.getCountdownSeconds() + 5;
            viewRef.get().onRecentlyCleaned();
            if (RemoteConfigUtils.INSTANCE.getInterstitialAdBest() == 0) {
                Observable.timer(showTime, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(viewRef.get().bindToLifecycle())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                onCleanTimerDone(aLong);
                            }
                        });
            } else {
                viewRef.get().showNoTrash();
            }
        } else {
            // The stages begin only when the global manager reports its own start as complete;
            // restartScan then clears trashSize and runs them.
            TrashCleanGlobalManager.getInstance().attachStartCallback(new TrashCleanGlobalManager.TrashCleanStartCallback() {
                @Override
                public void onComplete() {
                    restartScan();
                }
            });
        }

    }

    /**
     * Stops the storage walk, the current stage and any running RAM animation; a second call does
     * nothing.
     */
    public void cancelScan() {
        if (cancelled) return;
        cancelled = true;
        CleanUtils.getInstance().stopScan();
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        if (ramAnimator != null) {
            ramAnimator.cancel();
            ramAnimator = null;
        }
    }


    /**
     * Closes the page with RESULT_OK and opens the result page with a size of zero.
     */
    public void finishActivity() {
        viewRef.get().getActivity().setResult(Activity.RESULT_OK);
        viewRef.get().getActivity().finish();
        IntentUtil.openTrashCleanResult(viewRef.get().getActivity(), sourceType, 0L);
    }


    /**
     * Pushes whether the selection changed to selectionProcessor's subscribers.
     */
    public void publishSelection(boolean changed) {
        this.selectionProcessor.onNext(changed);
    }

    /**
     * Runs on the io thread; with RAM enabled it builds the RAM group, otherwise it sets ramSize
     * to zero. It reports its time as type 6 and emits the flag.
     */
    public void scanRam(ObservableEmitter<Object> e) {
        long startTime = System.currentTimeMillis();
        if (ramEnabled) {
            ramSize = addRamTrashGroup();
        } else {
            ramSize = 0L;
        }
        reportScanTime(6, startTime);
        e.onNext(ramEnabled);
    }

    /**
     * Scans for leftover files of removed apps against the non-system app list, posts the total so
     * the constructor's subscriber adds it to trashSize, builds the group and reports its time as
     * type 3.
     */
    public void scanResidual(ObservableEmitter<Object> e) {
        long startTime = System.currentTimeMillis();
        loadAppInfoMap();
        uninstallResidual = CleanUtils.getInstance().getUninstallResidual(Constants.ROOT_PATH, appInfoMap.get("no_system_app_key"), true);
        RxBus.getInstance().post(new TrashSizeCommand(uninstallResidual.getTotalSize(), true));
        addResidualTrashGroup();
        reportScanTime(3, startTime);
        e.onNext(uninstallResidual);
    }

    /**
     * Reports its time as type 5; this method posts no size event itself.
     */
    public void scanApk(ObservableEmitter<Object> e) {
        long startTime = System.currentTimeMillis();
        uselessApk = CleanUtils.getInstance().getUselessApk(true);
        addApkTrashGroup();
        reportScanTime(5, startTime);
        e.onNext(uselessApk);
    }

    public int getScanState() {
        return scanState;
    }

    public List<TrashGroup> getTrashGroups() {
        return trashGroups;
    }

    public long getTrashSize() {
        return trashSize;
    }

    /**
     * Reports Y or N for storage read permission as a user property.
     */
    public void reportStoragePermission() {
        UpEventUtil.reportProperty("permission_storage_read", checkStoragePermission() ? "Y" : "N");
    }

    public boolean checkStoragePermission() {
        return PermissionsHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * After cancelScan this does nothing. trashSize is reset because the stages (residual, cache,
     * ad, APK, RAM, DCIM) add to it from zero.
     */
    public void restartScan() {
        if (cancelled) return;
        trashSize = 0L;
        startResidualScan();
    }

    /**
     * Main button: in state 0 it asks for permission, in state 1 it calls startScan again, and in
     * state 2 it cleans. A clean merges the ad file lists into pathsToClean and reports residue
     * stats. It then compares totalSize, less excludedSize, with trashSize to tell full from
     * partial, records times and totals, finishes the activity and opens the animation page.
     */
    public void onActionClick() {
        if (scanState == 0) {
            viewRef.get().logEvent("JunkFiles_PermissionApplication_Click");
            viewRef.get().requestStoragePermission();
        } else if (scanState == 1) {
            startScan();
        } else if (scanState == 2) {
            if (sourceType == 0) {
                viewRef.get().logEvent("Scan_ScanResult_ButtonClean_Click");
            } else if (sourceType == 2) {
                viewRef.get().logEvent("JunkFiles_ScanResult_ButtonClean_Click");
            } else if (sourceType == 3) {
                viewRef.get().logEvent("Notification_ScanResult_ButtonClean_Click");
            }
            // With nothing selected the clean button does nothing.
            if (trashSize == 0) return;
            for (int i = 0; i < fileListsByType.size(); i++) {
                int key = fileListsByType.keyAt(i);
                pathsToClean.addAll(fileListsByType.get(key));
            }
            //计算优化推荐开销
            if (childByPath.size() > 0) {
                long residualSize = 0;
                int residualNum = 0;
                for (int i = 0; i < pathsToClean.size(); i++) {
                    String currPath = pathsToClean.get(i);
                    if (childByPath.containsKey(currPath)) {
                        residualSize += childByPath.get(currPath).getSize();
                        residualNum++;
                    }
                }
                if (residualNum > 0) {
                    RxBus.getInstance().post(new RecommendDataCommand(3, residualSize, residualNum));
                }
            }
            final long thisTime = System.currentTimeMillis();
            if (!keepSystemApps) {
                CleanUtils.getInstance().saveCleanedPackages();
            }
            totalSize -= excludedSize;
            // Partial clean: the clean time is reset to 0 so the next scan runs in full, and only
            // the chosen items are removed from the manager. Full clean: the time is stamped, so a
            // scan within ten minutes takes the recently cleaned path, and the manager's trash is
            // cleared.
            if (totalSize != trashSize) {
                SPHelper.getInstance().putLong("last_clean_trash_time", 0L);
                TrashCleanGlobalManager.getInstance().removeItemsAndNotify(pathsToClean, ramEnabled, keepSystemApps);
            } else {
                SPHelper.getInstance().putLong("last_clean_trash_time", thisTime);
                TrashCleanGlobalManager.getInstance().clearTrash();
            }
            SPHelper.getInstance().putLong("last_scanning_time", thisTime);
            // Adds the selected size to the total cleaned so far before the page closes.
            CleanUtils.getInstance().addTotalCleanSize(trashSize);
            viewRef.get().getActivity().setResult(Activity.RESULT_OK);
            viewRef.get().getActivity().finish();
            refreshGroupStatuses();
            SPHelper.getInstance().putBoolean("has_complete_first_trash_clean", true);
            IntentUtil.openTrashCleanAnimation(viewRef.get().getActivity(), (ArrayList) pathsToClean, trashSize, ramEnabled, sourceType, firstRiskScan, recentlyCleaned);
        }
    }

    /**
     * Drops the first match of the path from pathsToClean; a path that is not there is ignored.
     */
    private void removePath(String path) {
        if (pathsToClean.contains(path)) {
            pathsToClean.remove(path);
        }
    }

    /**
     * Posts the thumbnail total even when it is zero; the group is only built for a positive
     * total.
     */
    public void scanDcim(ObservableEmitter<Object> e) {
        dcimThumbnails = CleanUtils.getInstance().getDcimThumbnails();
        RxBus.getInstance().post(new TrashSizeCommand(dcimThumbnails.getTotalSize(), true));
        if (dcimThumbnails.getTotalSize() > 0) {
            addDcimTrashGroup();
        }
        e.onNext(dcimThumbnails);
    }

    private void removeFileList(int key) {
        fileListsByType.remove(key);
    }

    /**
     * The flag defaults to false when the intent lacks the extra.
     */
    public void readIntent(Intent intent) {
        firstRiskScan = intent.getBooleanExtra("is_first_risk_scaning", false);
    }

    private void updateGroup(TrashGroup group) {
        int type = group.type;
    }


    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Keeps pathsToClean free of repeats; each add scans the whole list, so the cost grows with
     * its length.
     */
    private void addPath(String path) {
        if (!pathsToClean.contains(path)) {
            pathsToClean.add(path);
        }
    }

    /**
     * The only place groups are appended; the stage builders call it from the io thread.
     */
    private void addGroup(TrashGroup group) {
        if (group != null && group.childList != null && !group.childList.isEmpty()) {
            // Rows start ticked: they and their group count as all chosen, so an untick takes their size off.
            for (TrashChild child : group.childList) if (child.isSelect()) child.setStatus(2);
            group.setStatus(getGroupSelectState(group.childList));
            trashGroups.add(group);
        }
    }

    /**
     * Scans app caches with the shared app map, builds the cache group and reports its time as
     * type 2.
     */
    public void scanCache(ObservableEmitter<Object> e) {
        long startTime = System.currentTimeMillis();
        loadAppInfoMap();
        appCache = CleanUtils.getInstance().getAppCache(appInfoMap, true);
        addCacheTrashGroup();
        reportScanTime(2, startTime);
        e.onNext(appCache);
    }

    public void onScanDone(Object o) {
        onScanCompleted();
    }

    /**
     * An APK result or failure (onUninstallScanError) ends the file stages; RAM comes next.
     */
    public void onApkScanDone(Object o) {
        TrashContract.View view = viewRef.get();
        if (view != null) {
            view.onApkScanFinished();
        }
        startRamScan();
    }

    /**
     * A thumbnail failure still ends the scan, so the result shows what the earlier stages found.
     */
    public void onDcimScanError(Throwable throwable) {
        onScanCompleted();
        L.debug("scanDcimThumbnails err : " + throwable.getMessage());
    }

    /**
     * If the global manager already holds a RAM size, that size is posted and the animation is
     * skipped. Otherwise a zero ramSize skips it as well, and a positive one is animated into
     * trashSize before the thumbnail stage.
     */
    public void onRamScanDone(Object o) {
        if (ramEnabled) {
            if (TrashCleanGlobalManager.getInstance().getRamSize() > 0) {
                RxBus.getInstance().post(new TrashSizeCommand(TrashCleanGlobalManager.getInstance().getRamSize(), true));
                startDcimScan();
            } else {
                if (ramSize == 0) {
                    startDcimScan();
                } else {
                    startRamAnimation();
                }
            }
        } else {
            startDcimScan();
        }
    }

    /**
     * Cleans one row at once rather than waiting for the main button.
     */
    public void removeChild(TrashChild child, TrashGroup group) {
        cleanTrashItem(child, group, null);
    }

    /**
     * Adds the child to the junk whitelist, so later scans skip it, and drops it from this list.
     * Caches are kept by path (type 1), ad junk by each of its files (33), APKs by path (4).
     */
    public void ignoreChild(TrashChild child, TrashGroup group) {
        if (group.type == 3 && child.getFileList() != null) {
            for (String path : child.getFileList()) {
                addToWhiteList(33, child.getName(), child.getPackageName(), path, child.getCacheType());
                removePath(path);
            }
        } else if (group.type == 1 && child.getDetails() != null) {
            for (TrasjChildDetails detail : child.getDetails()) {
                addToWhiteList(1, child.getName(), child.getPackageName(), detail.getPath(), detail.getCacheType());
                removePath(detail.getPath());
            }
        } else {
            addToWhiteList(group.type, child.getName(), child.getPackageName(), child.getPath(), child.getCacheType());
            removePath(child.getPath());
        }
        // Updates the stage results and the global manager for the row now left out.
        removeTrashItem(group, child, null);
    }

    /** Adds one cache folder of an app to the whitelist and drops it from this list. */
    public void ignoreDetails(TrashChild child, TrashGroup group, TrasjChildDetails detail) {
        addToWhiteList(1, child.getName(), child.getPackageName(), detail.getPath(), detail.getCacheType());
        removePath(detail.getPath());
        removeTrashItem(group, child, detail);
    }

    /**
     * Stores one whitelist entry; addApkTrashGroup reads its whitelist map from the same DAO.
     */
    private void addToWhiteList(int trashType, String name, String packageName, String path, String cacheType) {
        TrashWhiteListInfo info = new TrashWhiteListInfo();
        info.setTrashType(trashType);
        info.setName(name);
        info.setPackageName(packageName);
        info.setPath(path);
        info.setCacheType(cacheType);
        TrashWhiteListInfoDaoHelper.getInstance().insert(info);
    }

    /**
     * Returns 0 when no row is chosen, 1 when some are or any row is partial (status 1), and 2
     * when all are. A row counts as chosen if ticked or in status 2, so 2 of 3 gives 1 and 3 of 3
     * gives 2.
     */
    private int getGroupSelectState(List<TrashChild> childList) {
        List<TrashChild> selected = new ArrayList<>();
        boolean inter = false;
        for (TrashChild child : childList) {
            if (child.isSelect() || child.getStatus() == 2) {
                selected.add(child);
            }
            if (child.getStatus() == 1) {
                inter = true;
            }
        }
        if (selected.size() == 0) {
            return 0;
        }
        if (inter) {
            return 1;
        }
        return selected.size() == childList.size() ? 2 : 1;
    }

    /**
     * After a row or folder leaves the list, an APK row is removed from the file cache record and
     * from uselessApk, and a cache row or folder from appCache. The global manager then schedules
     * a refresh; only a folder's size comes off totalSize.
     */
    public void removeTrashItem(TrashGroup group, TrashChild trashChild, TrasjChildDetails trasjChildDetails) {
        if (group.type == 4 && trashChild != null) {
            List<String> paths = new ArrayList<>();
            paths.add(trashChild.getPath());
            FileCleanCacheManage.INSTANCE.removeTrashPath(trashChild.getPath());
            uselessApk.remove(paths);
        } else if (group.type == 1) {
            List<String> paths = new ArrayList<>();
            paths.add(trasjChildDetails == null ? trashChild.getPath() : trasjChildDetails.getPath());
            appCache.remove(paths);
        }
        TrashCleanGlobalManager.getInstance().scheduleRefresh();
        if (trasjChildDetails != null) {
            totalSize -= trasjChildDetails.getSize();
        }
    }

    /**
     * An APK stage failure still moves on to the RAM stage.
     */
    public void onUninstallScanError(Throwable throwable) {
        startRamScan();
        L.debug("scanUninstallResidual err : " + throwable.getMessage());
    }

    /**
     * Tells the view the residue stage is done, then starts the cache stage.
     */
    public void onResidualScanDone(Object o) {
        L.debug("scanUninstallCompleted");
        TrashContract.View view = viewRef.get();
        if (view != null) {
            view.onResidualScanFinished();
        }
        startCacheScan();
    }

    public void onCacheScanDone(Object o) {
        L.debug("scanCacheCompleted");
        TrashContract.View view = viewRef.get();
        if (view != null) {
            view.onCacheScanFinished();
        }
        startAdScan();
    }

    /**
     * A residue failure still starts the cache stage, without the view's residue-finished call.
     */
    public void onResidualScanError(Throwable throwable) {
        startCacheScan();
        L.debug("scanUninstallResidual err : " + throwable.getMessage());
    }

    /**
     * A RAM failure goes straight to the thumbnail stage.
     */
    public void onRamScanError(Throwable throwable) {
        startDcimScan();
        L.debug("scanRam err : " + throwable.getMessage());
    }

    /**
     * Unlike the other stage errors, a cache failure still tells the view its stage finished.
     */
    public void onCacheScanError(Throwable throwable) {
        TrashContract.View view = viewRef.get();
        if (view != null) {
            view.onCacheScanFinished();
        }
        startAdScan();
        L.debug("scanCacheTrash err : " + throwable.getMessage());
    }

    /**
     * Returns 0 when no detail is ticked, 1 when some are and 2 when all are; an empty list gives
     * 0.
     */
    private int getDetailSelectState(List<TrasjChildDetails> childDetails) {
        List<TrasjChildDetails> selected = new ArrayList<>();
        for (TrasjChildDetails detail : childDetails) {
            if (detail.isSelect()) {
                selected.add(detail);
            }
        }
        if (selected.size() == 0) {
            return 0;
        }
        return selected.size() == childDetails.size() ? 2 : 1;
    }

    /**
     * Deletes one row now, or one folder when detail is given. Paths come from the detail, from
     * the file list for types 1 and 33, or else from the row path, falling back to its file list
     * when that path is empty; repeats are skipped. The manager drops the paths, stats and times
     * are recorded, and each non-empty path is deleted from disk.
     */
    public void cleanTrashItem(TrashChild item, TrashGroup parent, TrasjChildDetails detail) {
        List<String> trashList = new ArrayList<>();
        if (null != detail) {
            if (!trashList.contains(detail.getPath())) {
                trashList.add(detail.getPath());
            }
        } else {
            if (item.trashType == 1 || item.trashType == 33) {
                for (String path : item.getFileList()) {
                    if (!trashList.contains(path)) {
                        trashList.add(path);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(item.path)) {
                    if (!trashList.contains(item.path)) {
                        trashList.add(item.path);
                    }
                } else {
                    if (null != item.getFileList() && item.getFileList().size() > 0) {
                        for (String path : item.getFileList()) {
                            if (!trashList.contains(path)) {
                                trashList.add(path);
                            }
                        }
                    }
                }
            }
        }
        // Residue rows report their size and a count of 1 under type 3, as onActionClick does for
        // a batch.
        if (item.trashType == 2) {  //卸载残留
            RxBus.getInstance().post(new RecommendDataCommand(3, item.getSize(), 1));
        }
        final long thisTime = System.currentTimeMillis();
        // The clean time is reset to 0, so the next startScan runs the full stages.
        SPHelper.getInstance().putLong("last_clean_trash_time", 0L);
        TrashCleanGlobalManager.getInstance().removeItems(trashList, ramEnabled);
        SPHelper.getInstance().putLong("last_scanning_time", thisTime);
        // Adds the folder size when a detail was cleaned, otherwise the whole row size.
        CleanUtils.getInstance().addTotalCleanSize(null != detail ? detail.getSize() : item.getSize());
        updateGroup(parent);
        SPHelper.getInstance().putBoolean("has_complete_first_trash_clean", true);
        L.debug("trashList.size ==>> " + trashList.size());
        for (String path : trashList) {
            if (!TextUtils.isEmpty(path)) {
                FileCleanCacheManage.INSTANCE.removeTrashPath(path);
                L.debug("清理了垃圾 ：" + path + " >>>> " + CleanUtils.getInstance().deletePath(path));
            }
        }
        L.debug("clean trashList.size ==>> end");
    }


    public void setRamEnabled(boolean enabled) {
        this.ramEnabled = enabled;
    }

    /**
     * Sends the elapsed milliseconds with a scan type: 1 whole scan, 2 cache, 3 residue, 4 ad, 5
     * APK, 6 RAM.
     */
    private void reportScanTime(int type, long startTime) {
        IGGAgent.getInstance().onEvent(new CleanScanTimeEvent(type, System.currentTimeMillis() - startTime));
    }

    /**
     * Scans ad junk, builds group 3 and reports its time as type 4.
     */
    public void scanAd(ObservableEmitter<Object> e) {
        long startTime = System.currentTimeMillis();
        adTotalTrash = CleanUtils.getInstance().getAdTrash(true);
        L.debug("广告垃圾 onNext  size ： " + adTotalTrash.getTotalSize());
        addAdTrashGroup();
        reportScanTime(4, startTime);
        e.onNext(adTotalTrash);
    }

    /**
     * Tells the view the ad stage is done, then starts the APK stage.
     */
    public void onAdScanDone(Object o) {
        TrashContract.View view = viewRef.get();
        if (view != null) {
            view.onAdScanFinished();
        }
        startApkScan();
    }

    public void onAdScanError(Throwable throwable) {
        startApkScan();
        L.debug("scanAdTrash err : " + throwable.getMessage());
    }

    /**
     * Adds only the growth since the last frame: with ramSize 600 MB, fractions 0.25 then 0.5 give
     * 150 MB then 300 MB, adding 150 MB each time. At fraction 1 the added parts sum to ramSize.
     * The posted command has size 0, so a subscriber adding sizes gains nothing from it.
     */
    public void onRamAnimationUpdate(ValueAnimator update) {
        float percent = update.getAnimatedFraction();
        long current = (long) (ramSize * percent);
        long increaseSize = current - lastAnimatedSize;
        lastAnimatedSize = current;
        trashSize += increaseSize;
        RxBus.getInstance().post(new TrashSizeCommand(0L, true));
    }

    /**
     * Builds a float animator with an ease-in-out curve; the listeners read the animated fraction,
     * which runs from 0 to 1 whatever the values.
     */
    private ValueAnimator createAnimator(long duration, float... values) {
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(values);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        return animator;
    }

    /**
     * The dots cycle with the tick: tick 0 gives none, 1 gives one, 2 gives two, and 3 gives none
     * again.
     */
    public void setSourceTypeText(Long time) {
        String textDot = "";
        for (int i = 0; i < time % 3; i++) {
            textDot += ".";
        }
        RxBus.getInstance().post(new ScanningCommand(context.getString(R.string.home_txt_analyzing) + textDot));
    }

    /**
     * Shows the found size in both size slots, then moves to state 2 so the main button cleans.
     */
    public void showScanResult(TrashContract.View view, StorageSize storageSize, Long time) {
        if (view != null) {
            view.onScanFinished();
            view.updateTrashSize(0L, 1, storageSize, storageSize);
        }
        scanState = 2;
        if (view != null) {
            view.updateScanState(scanState);
        }
    }

    /**
     * On the recently cleaned path, runs the normal end of scan.
     */
    public void onCleanTimerDone(Long time) {
        onScanCompleted();
    }


    /**
     * Called for each completed TrashSizeCommand the constructor receives.
     */
    public void addTrashSize(long size) {
        this.trashSize += size;
        L.debug("countTrashSize = " + trashSize);
    }

    /**
     * Sums the chosen bytes: status 2 counts the group total, 1 its chosen size, 0 nothing. A 100
     * MB group at status 2 plus one with 30 MB chosen at status 1 gives 130 MB.
     */
    private long sumGroupSizes(List<TrashGroup> groups) {
        long size = 0;
        for (TrashGroup group : groups) {
            long m = 0;
            switch (group.getStatus()) {
                case 0:
                    break;
                case 1: {
                    m = group.getChooseSize();
                    break;
                }
                case 2: {
                    m = group.getTotalSize();
                    break;
                }
                default:
                    break;
            }
            size += m;
        }
        return size;
    }

    /**
     * Cycles a group: none or some become all, and all becomes none; the select argument is
     * replaced by that outcome. Paths follow, RAM is switched for type 5, rows copy the group
     * status, and trashSize is recomputed from every group rather than adjusted.
     */
    public void toggleGroup(int page, boolean select, TrashGroup group, List<TrashGroup> groups) {
        switch (group.getStatus()) {
            case 0: {
                select = true;
                L.info("----- += group-1: " + CleanUnitUtil.formatBytes(group.getTotalSize()));
                group.chooseSize = group.getTotalSize();
                group.setStatus(2);
            }
            break;
            case 1: {
                select = true;
                L.info("----- += group-2: " + CleanUnitUtil.formatBytes(group.getTotalSize() - group.getChooseSize()));
                group.chooseSize = group.getTotalSize();
                group.setStatus(2);
            }
            break;
            case 2: {
                select = false;
                L.info("----- -= group-3: " + CleanUnitUtil.formatBytes(group.getTotalSize()));
                group.chooseSize = 0L;
                group.setStatus(0);
            }
            break;
            default:
                break;
        }
        // Groups other than cache, ad and RAM queue each row's own path; cache and ad groups queue
        // the files of rows with trash type 1 and of every ad row.
        if (group.type != 1 && group.type != 3 && group.type != 5) {
            try {
                for (TrashChild child : group.childList) {
                    if (select) {
                        addPath(child.path);
                    } else {
                        removePath(child.path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            for (TrashChild child : group.childList) {
                if ((child.getTrashType() == 1 || group.type == 3)) {
                    if (null != child.getFileList()) {
                        for (String key : child.getFileList()) {
                            if (select) {
                                addPath(key);
                            } else {
                                removePath(key);
                            }
                        }
                    }
                }
            }
        }
        if (group.type == 5) {
            setRamEnabled(group.getStatus() == 0 ? false : true);
        }
        setChildrenStatus(select, group.getStatus(), group.childList);
        trashSize = sumGroupSizes(groups);
        StorageSize storageSize = StorageUtil.toStorageSize(trashSize);
        viewRef.get().updateSelectedSize(page, -1, CleanUnitUtil.formatStorageSize(storageSize) + storageSize.unit);
    }

    /**
     * Toggles a row by its status: none adds its size, partial adds the part not yet chosen, and
     * all removes its size. A 50 MB row with 20 MB chosen adds 30 MB. Paths, details and the group
     * status then follow.
     */
    public void toggleChild(int page, int position, boolean select, TrashGroup group, TrashChild child) {
        L.debug("onChildCheckListener ----- -= child mTrashSize : " + trashSize);
        //设置是否提出系统缓存
        if (child.getTrashType() == 0) {
            keepSystemApps = select;
        }
        switch (child.getStatus()) {
            case 0: {
                select = true;
                trashSize += child.getSize();
                L.debug("onChildCheckListener----- += child-1: " + CleanUnitUtil.formatBytes(child.getSize()));
                group.addChooseSize(child.getSize());
                child.setChooseSize(child.getSize());
                child.setStatus(2);
            }
            break;
            case 1: {
                select = true;
                trashSize += child.getSize() - child.getChooseSize();
                L.debug("onChildCheckListener----- += child-2: " + CleanUnitUtil.formatBytes(child.getSize() - child.getChooseSize()));
                group.addChooseSize(child.getSize() - child.getChooseSize());
                child.setChooseSize(child.getSize());
                child.setStatus(2);
            }
            break;
            case 2: {
                select = false;
                L.debug("onChildCheckListener ----- -= child getSize : " + child.getSize());
                trashSize -= child.getSize();
                L.debug("onChildCheckListener----- -= child-3: " + CleanUnitUtil.formatBytes(child.getSize()) + "  mTrashSize " + trashSize);
                group.remChooseSize(child.getSize());
                child.setChooseSize(0L);
                child.setStatus(0);
            }
            break;
            default:
                break;
        }
        // Ad rows of types 3, 31 and 32 keep their files in fileListsByType, merged only at clean
        // time. Cache and ad file rows (1, 33) queue each file, the RAM row (5) has no path, and
        // others queue their own path.
        if (select) {
            switch (child.getTrashType()) {
                case 3:
                case 31:
                case 32:
                    fileListsByType.put(child.getTrashType(), child.getFileList());
                    break;
                case 1:
                case 33:
                    for (String key : child.getFileList()) {
                        addPath(key);
                    }
                    break;
                case 5:
                    break;
                default:
                    addPath(child.path);
                    break;
            }
        } else {
            switch (child.getTrashType()) {
                case 3:
                case 31:
                case 32:
                    removeFileList(child.getTrashType());
                    if (null != child.getFileList()) {
                        for (String key : child.getFileList()) {
                            removePath(key);
                        }
                    }
                    break;
                case 1:
                case 33:
                    for (String key : child.getFileList()) {
                        removePath(key);
                    }
                    removePath(child.path);
                    break;
                case 5:
                    break;
                default:
                    removePath(child.path);
                    break;
            }
        }
        // The RAM row decides whether the RAM stage and the clean include memory.
        if (child.getTrashType() == 5) {
            setRamEnabled(select);
        }
        child.setSelect(select);
        setDetailsSelect(select, child.getDetails());
        group.setStatus(getGroupSelectState(group.childList));
        StorageSize storageSize = StorageUtil.toStorageSize(trashSize);
        viewRef.get().updateSelectedSize(page, position, CleanUnitUtil.formatStorageSize(storageSize) + storageSize.unit);
    }

    /**
     * Moves one folder's size in trashSize and in the row and group chosen sizes, and queues or
     * drops its path unless it sits under a RAM row. The row and group statuses are then derived
     * from the details.
     */
    public void toggleDetail(int page, int position, boolean select, TrashGroup group, TrashChild child, TrasjChildDetails detail) {
        if (select) {
            trashSize += detail.getSize();
            L.info("----- += detail-1: " + CleanUnitUtil.formatBytes(detail.getSize()));
            child.addChooseSize(detail.getSize());
            group.addChooseSize(detail.getSize());
            if (child.trashType != 5) addPath(detail.getPath());
        } else {
            trashSize -= detail.getSize();
            L.info("----- -= detail-2: " + CleanUnitUtil.formatBytes(detail.getSize()));
            child.remChooseSize(detail.getSize());
            group.remChooseSize(detail.getSize());
            if (child.trashType != 5) removePath(detail.getPath());
        }
        child.setStatus(getDetailSelectState(child.getDetails()));
        child.setSelect(child.getStatus() == 0 ? false : true);
        group.setStatus(getGroupSelectState(group.childList));
        StorageSize storageSize = StorageUtil.toStorageSize(trashSize);
        viewRef.get().updateSelectedSize(page, position, CleanUnitUtil.formatStorageSize(storageSize) + storageSize.unit);
    }

    /**
     * Gives every row the group's status and tick, and ticks or unticks all their details to
     * match.
     */
    private void setChildrenStatus(boolean select, int status, List<TrashChild> childs) {
        if (childs == null) return;
        for (TrashChild child : childs) {
            child.setStatus(status);
            child.setSelect(select);
            setDetailsSelect(select, child.getDetails());
        }
    }

    private void setDetailsSelect(boolean select, List<TrasjChildDetails> details) {
        if (details != null) {
            for (TrasjChildDetails details1 : details) {
                details1.setSelect(select);
            }
        }
    }

    /**
     * Whether the page is in front; onNoTrashFound defers the empty result while this is false.
     */
    private boolean foreground = true;
    /** A "nothing found" result that came while the page was in the background. */
    private boolean resultPending;

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    /**
     * Does not show a pending result itself; the caller checks hasPendingResult and then calls
     * showPendingResult.
     */
    public void onPageResumed() {
        foreground = true;
    }

    public boolean hasPendingResult() {
        return resultPending;
    }

    /**
     * Clears the flag before showing, so the deferred result is shown once.
     */
    public void showPendingResult() {
        resultPending = false;
        viewRef.get().showNoTrash();
    }

    /** The scan found nothing: the page moves on to the result at once, or when it comes back. */
    public void onNoTrashFound() {
        if (foreground) {
            viewRef.get().showNoTrash();
        } else {
            resultPending = true;
        }
    }

    /** The selection changed elsewhere (SelectChangeCommand): size is the selected size now. */
    public void onSelectChanged(long size) {
        trashSize = size;
    }

    /**
     * Keeps the scan state, selected size, total size and pending flag; restoreState reads the
     * same keys, falling back to the current values and to false for the flag.
     */
    public void saveState(android.os.Bundle outState) {
        outState.putInt("trash_scan_state", scanState);
        outState.putLong("trash_selected_size", trashSize);
        outState.putLong("trash_total_size", totalSize);
        outState.putBoolean("trash_result_pending", resultPending);
    }

    public void restoreState(android.os.Bundle state) {
        scanState = state.getInt("trash_scan_state", scanState);
        trashSize = state.getLong("trash_selected_size", trashSize);
        totalSize = state.getLong("trash_total_size", totalSize);
        resultPending = state.getBoolean("trash_result_pending", false);
    }
}
