/*
 * Builds the sectioned app list for the app-lock screen from the local app database and keeps
 * lock-related state in step with it: the lock service and its work thread, the uploaded lock
 * count, and the cached hot-app list. The constructor subscribes to InitAppCommand on the RxBus
 * and then starts a background sync of installed apps. getLockedAppSections and
 * getUnlockedAppSections both refill one shared list, and getLockedCount returns the count stored
 * by whichever of them ran last. Hot apps are fetched again only when the saved fetch time is more
 * than seven days old. release nulls both DAO helpers, and saveHotApps creates a new hot-app
 * helper if it finds none.
 */
package com.cylerix.android.keepsafe.lock.ui.applock;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.pelrivik.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.lock.adapter.section.AppLockSection;
import com.cylerix.android.keepsafe.lock.command.InitAppCommand;
import com.cylerix.android.keepsafe.lock.service.LoadLocalAppService;
import com.cylerix.android.keepsafe.lock.data.local.helper.HotAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.HotApp;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.cylerix.android.keepsafe.lock.service.LockService;
import com.cylerix.android.keepsafe.lock.util.ApkUtil;
import com.cylerix.android.keepsafe.lock.util.LockUtil;
import com.cylerix.android.keepsafe.service.KeepLiveService;
import app.ads.interstitial.PermissionCheckKt;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.TimeUtil;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.common.PropertiesModel;
import android.content.Intent;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;
import com.blankj.utilcode.util.ObjectUtils;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.SPHelper;

import com.pelrivik.android.base.utils.RomUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls into the view go through the base presenter's viewRef.get(), except in the RxBus listener,
 * which uses the view passed to the constructor.
 */
public class AppLockPresenter extends BasePresenter<AppLockContract.View> implements AppLockContract.Presenter {

    /**
     * 待显示到UI的数据
     */
    private List<AppLockSection> appLockSections = new ArrayList<>();
    /**
     * 已加锁应用个数
     */
    private int lockedCount;
    /**
     * 本地已安装应用数据库管理器
     */
    private LocalAppDaoHelper localAppDao = new LocalAppDaoHelper(null);
    /**
     * 热门应用数据库管理器
     */
    private HotAppDaoHelper hotAppDao = new HotAppDaoHelper();

