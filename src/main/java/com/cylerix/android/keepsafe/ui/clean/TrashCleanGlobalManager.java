/*
 * Coordinates one shared junk scan and clean across callers and publishes the resulting size to
 * widgets, the notification and persisted settings. startScan and clean check storage permission
 * and defer work through BaseApp.post; scanAll builds a GlobalTrash on an io thread, and
 * ScanResultObserver stores it on the main thread and calls cleanOrFinish. cleanOrFinish starts
 * cleaning only when clean callbacks are queued, so a clean requested during a scan becomes
 * scan-then-clean. The state field (0 idle, 1 scanning, 2 cleaning) blocks overlapping tasks.
 * finishTask notifies every queued callback and resets the shared fields for the next task.
 */
package com.cylerix.android.keepsafe.ui.clean;

import androidx.collection.ArrayMap;

import com.cylerix.android.keepsafe.data.model.GlobalTrash;
import com.cylerix.android.keepsafe.data.model.UselessApk;
import com.cylerix.android.keepsafe.util.AppUtilsKt;
import com.cylerix.android.keepsafe.util.CleanPermissionHelper;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.util.ConfigUtilKt;
import com.cylerix.android.keepsafe.util.RemoteViewManager;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.base.model.AppInfo;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Junk Clean Manager
 */
public class TrashCleanGlobalManager {

    /**
     * Volatile so that, with the double-checked locking in getInstance, another thread never sees
     * a partly constructed instance.
     */
    private volatile static TrashCleanGlobalManager sInstance;

    /**
     * All Trash
     */
    GlobalTrash trash;
    /**
     * Subscription of the running scan, set in ScanResultObserver.onSubscribe and cleared on
     * completion or error; attachStartCallback disposes it to cut a scan short.
     */
    Disposable disposable;
    /**
     * A single Runnable instance lets scheduleRefresh remove the pending post before adding a new
     * one, so bursts of requests cause one refresh.
     */
    Runnable scanRunnable = () -> refreshSizes();
    /**
     * Notified once by finishTask and then cleared, so each attached callback fires at most once.
     */
    TrashCleanStartCallback startCallback;
    /**
     * Filled while a task runs; finishTask notifies each entry and empties the list.
     */
    private List<ScanCallback> scanCallbacks = new ArrayList<>();
    /**
     * Being non-empty is what makes cleanOrFinish move from scanning to cleaning.
     */
    private List<CleanCallback> cleanCallbacks = new ArrayList<>();
    /**
     * Task state: 0 idle, 1 scanning, 2 cleaning
     */
    private int state = 0;
    /**
     * Subtracted from the total in notifyCleanedSize; for example a total of 500 with a base of
     * 200 publishes 300.
     */
    private long baseSize;
    /**
     * Gates notification updates in notifySizeChanged and notifyCleanedSize; finishTask sets it
     * back to true after a successful clean.
     */
    private boolean notifyRemoteView = true;
    private boolean hasWidget = false;
    /**
     * Written by cleanAll on the io thread, passed to onCleaned, and reset to 0 by finishTask.
     */
    private long cleanedSize;
    /**
     * Built by setKeepConfig, read by cleanAll, and cleared by finishTask so the next task starts
     * fresh.
     */
    private TrashCleanKeepConfig keepConfig;

    private TrashCleanGlobalManager() {
    }

