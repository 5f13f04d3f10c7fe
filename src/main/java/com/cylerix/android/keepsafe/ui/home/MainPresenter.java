/*
 * Drives the home screen: it reads flags and counters from SPHelper, decides what the view shows,
 * and logs permission and first-show events. The constructor registers a receiver for
 * system-dialog-close broadcasts and subscribes to exit and lock-success bus events bound to the
 * view's lifecycle. release must be called to unregister that receiver. onPageShow refreshes the
 * cached game list after a delay once it is over seven days old. startPolling schedules a one-shot
 * timer whose tick recomputes the best-status display.
 */
package com.cylerix.android.keepsafe.ui.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.analytics.EventTracker;
import com.cylerix.android.keepsafe.command.ExitCommand;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.lock.command.SetLockSuccessCommand;
import com.cylerix.android.keepsafe.receiver.HomeWatcherReceiver;
import com.cylerix.android.keepsafe.util.CleanPermissionHelper;
import com.cylerix.android.keepsafe.util.ConfigUtilKt;
import com.cylerix.android.keepsafe.util.HomeGuideUtils;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.L;
import com.blankj.utilcode.util.ObjectUtils;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;
import com.yanzhenjie.permission.RationaleListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MainPresenter extends BasePresenter<MainContract.View> implements MainContract.Presenter {
    /**
     * Cached task id that hasNewTask compares with the stored value. It starts from the stored
     * value when the presenter is created.
     */
    private int lastTask = SPHelper.getInstance().getInt("last_task", 0);
    HomeWatcherReceiver homeWatcher;
    private Disposable pollDisposable;

    public MainPresenter(Context context, MainContract.View view) {
        super(context, view);
        // Any exception from registration is printed and swallowed, so the presenter is still
        // built, possibly without the receiver or the bus subscriptions.
        try {
            registerListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportFirstHome() {
        if (SPHelper.getInstance().checkFlag("first_main", true)) {
            EventTracker.logEvent("First_Home_Show", context);
        }
    }

    /**
     * Starts from the next guide given by HomeGuideUtils. A zero result falls back to the stored
     * last_best_status_from (default 1) for the status source only. Any pending security count
     * forces both values to 1: guide 0 with security_count 3 gives showBestStatus(1, 1, 3).
     */
    private void updateBestStatus() {
        int pendingFiles = HomeGuideUtils.Companion.computeNextGuide();
        int homeBestStatusFrom = pendingFiles;
        if (homeBestStatusFrom == 0) {
            homeBestStatusFrom = SPHelper.getInstance().getInt("last_best_status_from", 1);
        }

        int mPendingSecurityNumber = SPHelper.getInstance().getInt("security_count", 0);
        if (mPendingSecurityNumber > 0) {
            pendingFiles = 1;
            homeBestStatusFrom = 1;
        }

        viewRef.get().showBestStatus(homeBestStatusFrom, pendingFiles, mPendingSecurityNumber);
    }

    private void registerListeners() {
        homeWatcher = new HomeWatcherReceiver();
        IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Paired with unregisterReceiver in release, which the view has to call so the receiver
        // does not outlive the presenter.
        context.registerReceiver(homeWatcher, mHomeFilter);

        //退出APP
        RxBus.getInstance().toObservable(ExitCommand.class)
                .compose(viewRef.get().bindToLifecycle())
                .subscribe(command -> L.debug("home exit  ExitCommand"),
                        throwable -> L.debug("\u9000\u51fa\u5e94\u7528\u5f02\u5e38:" + throwable.getMessage()));

        //锁
        RxBus.getInstance().toObservableSticky(SetLockSuccessCommand.class)
                .compose(viewRef.get().bindToLifecycle())
                .subscribe(s -> onLockSuccess(s), throwable -> {
                });
    }

    /**
     * Fetches on an IO thread and handles the result on the main thread, and the filter drops
     * unsuccessful models. The model and fetch time are stored only when the model has data. An
     * empty or failed response therefore leaves the old timestamp, and the next check fetches
     * again.
     */
    private void loadGameList() {
        DataManager.getInstance().getGameList()
                .compose(viewRef.get().bindToLifecycle())
                .filter(model -> model.success)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (!ObjectUtils.isEmpty(model) && !ObjectUtils.isEmpty(model.data)) {
                        SPHelper.getInstance().putObject("game_list", model);
                        SPHelper.getInstance().putLong("to_net_game_list_time", System.currentTimeMillis());
                    }
                }, throwable -> L.debug("gameList error: " + throwable.getMessage()));
    }

    /**
     * Checked because this runs from a delayed post, and the view may be gone by then.
     */
    public void checkGameList() {
        if (viewRef != null && viewRef.get() != null) {
            if (isExpired("to_net_game_list_time")) {
                loadGameList();
            }
        }
    }

    @Override
    public void onPageShow() {
        reportFirstHome();
        // Delays the game list check by 2345 ms after the page is shown.
        BaseApp.postDelayed(() -> checkGameList(), 2345);
    }

    /**
     * Removes the sticky SetLockSuccessCommand from the bus before refreshing the lock state on
     * the view.
     */
    public void onLockSuccess(SetLockSuccessCommand setLockSuccessCommand) {
        RxBus.getInstance().removeStickyEvent(SetLockSuccessCommand.class);
        viewRef.get().refreshLockState();
    }

    @Override
    public void startPolling() {
        // Disposes any pending timer first, so repeated calls never leave two ticks queued.
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            pollDisposable.dispose();
        }
        // A changed task id delays the tick by 2 seconds; otherwise it fires at once.
        // Observable.timer emits a single value, so each call produces at most one onTick.
        int pollInterval = hasNewTask() ? 2 : 0;
        pollDisposable = Observable.timer(pollInterval, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(viewRef.get().bindToLifecycle())
                .subscribe(this::onTick);
    }

    @Override
    public void release() {
        context.unregisterReceiver(homeWatcher);
        homeWatcher = null;
    }

    @Override
    public boolean hasStoragePermission() {
        return PermissionsHelper.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void reportStoragePermission() {
        EventTracker.logEventWithValue("permission_storage_read", hasStoragePermission() ? "Y" : "N");
    }

    @Override
    public boolean hasLocationPermission() {
        return PermissionsHelper.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void requestStoragePermission(RationaleListener rationaleListener) {
        PermissionsHelper.requestPermissions(viewRef.get().getActivity(), rationaleListener,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    public void requestLocationPermission(RationaleListener rationaleListener) {
        PermissionsHelper.requestPermissions(viewRef.get().getActivity(), rationaleListener,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
    }

    @Override
    public void reportLocationPermission() {
        EventTracker.logEventWithValue("permission_imprecise_location", hasLocationPermission() ? "Y" : "N");
    }

    /**
     * Returns true only when an earlier nonzero id differs from the stored one, and it always
     * caches the stored id, so each change is reported once. Example: cached 3 and stored 5 gives
     * true and caches 5, and the next call with 5 stored gives false. A cached 0 never reports a
     * change.
     */
    @Override
    public boolean hasNewTask() {
        int currentTask = SPHelper.getInstance().getInt("last_task", 0);
        boolean result = false;
        if (lastTask != 0 && lastTask != currentTask) {
            result = true;
        }
        lastTask = currentTask;
        return result;
    }

    /**
     * Without storage permission only the denied state is shown. Within the configured clean
     * interval since the last clean, the cleaned state is shown. After that, a stored scan size of
     * at least one byte is shown as a size, and anything less shows no trash.
     */
    private void updateTrashState(boolean force) {
        if (hasStoragePermission()) {
            long now = System.currentTimeMillis();
            long lastResultTime = SPHelper.getInstance().getLong("last_clean_trash_time", 0L);
            if (now - lastResultTime < ConfigUtilKt.getTrashCleanInterval()) {
                viewRef.get().showTrashCleaned();
            } else {
                long result = SPHelper.getInstance().getLong("scan_result_size", 0L);
                if (result >= 1) {
                    StorageSize size = StorageUtil.toStorageSize(result);
                    viewRef.get().showTrashSize(size, result);
                } else {
                    viewRef.get().showNoTrash();
                }
            }
        } else {
            viewRef.get().showStoragePermissionDenied();
        }
    }

    @Override
    public void checkPermissionRemind() {
        CleanPermissionHelper.saveAutoStartPermission();
        if (SPHelper.getInstance().checkFlag("first_check_permission_remind", true)) {
            SPHelper.getInstance().putBoolean("first_check_permission_remind", false);
            // remind about the auto-start permission after the next clean
            if (CleanPermissionHelper.isGuideShown()) {
                SPHelper.getInstance().putBoolean("need_check_auto_start_permission_remind_after_clean", true);
            }
        }
    }

    /**
     * A missing key reads as 0, so it counts as expired. Otherwise the stored time must be
     * strictly more than seven days old.
     */
    public boolean isExpired(String key) {
        long lastTime = SPHelper.getInstance().getLong(key, 0L);
        long now = System.currentTimeMillis();
        return now - lastTime > TimeUnit.DAYS.toMillis(7);
    }

    // called when the polling timer fires
    public void onTick(Long timeTick) {
        // The timer value is ignored; each tick recomputes the best status.
        updateBestStatus();
    }

    @Override
    public void onCleanStateChanged(boolean clean) {
        updateTrashState(clean);
    }
}
