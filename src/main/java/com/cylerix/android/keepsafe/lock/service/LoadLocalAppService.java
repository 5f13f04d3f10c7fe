/*
 * Keeps a local database of launchable apps in step with what the package manager reports, and
 * seeds display order, recommended flags and two default scenes. onCreate must run before
 * syncLocalApps, because it sets the packageManager that the sync queries. The DAO helpers are
 * created lazily and shared by every private step. syncLocalApps runs at most once per ten
 * minutes. On its first successful pass it saves every launcher activity and assigns order; later
 * passes add apps missing from the database or mark vanished ones deleted, then seed scenes and
 * refresh scene names. One-shot steps are gated by boolean flags kept through SPHelper.
 */
package com.cylerix.android.keepsafe.lock.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.android.skyunion.statistics.Crashlytics;
import com.android.pelrivik.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.lock.command.InitAppCommand;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.local.helper.SceneDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.Scene;
import com.cylerix.android.keepsafe.lock.util.DataUtil;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.L;
import com.blankj.utilcode.util.ObjectUtils;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.SPHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoadLocalAppService {

    private PackageManager packageManager;
    /**
     * Set when the launcher query throws; syncLocalApps checks it right after the query and stops
     * before touching the database.
     */
    private AtomicBoolean queryFailed = new AtomicBoolean(false);

    /**
     * Both helpers stay null until an init method runs, and each init method builds its helper
     * only when the field is still null, so repeated calls reuse one instance.
     */
    SceneDaoHelper sceneDaoHelper;
    LocalAppDaoHelper localAppDaoHelper;

    private Context getContext() {
        return BaseApp.getInstance().getContext();
    }

    private void initDaoHelpers() {
        initLocalAppDaoHelper();
        initSceneDaoHelper();
    }

    private void initLocalAppDaoHelper() {
        if (localAppDaoHelper == null) {
            localAppDaoHelper = new LocalAppDaoHelper(getContext());
        }
    }

    //初始化场景列表
    private void initDefaultScenes() {
        // Makes scene uid 1 the current scene and persists it under "sp_save_uid". Scene names are
        // stored as String.valueOf of the resource id, which is the decimal text of the id rather
        // than the localized string, and updateSceneNames compares against the same form.
        initSceneDaoHelper();
        Constants.sceneUid = 1;
        SPHelper.getInstance().putInt("sp_save_uid", Constants.sceneUid);

        Scene scene = new Scene(1, String.valueOf(R.string.scene_default), (long) 1, 0);
        Scene scene1 = new Scene(2, String.valueOf(R.string.scene_visitor), (long) 2, 1);
        sceneDaoHelper.saveScene(scene);
        sceneDaoHelper.saveScene(scene1);
    }

    private void initSceneDaoHelper() {
        if (sceneDaoHelper == null) {
            sceneDaoHelper = new SceneDaoHelper();
        }
    }

    /**
     * Assigns display slots to system apps. Settings gets 1, photos (or else gallery) gets 2,
     * messaging gets 3, contacts gets 4, email gets 5 and the store package gets 6, and it ensures
     * the recent-app placeholder row exists. Unlike initAppOrderAndRecent it has no early return
     * and does not mark the slot-2 apps as recommended.
     */
    private void initSysAppOrder() {
        initLocalAppDaoHelper();
        LocalApp local;
        List<LocalApp> list;
        List<LocalApp> results;

        local = localAppDaoHelper.getAppByPackage("com.android.settings");
        if (local != null) {
            local.setOrder(1);
            local.setIsShowSys(true);
            localAppDaoHelper.updateApp(local);
        }

        list = localAppDaoHelper.getSysAppsByKeyword("photos");
        if (list != null && list.size() > 0) {
            for (LocalApp app : list) {
                app.setIsShowSys(true);
                app.setOrder(2);
                localAppDaoHelper.updateApp(app);
            }
        } else {
            // Gallery is searched only when the photos keyword finds nothing, so only one of the
            // two keyword groups receives slot 2.
            list = localAppDaoHelper.getSysAppsByKeyword("gallery");
            if (list != null && list.size() > 0) {
                for (LocalApp app : list) {
                    app.setIsShowSys(true);
                    app.setOrder(2);
                    localAppDaoHelper.updateApp(app);
                }
            }
        }

        // mms
        results = localAppDaoHelper.searchSysApps("mms", "messaging");
        if (results != null && results.size() > 0) {
            for (LocalApp app : results) {
                app.setIsRecommended(true);
                app.setIsShowSys(true);
                app.setOrder(3);
                localAppDaoHelper.updateApp(app);
            }
        }

        // contacts
        list = localAppDaoHelper.getSysAppsByKeyword("contacts");
        if (list != null && list.size() > 0) {
            for (LocalApp app : list) {
                app.setIsShowSys(true);
                app.setOrder(4);
                localAppDaoHelper.updateApp(app);
            }
        }

        // gmail
        results = localAppDaoHelper.getSysAppsByKeyword("email");
        if (results != null && results.size() > 0) {
            for (LocalApp app : results) {
                app.setIsShowSys(true);
                app.setOrder(5);
                localAppDaoHelper.updateApp(app);
            }
        }

        // This package joins slot 5 only if its row is already flagged as a system app. The store
        // package below is forced to system-app status instead.
        local = localAppDaoHelper.getAppByPackage("com.google.android.gm");
        if (local != null && local.getIsSysApp()) {
            local.setIsShowSys(true);
            local.setOrder(5);
            localAppDaoHelper.updateApp(local);
        }

        // googleplay
        local = localAppDaoHelper.getAppByPackage("com.android.vending");
        if (local != null) {
            local.setIsSysApp(true);
            local.setIsShowSys(true);
            local.setOrder(6);
            localAppDaoHelper.updateApp(local);
        }

        // recentapp
        local = localAppDaoHelper.getAppByPackage("pkgname_recent_app");
        // The placeholder is created only when no row with this package name exists, so repeated
        // calls never add a second one.
        if (local == null) {
            local = new LocalApp(getContext().getResources().getString(R.string.name_recent_app), "pkgname_recent_app", getContext().getString(R.string.name_recent_app_desc), false, true, 7);
            local.setIsSysApp(true);
            local.setIsShowSys(true);
            localAppDaoHelper.saveApp(local);
        }
    }

    /**
     * Reruns initSysAppOrder when more than two apps are shown as system apps: a count of 3
     * reorders, a count of 2 does not. It then runs a one-time step under
     * "init_recommend_apps_notified" (default true). If notification-listener permission is
     * missing, recommended apps are marked as notified, and the flag is cleared either way.
     */
    private void checkSysAppOrder() {
        initLocalAppDaoHelper();
        LocalAppDaoHelper helper = localAppDaoHelper;
        if (helper != null) {
            long showsysapp = helper.countShowSysApps();
            if (showsysapp > 2) {
                L.debug("HOME >>> initSysAppOrder");
                initSysAppOrder();
            }
        }

        boolean showRecommendedTip = SPHelper.getInstance().checkFlag("init_recommend_apps_notified", true);
        if (showRecommendedTip) {
            boolean isNotificationListenerPermissionGranted = PermissionsHelper.hasPermission(
                    getContext(), "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");

            if (!isNotificationListenerPermissionGranted) {
                if (helper != null) {
                    helper.markRecommendedNotified();
                }
            }

            SPHelper.getInstance().putBoolean("init_recommend_apps_notified", false);

        }
    }

    /**
     * First-initialisation counterpart of initSysAppOrder. It returns when four or more apps are
     * already shown as system apps, so the retry in syncLocalApps's failure path does nothing once
     * ordering has taken. For example, a count of 3 proceeds and a count of 4 stops.
     */
    private void initAppOrderAndRecent() {
        initLocalAppDaoHelper();

        long shownSysApp = localAppDaoHelper.countShowSysApps();
        if (shownSysApp >= 4) {
            return;
        }

        LocalApp local;
        List<LocalApp> list;
        List<LocalApp> results;

        //settings
        local = localAppDaoHelper.getAppByPackage("com.android.settings");
        if (ObjectUtils.isNotEmpty(local)) {
            local.setIsShowSys(true);
            local.setOrder(1);
            localAppDaoHelper.updateApp(local);
        }
        L.debug("HOME >>> 获取设置");
        list = localAppDaoHelper.getSysAppsByKeyword("photos");
        if (list != null && list.size() > 0) {
            for (LocalApp app : list) {
                // Here the slot-2 apps are also marked recommended, as are messaging apps in both
                // methods.
                app.setIsRecommended(true);
                app.setIsShowSys(true);
                app.setOrder(2);
                localAppDaoHelper.updateApp(app);
            }
        } else {
            list = localAppDaoHelper.getSysAppsByKeyword("gallery");
            if (list != null && list.size() > 0) {
                for (LocalApp app : list) {
                    app.setIsRecommended(true);
                    app.setIsShowSys(true);
                    app.setOrder(2);
                    localAppDaoHelper.updateApp(app);
                }
            }
        }
        L.debug("HOME >>> 相册");
        // mms
        results = localAppDaoHelper.searchSysApps("mms", "messaging");
        if (results != null && results.size() > 0) {
            for (LocalApp app : results) {
                app.setIsRecommended(true);
                app.setIsShowSys(true);
                app.setOrder(3);
                localAppDaoHelper.updateApp(app);
            }
        }
        L.debug("HOME >>> 短信");
        // contacts
        list = localAppDaoHelper.getSysAppsByKeyword("contacts");
        if (list != null && list.size() > 0) {
            for (LocalApp app : list) {
                app.setIsShowSys(true);
                app.setOrder(4);
                localAppDaoHelper.updateApp(app);
            }
        }
        L.debug("HOME >>> 联系人");

        // gmail
        results = localAppDaoHelper.getSysAppsByKeyword("email");
        if (results != null && results.size() > 0) {
            for (LocalApp app : results) {
                app.setIsShowSys(true);
                app.setOrder(5);
                localAppDaoHelper.updateApp(app);
            }
        }
        local = localAppDaoHelper.getAppByPackage("com.google.android.gm");
        if (local != null && local.getIsSysApp()) {
            local.setIsShowSys(true);
            local.setOrder(5);
            localAppDaoHelper.updateApp(local);
        }
        L.debug("HOME >>> 邮件");
        // googleplay
        local = localAppDaoHelper.getAppByPackage("com.android.vending");
        if (local != null) {
            local.setIsSysApp(true);
            local.setIsShowSys(true);
            local.setOrder(6);
            localAppDaoHelper.updateApp(local);
        }
        L.debug("HOME >>> google play");
        local = localAppDaoHelper.getAppByPackage("pkgname_recent_app");
        if (local == null) {
            local = new LocalApp(getContext().getResources().getString(R.string.name_recent_app), "pkgname_recent_app", getContext().getString(R.string.name_recent_app_desc), false, true, 7);
            local.setIsSysApp(true);
            local.setIsShowSys(true);
            localAppDaoHelper.saveApp(local);
        }
        L.debug("HOME >>> 多任务");

    }

    /**
     * One-time pass under "flag_update_v2_1". Each package in the home_recommend_list resource is
     * marked recommended if it has a row; packages without a row are skipped. The flag is cleared
     * afterwards, so apps saved later are not marked by this pass.
     */
    private void updateRecommendedFlags() {
        initLocalAppDaoHelper();

        boolean shouldUpdate = SPHelper.getInstance().checkFlag("flag_update_v2_1", true);
        if (!shouldUpdate) {
            return;
        }

        List<String> packageList = Arrays.asList(getContext().getResources().getStringArray(R.array.home_recommend_list));
        for (String packageName : packageList) {
            LocalApp app = localAppDaoHelper.getAppByPackage(packageName);
            if (ObjectUtils.isNotEmpty(app)) {
                app.setIsRecommended(true);
                localAppDaoHelper.updateApp(app);
            }
        }
        SPHelper.getInstance().putBoolean("flag_update_v2_1", false);
    }

    /**
     * Rewrites the names of scenes 1 and 2 to the current resource-id text when they differ, since
     * the stored names hold ids, and ids can shift between builds. It returns early only when
     * scene 1 is missing.
     */
    private void updateSceneNames() {
        initSceneDaoHelper();
        Scene scene = sceneDaoHelper.getSceneByUid(1);
        if (scene == null) {
            return;
        }

        if (!scene.getName().equals(String.valueOf(R.string.scene_default))) {
            L.debug("name id change " + scene.getName() + " >>> " + String.valueOf(R.string.scene_default));
            scene.setName(String.valueOf(R.string.scene_default));
            sceneDaoHelper.updateScene(scene);
        }

        scene = sceneDaoHelper.getSceneByUid(2);
        if (!scene.getName().equals(String.valueOf(R.string.scene_visitor))) {
            L.debug("name id change " + scene.getName() + " >>> " + String.valueOf(R.string.scene_visitor));
            scene.setName(String.valueOf(R.string.scene_visitor));
            sceneDaoHelper.updateScene(scene);
        }
    }

    /**
     * Any throwable is logged and swallowed. If it happens before the assignment, packageManager
     * stays null for later syncs.
     */
    public void onCreate() {
        try {
            L.debug("LoadLocalAppService onCreate");
            packageManager = getContext().getPackageManager();
            initDaoHelpers();

        } catch (Throwable e) {
            Crashlytics.logThrottled(Log.ERROR, "LockApplication", "LoadLocalAppService onCreate:" + L.getStackTraceString(e));
            e.printStackTrace();
        }
    }


    public void syncLocalApps() {

        // The timestamp is written before any work, so a run that fails later still blocks the
        // next attempt for ten minutes. On the first run the default 0 lets it through.
        long last = SPHelper.getInstance().getLong("lock_init_db_timestamp", 0L);
        long now = System.currentTimeMillis();
        if (now - last < TimeUnit.MINUTES.toMillis(10)) {
            return;
        }
        SPHelper.getInstance().putLong("lock_init_db_timestamp", System.currentTimeMillis());
        L.debug("LoadLocalAppService onHandleIntent");
        initDaoHelpers();

        boolean isCommended = SPHelper.getInstance().checkFlag("lock_is_init_commended", false);
        boolean isInitDb = SPHelper.getInstance().checkFlag("lock_is_init_db", false);
        List<ResolveInfo> packageInfos = new ArrayList<>();

        if (!isCommended) {
            SPHelper.getInstance().putBoolean("lock_is_init_commended", true);
        }
        // ACTION_MAIN with CATEGORY_LAUNCHER lists every activity shown in the launcher. A package
        // with several such activities appears several times, which is why a distinct count is
        // taken below.
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // If the query throws, packageInfos stays the empty list and queryFailed makes the method
        // return just below.
        try {
            packageInfos = packageManager.queryIntentActivities(mainIntent, 0);
        } catch (Exception e) {
            Crashlytics.log("Log PackageManager Exception");
            queryFailed.set(true);
            UpEventUtil.reportEvent("LockShowError", getContext());
            L.debug("LoadLocalAppService PackageManager Exception： " + e.getMessage());
        }

        if (queryFailed.get() || getContext() == null) {
            return;
        }



        // Incremental branch, taken only after a first pass has set "lock_is_init_db".
        if (isInitDb) {
            // App database has already been initialized

            // 1. mark recommended apps
            updateRecommendedFlags();

            // 2. init order and isSysApp value
            checkSysAppOrder();

            List<LocalApp> localApps;

            List<ResolveInfo> resolveInfos = new ArrayList<>();
            resolveInfos.clear();

            try {
                // A failure reading the stored apps ends the sync here, skipping the scene steps
                // below.
                localApps = localAppDaoHelper.getAvailableApps();
            } catch (Exception e) {
                e.printStackTrace();
                return;

            }

            //update created_at when first install
            updateCreateTime(localApps);

            // Two fixed package names are left out of the comparison, the first matching this
            // app's own resource package.
            for (ResolveInfo info : packageInfos) {
                if (!info.activityInfo.packageName.equals("com.cylerix.android.keepsecure")
                        && !info.activityInfo.packageName.equals("com.google.android.googlequicksearchbox")) {
                    resolveInfos.add(info);
                }
            }
            // The distinct launcher package count plus 4 is compared with the row count. With 50
            // distinct packages, 53 rows gives 54 > 53 and new apps are added, 56 rows gives 54 <
            // 56 and vanished apps are marked, and 54 rows changes nothing even if the two sets
            // differ.
            int systemsize = DataUtil.distinctResolveInfos(resolveInfos).size();

            if (systemsize + 4 > localApps.size()) {
                // installed apps missing from the database are saved
                List<ResolveInfo> resolveApps = new ArrayList<>();
                // Rows are keyed by package name, so a launcher entry counts as known when any row
                // shares its package.
                Map<String, LocalApp> localAppsMap = new HashMap<>();
                for (LocalApp localApp : localApps) {
                    localAppsMap.put(localApp.getPackageName(), localApp);
                }
                for (ResolveInfo resolveInfo : resolveInfos) {
                    if (!localAppsMap.containsKey(resolveInfo.activityInfo.packageName)) {
                        resolveApps.add(resolveInfo);
                    }
                }

                try {
                    if (resolveApps.size() != 0) {
                        localAppDaoHelper.saveInstalledApps(resolveApps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;

                }
            } else if (systemsize + 4 < localApps.size()) {
                // database apps that are no longer installed are removed

                List<LocalApp> deleteApps = new ArrayList<>();
                // Reverse lookup: a row is stale when no filtered launcher entry has its package
                // name.
                Map<String, ResolveInfo> resolveAppsMap = new HashMap<>();
                for (ResolveInfo resolveInfo : resolveInfos) {
                    resolveAppsMap.put(resolveInfo.activityInfo.packageName, resolveInfo);
                }
                for (LocalApp localApp : localApps) {
                    if (!resolveAppsMap.containsKey(localApp.getPackageName())) {
                        deleteApps.add(localApp);
                    }
                }
                if (deleteApps.size() != 0) {
                    // Stale rows are flagged through markDeleted rather than dropped here.
                    localAppDaoHelper.markDeleted(deleteApps);
                }
            }

        } else {
            // First-pass branch: every launcher activity from the unfiltered query is saved, then
            // order is assigned. On failure, listeners get InitAppCommand(-1) and ordering is
            // retried once. The method then returns without setting "lock_is_init_db", so the next
            // sync after the ten-minute window repeats the full first pass.
            try {
                //save apps
                localAppDaoHelper.saveInstalledApps(packageInfos);
                //init order
                initAppOrderAndRecent();
            } catch (Exception e) {

                e.printStackTrace();
                Crashlytics.recordThrottled(e);
                Crashlytics.log("LoadLocalAppService Exception");
                RxBus.getInstance().post(new InitAppCommand(-1));
                L.debug("LoadLocalAppService data error " + e.getMessage());

                try {
                    initAppOrderAndRecent();
                } catch (Exception orderError) {
                    orderError.printStackTrace();
                }
                return;
            }

            L.debug("LoadLocalAppService InitAppCommand 0");
            // Success is announced before the flag is stored, and the flag is what routes later
            // syncs to the incremental branch.
            RxBus.getInstance().post(new InitAppCommand(0));
            SPHelper.getInstance().putBoolean("lock_is_init_db", true);
        }


        // Default scenes are seeded once under "flag_init_scene" (default true). This is reached
        // by either branch but not after any early return above.
        if (SPHelper.getInstance().checkFlag("flag_init_scene", true)) {
            initDefaultScenes();

            SPHelper.getInstance().putBoolean("flag_init_scene", false);
        }

        // Runs on every sync that gets this far, keeping stored scene names aligned with the
        // current resource ids.
        updateSceneNames();

        finishSync();
    }

    /**
     * Works only when the list is non-empty and more than five apps lack a creation time; with
     * exactly five it does nothing. When it runs, every listed app, not only the uncreated ones,
     * gets the package manager's firstInstallTime. Packages the package manager no longer knows
     * are skipped and keep their old value.
     */
    private void updateCreateTime(List<LocalApp> localApps) {
        initLocalAppDaoHelper();
        if (ObjectUtils.isNotEmpty(localApps) && localAppDaoHelper.countUncreatedApps() > 5) {
            for (LocalApp app : localApps) {
                try {
                    PackageInfo packageInfo;
                    packageInfo = getContext().getPackageManager().getPackageInfo(app.getPackageName(), 0);
                    app.setCreateTime(packageInfo.firstInstallTime);
                    localAppDaoHelper.updateApp(app);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void finishSync() {
    }
}