    public AppLockPresenter(Context context, AppLockContract.View view) {
        super(context, view);
        // The listener is registered before the sync starts, so it is already in place when the
        // sync posts its command.
        listenInitAppCommand(view);
        // The installed apps reach the lock database through LoadLocalAppService's sync, which
        // posts the InitAppCommand above when it first fills it.
        io.reactivex.Completable.fromAction(() -> {
            // The service object is created directly and driven by calling onCreate and then
            // syncLocalApps on an io thread. Errors are only logged, and the completion callback
            // does nothing.
            LoadLocalAppService loader = new LoadLocalAppService();
            loader.onCreate();
            loader.syncLocalApps();
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, e -> L.log("LoadLocalAppService error: " + e.getMessage()));
    }


    // -----------------------------------------------------------------------------------------------------------------------------------------------------
    // Interface methods
    // -----------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * 获取应用列表
     * 依次为已加锁应用，推荐应用，普通应用
     */
    @Override
    public List<AppLockSection> getLockedAppSections() {
        // Clearing first rebuilds the list from scratch on every call. The returned list is the
        // same field object each time, so a later call changes a list the caller already holds.
        appLockSections.clear();
        // Stored in the field so that getLockedCount reports the value from the most recent build.
        lockedCount = localAppDao.countLockedAppsByFlag();
        // Each group gets a header entry, built with the boolean-and-title constructor, only when
        // the group has apps, so an empty database gives an empty list. For example, 2 locked, 0
        // recommended and 3 normal apps give a header, 2 apps, a header and 3 apps, which is 7
        // entries.
        if (lockedCount > 0) {
            appLockSections.add(new AppLockSection(true, context.getString(R.string.applock_txt_lock10)));
            for (LocalApp app : localAppDao.getLockedApps()) {
                // Marks each locked entity as locked in memory only. Nothing is written back to
                // the database here.
                app.setIsLocked(true);
                appLockSections.add(new AppLockSection(app));
            }
        }

        List<LocalApp> recommendedApps = localAppDao.getRecommendedUnlockedApps();
        if (recommendedApps.size() > 0) {
            appLockSections.add(new AppLockSection(true, context.getString(R.string.applock_txt_lock11)));
            for (LocalApp app : recommendedApps) {
                appLockSections.add(new AppLockSection(app));
            }
        }

        List<LocalApp> normalApps = localAppDao.getNormalApps();
        if (normalApps.size() > 0) {
            appLockSections.add(new AppLockSection(true, context.getString(R.string.applock_txt_lock12)));
            for (LocalApp app : normalApps) {
                appLockSections.add(new AppLockSection(app));
            }
        }

        return appLockSections;
    }

    /**
     * 热门应用列表是否过期（超过7天）
     */
    @Override
    public boolean isHotAppListExpired() {
        // Reads the time in seconds that saveHotApps stores. The default of 0 makes a list that
        // was never fetched count as expired.
        long lastHotAppTime = SPHelper.getInstance().getLong("to_net_hot_app_list", 0L);
        // 86400 times 7 is 604800 seconds, or seven days. A fetch saved 700000 seconds ago is
        // expired and one saved 600000 seconds ago is not. Exactly 604800 seconds is not expired,
        // because the test is strict.
        int interval = 86400 * 7;
        if ((TimeUtil.currentTimeSeconds() - lastHotAppTime) > interval) {
            return true;
        }
        return false;
    }

    /**
     * 锁是否不可用
     */
    @Override
    public boolean isLockNotAvailable() {
        return !LockUtil.isLockAvailable(context);
    }

    /**
     * 刷新热门应用
     */
    @Override
    public void refreshHotAppsIfExpired() {
        if (isHotAppListExpired()) {
            // The fetch is asynchronous. Its result goes to saveHotApps, which also resets the
            // timestamp this check reads.
            requestHotApps();
        }
    }

    /**
     * 检查并启动锁服务
     */
    @Override
    public void restartLockServiceIfNeeded() {
        // A set last_lock_permission flag is reported as one event and then cleared, so the event
        // fires once each time the flag is set.
        if (SPHelper.getInstance().checkFlag("last_lock_permission", false)) {
            UpEventUtil.reportEvent("Applock_permission_Over");
            SPHelper.getInstance().putBooleanMmkv("last_lock_permission", false);
        }

        // On API 21 and up, nothing is started when the lock is unavailable, or when the ROM needs
        // the pop-up check and background pop-ups are not allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 锁不可用
            if (isLockNotAvailable()) {
                return;
            }

            //部分机型需要检测后台弹出界面权限
            if (DeviceUtils.isPopupCheckedRom() && !PermissionCheckKt.isBackgroundPopAllowed(context)) {
                return;
            }
        }

        // Uses the flag-based count, the same one the section builders use. With no locked apps,
        // or with LockService already running, nothing is started.
        int lockedCount = localAppDao.countLockedAppsByFlag();//从数据库读取已加锁应用
        //如果有已加锁的应用，但锁服务没开启，则开启服务
        if (lockedCount > 0 && !LockService.isLockServiceRunning()) {
            // The keep-alive service is started, not LockService itself.
            KeepLiveService.startServiceIfNeeded(context, new Intent(context, KeepLiveService.class));
        }
    }