    public static TrashCleanGlobalManager getInstance() {
        if (sInstance == null) {
            synchronized (TrashCleanGlobalManager.class) {
                if (sInstance == null) {
                    sInstance = new TrashCleanGlobalManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Start clean junk
     */
    private void startClean() {
        // Set before the async work so that scanAll, clean and setKeepConfig turn away new
        // requests while cleaning.
        state = 2;
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                if (trash != null) {
                    // When trash is null nothing is cleaned and cleanedSize keeps its reset value
                    // of 0.
                    cleanedSize = trash.cleanAll(keepConfig);
                }
                // Emits even with no trash so finishTask still runs and the state returns to idle.
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean result) {
                        finishTask(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed clean sends onError to every queued callback, but finishTask
                        // still resets the state.
                        finishTask(false, e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Refresh size
     */
    private void notifySizeChanged() {
        // The widget always gets the size; the notification only when remote views are enabled and
        // notifyRemoteView is set. The size is also persisted and the home refresh flag raised.
        long size = getTotalSize();
        RemoteViewManager.Companion.updateTrashSize(size, hasWidget);
        if (!AppUtilsKt.isRemoteViewDisabled() && notifyRemoteView) {
            RemoteViewManager.Companion.updateNotificationTrashSize(size);
        }
        L.debug("GLOBAL_TRASH_SIZE:onSizeChange:" + size);
        SPHelper.getInstance().putLongMmkv("scan_result_size", size);
        SPHelper.getInstance().putBooleanMmkv("refresh_home_rom", true);
    }

    /**
     * Clean junk or finish scanning
     */
    final void cleanOrFinish() {
        // Runs when a scan completes or is cut short; a clean request queued during the scan makes
        // this start cleaning instead of finishing.
        if (!cleanCallbacks.isEmpty()) {
            startClean();
        } else {
            finishTask(true, null);
        }
    }

    /**
     * Build junk
     *
     * @return GlobalTrash
     */
    private GlobalTrash buildGlobalTrash() {
        GlobalTrash emptyTrash = new GlobalTrash();

        // App cache and uninstall residue are collected only when the app map is non-empty; the
        // residue check uses the map's "no_system_app_key" list.
        ArrayMap<String, List<AppInfo>> trash = DeviceUtils.getAppInfoMap(BaseApp.getInstance().getContext());
        if (trash != null && !trash.isEmpty()) {
            emptyTrash.appCache = CleanUtils.getInstance().getAppCache(trash, false);
            emptyTrash.uninstallResidual = CleanUtils.getInstance().getUninstallResidual(Constants.SDCARD_ROOT, trash.get("no_system_app_key"), false);
        }
        // ad
        emptyTrash.adTotalTrash = CleanUtils.getInstance().getAdTrash(false);
        // apk
        emptyTrash.uselessApk = CleanUtils.getInstance().getUselessApk(false);
        // thumbnails
        emptyTrash.dcimThumbnails = CleanUtils.getInstance().getDcimThumbnails();
        long temp = System.currentTimeMillis() - SPHelper.getInstance().getLong(
                "last_clean_ram_time", 0L);
        long longtime = ConfigUtilKt.getRamCleanInterval();
        int compare = temp < longtime ? -1 : temp == longtime ? 0 : 1;
        // ramSize is always 0 in a built result, so getRamSize and getRamSizeSafe report 0 for
        // scanned trash.
        emptyTrash.ramSize = 0;
        return emptyTrash;
    }

    /**
     * Plan Refresh size
     */
    public void scheduleRefresh() {
        // Handler failures are printed and swallowed so callers of scheduleRefresh never see an
        // exception.
        try {
            BaseApp.getMainHandler().removeCallbacks(scanRunnable);
            BaseApp.postDelayed(scanRunnable, AppUtilsKt.getRefreshDelay());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reset trash and size
     */
    public void clearTrash() {
        // Unlike notifySizeChanged, the notification is reset to 0 whenever remote views are
        // enabled, regardless of notifyRemoteView.
        this.trash = null;

        RemoteViewManager.Companion.updateTrashSize(0, hasWidget);
        if (!AppUtilsKt.isRemoteViewDisabled()) {
            RemoteViewManager.Companion.updateNotificationTrashSize(0);
        }
        SPHelper.getInstance().putLongMmkv("scan_result_size", 0L);
        SPHelper.getInstance().putBooleanMmkv("refresh_home_rom", true);
    }

    /**
     * Return ram size
     *
     * @return Ram size
     */
    public long getRamSizeSafe() {
        if (trash != null) {
            return trash.ramSize;
        }
        return 0;
    }

    /**
     * Return junk size
     *
     * @return total size
     */
    public long getTotalSize() {
        if (trash != null) {
            // Delegates to GlobalTrash; returns 0 until a scan result is stored.
            return trash.getTotalSize();
        }
        return 0;
    }

    /**
     * Return ram size
     *
     * @return ram size
     */
    public long getRamSize() {
        if (trash != null) {
            return trash.ramSize;
        }
        return 0;
    }

    /**
     * Return apk item
     *
     * @return apk item
     */
    public UselessApk getUselessApk() {
        // Null both when there is no scan result and when it holds no APK entry.
        return (trash != null) ? trash.uselessApk : null;
    }

    /**
     * refresh size
     */
    public void refreshSizes() {
        notifySizeChanged();
    }

    /**
     * Lets ScanResultObserver reach the private finishTask.
     */
    static void dispatchFinish(TrashCleanGlobalManager manager, boolean isSuccess, Throwable throwable) {
        // Called from ScanResultObserver.onError with the failure, which finishTask passes to
        // every callback.
        manager.finishTask(isSuccess, throwable);
    }

    public void setBaseSize(long size) {
        this.baseSize = size;
    }

    /**
     * Scan trash
     */
    public void startScan(boolean force, ScanCallback callback) {
        // Fails synchronously with onError; a null callback means a silent return.
        if (!CleanPermissionHelper.hasStoragePermission()) {
            if (callback != null) {
                callback.onError(new RuntimeException("No Storage Permission"));
            }
            return;
        }
        BaseApp.post(() -> scanAll(callback, force));
    }

    /**
     * Scan trash item
     */
    public void scanAll(ScanCallback callback, boolean force) {
        // Added before the state checks so a caller joining a running scan is still notified when
        // it ends.
        addScanCallback(callback);
        // A non-forced scan stamps the time and proceeds. A forced scan while idle, within 900000
        // ms (15 minutes) of the last stamp, finishes at once with the stored result: a stamp 10
        // minutes old ends here, while one 20 minutes old rescans.
        if (!force) {
            SPHelper.getInstance().putLongMmkv("last_scanning_time", System.currentTimeMillis());
        } else if (System.currentTimeMillis() - SPHelper.getInstance().getLong("last_scanning_time", 0L) < 900000L
                && state == 0) {
            finishTask(true, null);
            return;
        }
        // A task is already running; the callback queued above is served by its finishTask.
        if (state != 0) {
            return;
        }
        state = 1;
        // Builds the result on an io thread; ScanResultObserver runs on the main thread.
        Observable.<GlobalTrash>create(this::emitTrash).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ScanResultObserver(this));
    }

    /**
     * Get junk
     */
    public void emitTrash(ObservableEmitter emitter) {
        GlobalTrash emptyTrash = buildGlobalTrash();
        emitter.onNext(emptyTrash);
        emitter.onComplete();
    }

    /**
     * Under scanning or cleaning
     */
    public void attachStartCallback(TrashCleanStartCallback callback) {
        // Idle calls back at once. Scanning disposes the scan, so its result is never stored, and
        // finishes or cleans with the current trash. Cleaning waits for finishTask.
        if (state == 0) {
            callback.onComplete();
        } else {
            startCallback = callback;
            if (state == 1) {
                if (disposable != null) {
                    disposable.dispose();
                    disposable = null;
                }
                cleanOrFinish();
            }
        }
    }

    /**
     * Set keepConfig
     */
    private void setKeepConfig(TrashCleanKeepConfig config) {
        // Ignored while cleaning. The first call stores the config, or a default when null; later
        // calls can only turn keep from true to false, so keep stays true only if every request
        // asked to keep.
        if (state == 2) {
            return;
        }
        if (keepConfig == null) {
            keepConfig = (config == null ? new TrashCleanKeepConfig() : config);
        } else if (keepConfig.keep) {
            keepConfig.keep = config != null && config.keep;
        }
    }

    /**
     * Start clean junk
     */
    public void clean(CleanCallback callback, TrashCleanKeepConfig config) {
        if (!CleanPermissionHelper.hasStoragePermission()) {
            if (callback != null) {
                callback.onError(new RuntimeException("No Storage Permission"));
            }
            return;
        }

        BaseApp.post(new Runnable() {
            @Override
            public void run() {
                // Registered before the state check so a running scan picks up this clean through
                // cleanOrFinish.
                addCleanCallback(callback);
                setKeepConfig(config);

                if (state != 0) {
                    return;
                }

                // Within 15 minutes of the last scan the stored result is cleaned, or the task
                // ends at once if it is empty. Otherwise a new non-forced scan runs, and its
                // completion sees the queued clean callback.
                if (System.currentTimeMillis() - SPHelper.getInstance().getLong("last_scanning_time", 0L) < 900000L) {
                    if (getTotalSize() > 0) {
                        startClean();
                    } else {
                        finishTask(true, null);
                    }
                } else {
                    startScan(false, null);
                }
            }
        });
    }

    private void addCleanCallback(CleanCallback callback) {
        // A null callback becomes a no-op so the list is non-empty and the requested clean still
        // starts after a scan.
        if (callback == null) {
            cleanCallbacks.add(new CleanCallback() {
                @Override
                public void onCleaned(long size) {
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        } else if (!cleanCallbacks.contains(callback)) {
            cleanCallbacks.add(callback);
        }
    }

    private void addScanCallback(ScanCallback callback) {
        // Null and duplicate scan callbacks are ignored, so each is notified once.
        if (callback != null && !scanCallbacks.contains(callback)) {
            scanCallbacks.add(callback);
        }
    }

    public void notifyCleanedSize(boolean notifyRemoteView) {
        // Publishes the size above baseSize straight away, where refreshSizes publishes the full
        // total.
        long size = getTotalSize() - baseSize;
        RemoteViewManager.Companion.updateTrashSize(size, hasWidget);
        if (!AppUtilsKt.isRemoteViewDisabled() && this.notifyRemoteView) {
            RemoteViewManager.Companion.updateNotificationTrashSize(size);
        }
        L.debug("GLOBAL_TRASH_SIZE:onSizeChange1:" + size);
        SPHelper.getInstance().putLongMmkv("scan_result_size", size);
        SPHelper.getInstance().putBooleanMmkv("refresh_home_rom", true);
    }

    /**
     * Scan or clean finish
     */
    private void finishTask(boolean isSuccess, Throwable throwable) {
        // Read before callbacks run; a positive total stores 0 as the last clean time, and an
        // empty result stores the current time.
        long size = getTotalSize();
        // Widgets and notification refresh after the configured delay, not at once.
        scheduleRefresh();

        CleanUtils.getInstance().releaseScanResult();

        for (ScanCallback callback : scanCallbacks) {
            if (isSuccess) {
                callback.onComplete();
            } else {
                callback.onError(throwable);
            }
        }
        scanCallbacks.clear();

        // Only clean tasks stamp last_scanning_time, so the 15-minute window counts from the last
        // clean as well as from non-forced scans.
        if (!cleanCallbacks.isEmpty()) {
            long currentTime = System.currentTimeMillis();
            SPHelper.getInstance().putLongMmkv("last_scanning_time", currentTime);
            SPHelper.getInstance().putLongMmkv("last_clean_trash_time", size > 0 ? 0 : currentTime);
            for (CleanCallback callback : cleanCallbacks) {
                if (isSuccess) {
                    callback.onCleaned(cleanedSize);
                    notifyRemoteView = true;
                } else {
                    callback.onError(throwable);
                }
            }
            cleanCallbacks.clear();
        }

        if (startCallback != null) {
            startCallback.onComplete();
            startCallback = null;
        }
        keepConfig = null;
        cleanedSize = 0;
        // Reset last, after every callback, so a callback that starts a new task finds the state
        // still busy and is turned away.
        state = 0;
    }

    public void cleanApk(String path) {
        if (trash != null && trash.uselessApk != null) {
            if (trash.uselessApk != null) {
                trash.uselessApk.clean(path);
            }
        }
    }

    /**
     * Replacing the result schedules a delayed size refresh.
     */
    public void setTrash(GlobalTrash trash) {
        this.trash = trash;
        scheduleRefresh();
    }

    /**
     * Remove the given items from the trash.
     */
    public void removeItems(List<String> items, boolean clean) {
        // A delayed refresh is scheduled even when there is no trash to remove from.
        if (trash != null) {
            trash.remove(items, clean);
        }
        scheduleRefresh();
    }

    /**
     * Publishes the reduced size at once through notifyCleanedSize instead of scheduling a
     * refresh.
     */
    public void removeItemsAndNotify(List<String> items, boolean clean, boolean notifyRemoteView) {
        if (trash != null) {
            trash.remove(items, clean);
        }
        notifyCleanedSize(notifyRemoteView);
    }

    /**
     * Receives scan results on the main thread through a back-reference to the manager.
     */
    static class ScanResultObserver implements Observer<GlobalTrash> {
        final TrashCleanGlobalManager manager;

        ScanResultObserver(TrashCleanGlobalManager manager) {
            this.manager = manager;
        }

        @Override
        public void onNext(GlobalTrash globalTrash) {
            // Replaces the stored result; the total is published later by finishTask's scheduled
            // refresh.
            manager.trash = globalTrash;
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            // Cleared before finishing so a later attachStartCallback does not dispose a completed
            // scan.
            manager.disposable = null;
            TrashCleanGlobalManager.dispatchFinish(manager, false, e);
        }

        @Override
        public void onComplete() {
            manager.disposable = null;
            // The scan is over, so any queued clean request now decides whether cleaning starts.
            manager.cleanOrFinish();
        }

        @Override
        public void onSubscribe(Disposable d) {
            manager.disposable = d;
        }
    }

    public interface ScanCallback {
        void onComplete();

        void onError(Throwable throwable);
    }

    public interface CleanCallback {
        void onCleaned(long size);

        void onError(Throwable throwable);
    }

    public interface TrashCleanStartCallback {
        void onComplete();
    }

}
