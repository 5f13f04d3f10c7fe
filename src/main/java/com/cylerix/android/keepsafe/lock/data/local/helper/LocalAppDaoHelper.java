/*
 * Keeps the greenDAO LocalApp table in step with installed apps and answers lock queries over it.
 * saveInstalledApps turns ResolveInfo entries into rows, each holding a label, PNG icon bytes, a
 * system flag, the install time and a recommended flag, and writes them in one transaction. Every
 * query here skips rows whose delete flag is set, so markDeleted works as a soft delete. Lock
 * state comes from two sources. countLockedApps, hasLockedApps, hasLockedPackage,
 * hasRecommendedLocked and loadLockedAppsOrdered read the IsLockedN column chosen by
 * Constants.lockIndex. countLockedAppsByFlag, getLockedApps, getNormalApps,
 * getRecommendedUnlockedApps and isAppLocked read the single IsLocked column.
 */
package com.cylerix.android.keepsafe.lock.data.local.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.local.LocalAppDao;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.lock.command.RefreshHomeCommand;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.util.DataUtil;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.blankj.utilcode.util.ConvertUtils;
import com.pelrivik.android.base.utils.L;
import com.blankj.utilcode.util.ObjectUtils;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.Property;

/**
 * 应用表Dao操作封装类
 */
public class LocalAppDaoHelper {

    private DaoManager daoManager;
    private PackageManager packageManager;
    /**
     * Package names from the home_recommend_list string array, read from the application context
     * when the helper is constructed. isRecommendedPackage and markRecommendedNotified check
     * against this fixed-size list.
     */
    List<String> recommendedPackages = Arrays.asList(BaseApp.getInstance().getContext().getResources().getStringArray(R.array.home_recommend_list));

    public LocalAppDaoHelper(Context context) {
        // A null context falls back to the BaseApp application context. The context is used only
        // to obtain the PackageManager.
        if (context == null) {
            context = BaseApp.getInstance().getContext();
        }
        daoManager = DaoManager.getInstance();
        packageManager = context.getPackageManager();
    }

    // 根据当前锁序号选择对应的加锁字段
    private Property getLockedProperty() {
        Property property;
        // lockIndex values 1 to 10 select IsLocked1 to IsLocked10. Any other value, such as 0 or
        // 11, falls back to IsLocked1. The index is read on every call, so changing
        // Constants.lockIndex affects the next query.
        switch (Constants.lockIndex) {
            case 1:
                property = LocalAppDao.Properties.IsLocked1;
                break;
            case 2:
                property = LocalAppDao.Properties.IsLocked2;
                break;
            case 3:
                property = LocalAppDao.Properties.IsLocked3;
                break;
            case 4:
                property = LocalAppDao.Properties.IsLocked4;
                break;
            case 5:
                property = LocalAppDao.Properties.IsLocked5;
                break;
            case 6:
                property = LocalAppDao.Properties.IsLocked6;
                break;
            case 7:
                property = LocalAppDao.Properties.IsLocked7;
                break;
            case 8:
                property = LocalAppDao.Properties.IsLocked8;
                break;
            case 9:
                property = LocalAppDao.Properties.IsLocked9;
                break;
            case 10:
                property = LocalAppDao.Properties.IsLocked10;
                break;
            default:
                property = LocalAppDao.Properties.IsLocked1;
                break;
        }
        return property;
    }