    /**
     * Counts locked apps with countLockedApps and adds one for each enabled listener flag: wifi,
     * bluetooth, phone call and recent apps. For example, 3 locked apps with wifi and phone call
     * enabled give 5. The total is saved and uploaded only when it differs from the stored
     * DATA_APP_LOCKNUM.
     */
    @Override
    public void updateLockAppNum() {
        //更新锁应用数
        int lockedCount = localAppDao.countLockedApps();
        if (SPHelper.getInstance().checkFlag("listener_wifi", false)) {
            lockedCount++;
        }
        if (SPHelper.getInstance().checkFlag("listener_bluetooth", false)) {
            lockedCount++;
        }
        if (SPHelper.getInstance().checkFlag("listener_phone_call", false)) {
            lockedCount++;
        }
        if (SPHelper.getInstance().checkFlag("listener_recent_app", false)) {
            lockedCount++;
        }
        L.log("lock app num: " + lockedCount);
        PropertiesModel properties = ApkUtil.getProperties();
        // The comparison is done on text. An unset (null) stored value never equals the count, so
        // it always leads to a save.
        if (!String.valueOf(lockedCount).equals(properties.DATA_APP_LOCKNUM)) {
            // Kept so that the failure handler can restore the stored value.
            final String previousLockNum = properties.DATA_APP_LOCKNUM;
            properties.DATA_APP_LOCKNUM = String.valueOf(lockedCount);
            // Saved locally before the upload starts. A success leaves the local and remote values
            // equal, and a failure restores the old value below.
            ApkUtil.saveProperties(properties);
            // The upload is bound to the view lifecycle and runs on a background scheduler.
            // On failure the previous value is saved back, so a later call uploads again.
            DataManager.getInstance()
                    .updateProperties(properties)
                    .compose(viewRef.get().bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .subscribe(resultModel -> L.log("updatePropertis PropertiesModel DATA_APP_LOCKNUM success"),
                            throwable -> {
                                throwable.printStackTrace();
                                properties.DATA_APP_LOCKNUM = previousLockNum;
                                ApkUtil.saveProperties(properties);
                            });
        }
    }

    @Override
    public void updateLockWorkThread() {
        // Starts the LockService work thread when any app is locked by flag and stops it when none
        // are. Does nothing once release has nulled the helper.
        LocalAppDaoHelper mLockedAppModel = localAppDao;
        if (mLockedAppModel != null) {
            int lockedCount = mLockedAppModel.countLockedAppsByFlag();//从数据库读取已加锁应用
            //没有已加锁的应用则停止工作线程，否则启动
            if (lockedCount == 0) {
                L.log("LockService  stopWorkThread111 count:" + lockedCount);
                LockService.getInstance(context).stopWorkThread();
            } else {
                LockService.getInstance(context).startWorkThread();
            }
        }
    }

    @Override
    public void showPermissionGuide() {
        // Shows at most one tip. It checks background pop-up, then self start, then secret email,
        // then usage stats, shows the first one that is missing and returns. When none is missing,
        // the view gets null.
        PermissionModel model = new PermissionModel();
        // Applies only on ROMs that pass the build-time or ROM-version check, and only while
        // background pop-ups are not allowed.
        if (((DeviceUtils.isDateCheckedRom() && DeviceUtils.getRomBuildTime() >= 1471449600L)
                || (DeviceUtils.isVersionCheckedRom() && DeviceUtils.getRomVersion() > 3.1)) &&
                !PermissionCheckKt.isBackgroundPopAllowed(context)) {
            model.title = context.getString(R.string.applock_txt_lock6);//permission title
            model.description = context.getString(R.string.applock_txt_lock16);//permission description
            model.type = "allows_background_pop_up_interface";//permission type
            // Re-reads the same check that the condition above just found false.
            model.checked = PermissionCheckKt.isBackgroundPopAllowed(context);//check flag
            viewRef.get().showPermissionTip(model);
            return;
        }

        if (RomUtils.needsBackgroundStartPermission() ||
                LockUtil.needAutoStartPermission() ||
                (DeviceUtils.isVersionCheckedRom() && DeviceUtils.getRomVersion() > 3.1) ||
                DeviceUtils.isSelfStartRom()) {
            // The self-start tip needs one of the four ROM checks to match and the stored flag to
            // be unset.
            if (!SPHelper.getInstance().checkFlag("background_auto_start_is_allowed", false)) {
                //self start permission
                model.title = context.getString(R.string.applock_txt_lock15);
                //permission description
                model.description = context.getString(R.string.applock_txt_lock16);
                //permission type
                model.type = "background_self_start_is_allowed";
                //check flag
                model.checked = SPHelper.getInstance().checkFlag("background_auto_start_is_allowed", false);
                viewRef.get().showPermissionTip(model);
                return;
            }
        }

        //mail
        if (TextUtils.isEmpty(SPHelper.getInstance().getString("secret_email", ""))) {
            //mail permission
            model.title = context.getString(R.string.applock_txt_lock13);
            //mail permission
            model.description = context.getString(R.string.applock_txt_lock14);
            //permission type
            model.type = "lock_security_email";
            // Mirrors the condition above, so it is false whenever this tip is shown.
            model.checked = !TextUtils.isEmpty(SPHelper.getInstance().getString("secret_email", ""));
            viewRef.get().showPermissionTip(model);
            return;
        }

        // A new model is used for the usage-stats tip. Every branch that fills the earlier model
        // has already returned before this point.
        PermissionModel model1 = new PermissionModel();
        //usage stats permission
        if (!PermissionsHelper.hasPermission(BaseApp.getInstance().getContext(), Manifest.permission.PACKAGE_USAGE_STATS)) {
            model1.title = context.getString(R.string.applock_txt_lock7);
            model1.description = context.getString(R.string.applock_txt_lock16);
            model1.type = Manifest.permission.PACKAGE_USAGE_STATS;
            model1.checked = PermissionsHelper.hasPermission(BaseApp.getInstance().getContext(), model1.type);
            viewRef.get().showPermissionTip(model1);
            return;
        }

        // Null tells the view that no permission tip is needed.
        viewRef.get().showPermissionTip(null);

    }

    @Override
    public void release() {
        // Afterwards, updateLockWorkThread skips its work because the local helper is null, and
        // saveHotApps creates a new hot-app helper when called.
        localAppDao = null;
        hotAppDao = null;

    }

    @Override
    public int getLockedCount() {
        // Value from the last getLockedAppSections or getUnlockedAppSections call, or zero before
        // either has run.
        return lockedCount;
    }

    /**
     * 获取所有未加锁的应用
     * 包括推荐应用，普通应用
     */
    @Override
    public List<AppLockSection> getUnlockedAppSections() {
        // Fills the shared list like getLockedAppSections does. Here the recommended group comes
        // from getRecommendedUnlockedApps, and every listed app is marked unlocked in memory.
        appLockSections.clear();
        // The locked count is still refreshed even though locked apps are not listed here.
        lockedCount = localAppDao.countLockedAppsByFlag();
        List<LocalApp> recommendedApps = localAppDao.getRecommendedUnlockedApps();
        if (recommendedApps.size() > 0) {
            appLockSections.add(new AppLockSection(true, context.getString(R.string.applock_txt_lock11)));
            for (LocalApp app : recommendedApps) {
                app.setIsLocked(false);
                appLockSections.add(new AppLockSection(app));
            }
        }
        List<LocalApp> normalApps = localAppDao.getNormalApps();
        if (normalApps.size() > 0) {
            appLockSections.add(new AppLockSection(true, context.getString(R.string.applock_txt_lock12)));
            for (LocalApp app : normalApps) {
                app.setIsLocked(false);
                appLockSections.add(new AppLockSection(app));
            }
        }
        return appLockSections;
    }

    /**
     * 保存热门应用
     */
    @Override
    public void saveHotApps(List hotApps) {
        // Null or empty input leaves the saved timestamp unchanged, so an expired list stays
        // expired and is requested again on the next check.
        if (ObjectUtils.isEmpty(hotApps)) {
            return;
        }
        if (hotAppDao == null) {
            hotAppDao = new HotAppDaoHelper();
        }
        // The old list is read before the replace so that its entries can go to
        // markHotAppsNotified after the new ones are written.
        List<HotApp> oldHotApps = hotAppDao.getAllHotApps();
        hotAppDao.replaceHotApps(hotApps);
        hotAppDao.markHotAppsNotified(oldHotApps);
        //保存最后获取热门应用的时间
        SPHelper.getInstance().putLongMmkv("to_net_hot_app_list", TimeUtil.currentTimeSeconds());

    }

    @Override
    public void setAppLocked(LocalApp lockApp, boolean isLocked) {
        // A null or empty app is ignored. Otherwise the lock state is set on the entity and
        // written through updateApp.
        if (ObjectUtils.isEmpty(lockApp)) {
            return;
        }
        if (lockApp != null) {
            lockApp.setIsLocked(isLocked);
            localAppDao.updateApp(lockApp);
        }
    }

    private void requestHotApps() {
        // In RxJava 2, a null returned from map ends the stream with an error. An unsuccessful
        // response or missing data therefore reaches the error logger, not saveHotApps, which runs
        // on the main thread.
        DataManager.getInstance()
                .getSecretAppList()
                .compose(viewRef.get().bindToLifecycle())
                .map(model -> model.success ? model.data : null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::saveHotApps, e -> L.log("toNetHotApp error: " + e.getMessage()));
    }

    private void listenInitAppCommand(AppLockContract.View view) {
        // Type 0 asks the view to load its first data, -1 shows refreshing, and any other type is
        // only logged. The binding ends the subscription together with the view's lifecycle.
        RxBus.getDefault().toObservable(InitAppCommand.class).compose(view.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(initAppCommand -> {
                    L.log("AppLock initAppCommand");
                    if (view == null) {
                        return;
                    }
                    int state = initAppCommand.getType();
                    if (state != -1) {
                        if (state == 0) {
                            L.log("AppLock initAppCommand 0");
                            view.loadFirstData();
                        }
                    } else {
                        L.log("AppLock initAppCommand -1");
                        view.showRefreshing();
                    }
                }
                , throwable -> L.log("AppLock InitAppCommand" + throwable.getMessage()));
    }
}