    public boolean insertOrReplaceApps(final List<LocalApp> apps) {
        // All inserts run in one transaction, so one failing row rolls back the whole batch. In
        // that case the exception leaves runInTx and the method never reaches its true result.
        daoManager.getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (LocalApp app : apps) {
                    daoManager.getDaoSession().insertOrReplace(app);
                }
            }
        });
        return true;
    }

    public void loadUnlockSetApps() {
        try {
            // Rx query for live rows with the unlock flag set, in id order; the results go to
            // clearUnlockState, which resets the flag. Query errors reach an empty handler and are
            // dropped. The try only covers failures while the query is being built.
            daoManager.getDaoSession().queryBuilder(LocalApp.class)
                    .where(LocalAppDao.Properties.IsDelete.eq(false), LocalAppDao.Properties.IsSetUnLock.eq(true))
                    .orderAsc(LocalAppDao.Properties.Id).rx()
                    .list()
                    .subscribe(list -> clearUnlockState(list), throwable -> {
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void markRecommendedNotified() {
        // Each recommended package is looked up separately and its live row is marked notified.
        // Packages without a row are skipped. The updates are separate writes, not one
        // transaction.
        for (String aPkg : recommendedPackages) {
            LocalApp entity = getAppByPackage(aPkg);
            if (ObjectUtils.isNotEmpty(entity)) {
                entity.setNotified(true);
                updateApp(entity);
            }
        }
    }

    public List<LocalApp> getAvailableApps() {
        return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false))
                .list();
    }

    public void updateApps(List<LocalApp> list) {
        // Updates every entity in the list inside one transaction.
        daoManager.getDaoSession().getLocalAppDao().updateInTx(list);
    }

    public List<LocalApp> getRecommendedApps() {
        return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false)
                        , LocalAppDao.Properties.IsRecommended.eq(true))
                .orderAsc(LocalAppDao.Properties.AppName)
                .list();
    }

    public int countLockedApps() {
        // Loads the matching rows and returns the list size, whereas countUncreatedApps uses a SQL
        // COUNT and loads no rows.
        return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        getLockedProperty().eq(true)).list().size();
    }

    public long countUncreatedApps() {
        return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        LocalAppDao.Properties.CreateTime.eq(0)).count();
    }

    public int countLockedAppsByFlag() {
        // Same filter as countLockedApps, but it tests the single IsLocked column instead of the
        // lockIndex column.
        return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        LocalAppDao.Properties.IsLocked.eq(true)).list().size();
    }

    /**
     * Rows that the IsLocked column marks as locked, lowest id first.
     */
    public List<LocalApp> getLockedApps() {
        return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        LocalAppDao.Properties.IsLocked.eq(true))
                .orderAsc(LocalAppDao.Properties.Id)
                .list();
    }

    public List<LocalApp> getNormalApps() {
        // Leaves out rows that are locked under IsLocked and rows that are recommended; the rest
        // are sorted by AppName.
        return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false)
                        , LocalAppDao.Properties.IsLocked.eq(false)
                        , LocalAppDao.Properties.IsRecommended.eq(false))
                .orderAsc(LocalAppDao.Properties.AppName)
                .list();
    }

    public List<LocalApp> getAppsSortedByRecommend() {
        // Three descending keys: recommended rows first, then social apps, then the newest
        // CreateTime. For example, two recommended social apps are ordered by install time, most
        // recent first.
        return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false))
                .orderDesc(LocalAppDao.Properties.IsRecommended, LocalAppDao.Properties.IsSocialApp, LocalAppDao.Properties.CreateTime)
                .list();
    }

    public List<LocalApp> getRecommendedUnlockedApps() {
        // Recommended live rows that IsLocked marks as unlocked, sorted by name.
        return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false)
                        , LocalAppDao.Properties.IsRecommended.eq(true)
                        , LocalAppDao.Properties.IsLocked.eq(false))
                .orderAsc(LocalAppDao.Properties.AppName)
                .list();
    }

    public List<LocalApp> getSelectedApps(){
        // Unlike the other queries, this one checks the manager and session first, and returns
        // null rather than a list when either is missing.
        if(daoManager == null || daoManager.getDaoSession() == null){
            return null;
        }
        return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false)
                        ,LocalAppDao.Properties.Selected.eq(true))
                .list();
    }

    public long countShowSysApps() {
        try {
            return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                    .where(LocalAppDao.Properties.IsDelete.eq(false),
                            LocalAppDao.Properties.IsShowSys.eq(true))
                    .count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void loadLockedAppsOrdered() {
        // Nothing is returned here. Rows locked under the current lockIndex column, highest
        // LockedOrder first, are passed later to saveLockedList, and errors are only logged.
        daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        getLockedProperty().eq(true))
                .orderDesc(LocalAppDao.Properties.LockedOrder)
                .rx()
                .list()
                .subscribe(list -> saveLockedList(list),
                        throwable -> L.log("SaveApp error : " + throwable.toString()));
    }

    public boolean saveApp(LocalApp entity) {
        // The row id returned by insertOrReplace is compared with -1 to form the result, and the
        // entity is logged after the write.
        boolean flag = daoManager.getDaoSession().getLocalAppDao().insertOrReplace(entity) != -1;
        L.log("insert localApp :" + flag + "-->" + entity.toString());
        return flag;
    }

    public boolean updateApp(LocalApp entity) {
        boolean flag = true;
        // Exceptions from the update are printed and logged, then turned into false. Every caller
        // in this class ignores this result.
        try {
            daoManager.getDaoSession().update(entity);
        } catch (Exception e) {
            e.printStackTrace();
            L.log("PACKAGE_ADDED error: " + e.getMessage());

            flag = false;
        }
        return flag;
    }

    /**
     * Returns the live row with the lowest id, or null when there is none. If the query throws, it
     * logs the error and returns null.
     */
    public LocalApp getAppByPackage(String packageName) {
        try {
            // isAppLocked, isUnlockSet, getLeftTime, setUnlockState, setLeftTime and
            // markRecommendedNotified all go through this lookup, so they see only the lowest-id
            // live row.
            List<LocalApp> list = daoManager.getDaoSession().queryBuilder(LocalApp.class)
                    .where(LocalAppDao.Properties.IsDelete.eq(false),
                            LocalAppDao.Properties.PackageName.eq(packageName))
                    .orderAsc(LocalAppDao.Properties.Id)
                    .list();
            if (list == null || list.size() <= 0) {
                return null;
            }
            return list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean markDeleted(List<LocalApp> list) {
        boolean flag = true;
        // Soft delete: the flag makes every query in this class skip these rows. updateApp catches
        // its own errors, so false comes only from the loop itself, for example a null list or a
        // null element. Rows updated before that failure stay deleted.
        try {
            for (LocalApp localApp : list) {
                localApp.setDelete(true);
                updateApp(localApp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Builds a LocalApp for each ResolveInfo. Only the result of DataUtil.distinctLocalApps is written,
     * in one transaction.
     */
    public void saveInstalledApps(List<ResolveInfo> installedAppList) {
        List<LocalApp> localAppList = new ArrayList<>();
        for (ResolveInfo resolveInfo : installedAppList) {
            String packageName = resolveInfo.activityInfo.packageName;
            boolean isRecommended = isRecommendedPackage(resolveInfo.activityInfo.packageName);
            LocalApp localApp = new LocalApp(resolveInfo.activityInfo.packageName);
            String appName = null;
            Drawable appIconDrawable = null;
            ApplicationInfo info = null;
            try {
                // If this lookup throws, info, appName and appIconDrawable stay null. The app is
                // still saved, with a null name, and the icon conversion receives null.
                info = packageManager.getApplicationInfo(localApp.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
                appName = (String) packageManager.getApplicationLabel(info);
                appIconDrawable = packageManager.getApplicationIcon(info);
            } catch (Exception e) {
                e.printStackTrace();
            }

            localApp.setIsRecommended(isRecommended);
            // Recommended packages start notified and locked only in the IsLocked2 column. They
            // therefore count as locked only while lockIndex is 2.
            if (isRecommended) {
                localApp.setNotified(true);
                localApp.setIsLocked2(true);
            }
            // These two packages are never saved, although the recommended check above has already
            // run for them.
            if (localApp.getPackageName().equals("com.cylerix.android.keepsecure")) {
                continue;
            }

            if (localApp.getPackageName().equals("com.google.android.googlequicksearchbox")) {
                continue;
            }

            // com.android.vending is always stored as a system app. The else branch below leaves
            // that mark in place even when the flag lookup failed.
            if (localApp.getPackageName().equals("com.android.vending")) {
                localApp.setIsSysApp(true);
            }

            // The system flag comes from FLAG_SYSTEM. When the lookup failed, the app counts as
            // non-system, except the store package marked above.
            if (info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                localApp.setIsSysApp(true);
            } else if (!localApp.getPackageName().equals("com.android.vending")) {
                localApp.setIsSysApp(false);
            }
            localApp.setPackageName(packageName);
            localApp.setAppName(appName);
            // PNG is lossless, so the quality value 100 has no effect on the stored bytes.
            localApp.setAppIcon(ConvertUtils.drawable2Bytes(appIconDrawable, Bitmap.CompressFormat.PNG, 100));
            localApp.setSetUnLock(false);
            try {
                // If the package is not found, CreateTime keeps whatever the constructor gave it.
                // Other exceptions propagate out of the whole method.
                localApp.setCreateTime(packageManager.getPackageInfo(packageName, 0).firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            localAppList.add(localApp);
        }
        localAppList = DataUtil.distinctLocalApps(localAppList);

        insertOrReplaceApps(localAppList);
    }

    public boolean isRecommendedPackage(String packageName) {
        // Linear search of the resource list; each match is logged.
        if (recommendedPackages.contains(packageName)) {
            L.log("local pkg : " + packageName);
            return true;
        }
        return false;
    }

    public boolean isAppLocked(String packageName) {
        // Uses the IsLocked column, not the lockIndex column, and a package with no live row
        // counts as unlocked.
        LocalApp localApp = getAppByPackage(packageName);
        if (localApp == null) {
            return false;
        }
        return localApp.getIsLocked();
    }

    public boolean hasRecommendedLocked() {

        // Loads every match only to test whether at least one recommended live row is locked under
        // the current lockIndex column.
        List<LocalApp> list = daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false)
                        , LocalAppDao.Properties.IsRecommended.eq(true)
                        , getLockedProperty().eq(true))
                .list();
        return list != null && list.size() > 0;
    }

    public List<LocalApp> getSysAppsByKeyword(String keyword) {
        // The keyword is wrapped in % for a substring match, and the two where calls are joined
        // with AND. Any % or _ inside the keyword also acts as a wildcard, and a null keyword
        // becomes the text "%null%". SQLite LIKE ignores case for ASCII letters.
        return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false)
                        , LocalAppDao.Properties.IsSysApp.eq(true))
                .where(LocalAppDao.Properties.PackageName.like("%" + keyword + "%"))
                .orderAsc(LocalAppDao.Properties.Id).list();
    }

    public void setUnlockState(String packageName, boolean unLock) {
        // Does nothing when the package has no live row.
        LocalApp localApp = getAppByPackage(packageName);
        if (ObjectUtils.isNotEmpty(localApp)) {
            localApp.setIsSetUnLock(unLock);
            updateApp(localApp);
        }
    }

    public void clearUnlockState(List list) {
        // Each element is cast from the raw list, so an element that is not a LocalApp throws
        // ClassCastException. Rows are updated one at a time, not in a transaction.
        if (list.size() > 0) {
            LocalApp localApp;
            for (Object aList : list) {
                localApp = (LocalApp) aList;
                int ignored = 2 ^ 0;
                localApp.setIsSetUnLock(false);
                updateApp(localApp);
            }
        }
    }

    public void saveLockedList(List list) {
        L.log("SaveApp CurrentThread >>> " + Thread.currentThread().getName());

        // The list goes to SPHelper under save_locked_list before the loop changes the entities.
        // Each row then gets locked true and IsLocked false and is updated separately. Finally a
        // RefreshHomeCommand is posted on RxBus.
        SPHelper.getInstance().putObject("save_locked_list", list);
        for (LocalApp localApp : (List<LocalApp>) list) {
            localApp.setLocked(true);
            localApp.setIsLocked(false);
            updateApp(localApp);
        }
        RxBus.getInstance().post(new RefreshHomeCommand());
    }

    public List<LocalApp> getNonRecommendedApps() {
        // Every live non-recommended row, locked or not, sorted by name. getNormalApps, by
        // contrast, also drops rows that IsLocked marks as locked.
        return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false)
                        , LocalAppDao.Properties.IsRecommended.eq(false))
                .orderAsc(LocalAppDao.Properties.AppName)
                .list();
    }

    public List<LocalApp> searchSysApps(String keyWord, String supplement) {
        // The where clause and the whereOr group are joined with AND. The result is system rows
        // whose package name contains either term; for example "camera" or "cam" both match
        // com.android.camera2.
        return daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false)
                        , LocalAppDao.Properties.IsSysApp.eq(true))
                .whereOr(LocalAppDao.Properties.PackageName.like("%" + keyWord + "%"),
                        LocalAppDao.Properties.PackageName.like("%" + supplement + "%"))
                .orderAsc(LocalAppDao.Properties.Id).list();
    }

    public boolean isUnlockSet(String packageName) {
        // A package with no live row reports false.
        LocalApp localApp = getAppByPackage(packageName);
        if (localApp == null) {
            return false;
        } else {
            return localApp.isSetUnLock();
        }
    }

    public void setLeftTime(String targetPkg, long duration) {
        // Precondition: targetPkg must have a live row. Otherwise localApp is null and the setter
        // throws NullPointerException.
        LocalApp localApp = getAppByPackage(targetPkg);
        localApp.setLeftTime(duration);
        updateApp(localApp);
    }

    public boolean hasLockedApps() {
        // Catches Throwable, so even errors are reported as false, the same as having no locked
        // rows.
        try {
            long count = daoManager.getDaoSession().queryBuilder(LocalApp.class)
                    .where(LocalAppDao.Properties.IsDelete.eq(false),
                            getLockedProperty().eq(true))
                    .count();
            return count > 0;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean hasLockedPackage(String packageName) {
        // Unlike hasLockedApps, this has no catch, so query failures propagate to the caller.
        long count = daoManager.getDaoSession().queryBuilder(LocalApp.class)
                .where(LocalAppDao.Properties.IsDelete.eq(false),
                        LocalAppDao.Properties.PackageName.eq(packageName),
                        getLockedProperty().eq(true))
                .count();
        return count > 0;
    }

    public long getLeftTime(String appName) {
        // The argument is matched against PackageName, not AppName. The result is -1 when no live
        // row exists.
        LocalApp localApp = getAppByPackage(appName);
        if (localApp == null) {
            return -1;
        } else {
            return localApp.getLeftTime();
        }
    }
}
