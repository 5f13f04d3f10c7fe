/*
 * Loads the installed apps with their install time, storage size and, where usage stats exist,
 * last-used time, and keeps the list current as apps are installed or removed. Usage stats are
 * read once in the constructor into lastUsedMap. loadAppList fills in each app on an io thread and
 * sorts the result on the main thread. totalSize is shared state: each load resets it, it grows as
 * sizes are filled in, including sizes the legacy callback delivers later, and it shrinks on
 * uninstall.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.cylerix.android.keepsafe.command.AppInstallCommand;
import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.L;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppManagePresenter<T extends AppManageContract.View> extends BasePresenter<T> implements AppManageContract.Presenter {
    private UsageStatsManager usageStatsManager;
    private List<AppInfo> appList;
    /**
     * True from loadAppList until a result or error arrives; install events are ignored during
     * that time.
     */
    private boolean loading = false;
    long totalSize;
    /**
     * Moves legacy size callbacks back to the main thread before they touch totalSize and the
     * view.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each package name to its latest last-used time. It stays null when usage stats are
     * unavailable or empty, and the view is told whether it is non-null.
     */
    private Map<String, Long> lastUsedMap = null;

    public AppManagePresenter(Context context, T view) {
        super(context, view);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            usageStatsManager = (UsageStatsManager)BaseApp.getInstance().getContext().getSystemService("usagestats");
            loadUsageStats();
        }
        // Install and uninstall events from the bus are handled on the main thread until the
        // view's lifecycle ends; errors are ignored.
        RxBus.getInstance().toObservable(AppInstallCommand.class).compose(viewRef.get().bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onAppInstall, throwable -> { });
    }

    @SuppressLint("NewApi")
    private void loadUsageStats() {
        // Queries from time 0 up to now; a null or empty result leaves lastUsedMap null.
        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(
                2 | 1, 0l, System.currentTimeMillis());
        if(usageStatsList == null || usageStatsList.isEmpty()){
            return;
        }
        lastUsedMap = new HashMap<String, Long>();
        for(UsageStats usageStats : usageStatsList){
            String packageName = usageStats.getPackageName();
            long lastUsed = usageStats.getLastTimeUsed();
            try {
                // The launch count is only logged; failures are caught so that one entry cannot
                // stop the loop.
                if(getLaunchCount(usageStats) != 0) {
                    L.log(packageName + "  mLaunchCount = "+ getLaunchCount(usageStats));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A package can appear in several entries; the latest last-used time wins.
            Long oldLastUsed = lastUsedMap.get(packageName);
            if(oldLastUsed == null || oldLastUsed < lastUsed) {
                lastUsedMap.put(packageName, lastUsed);
            }
        }
    }

    public void loadAppList(){
        loading = true;
        // Reset here because fillAppInfo adds each app's size to it during the load.
        totalSize = 0;
        Observable.just(1).map(this::loadInstalledApps).compose(viewRef.get().bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onAppsLoaded, this::onLoadError);
    }

    /**
     * For an install, the app is filled in (which adds its size to totalSize) and put at the front
     * without re-sorting. For an uninstall, the first app with that package name is removed and
     * its size subtracted; an unknown package changes nothing.
     */
    private void handleInstallEvent(final AppInstallCommand data) {
        if(loading){
            return;
        }
        if(data.installed){
            fillAppInfo(context.getPackageManager(), data.appInfo);
            if(appList == null){
                appList = new ArrayList<AppInfo>();
            }
            appList.add(0, data.appInfo);
            viewRef.get().showAppList(appList, totalSize, false, lastUsedMap != null);
        }else{
            if(appList == null || appList.isEmpty()){
                return;
            }
            Iterator<AppInfo> itr = appList.iterator();
            while(itr.hasNext()){
                AppInfo appInfo = itr.next();
                if(appInfo.getPackageName().equals(data.packageName)){
                    totalSize -= appInfo.getSize();
                    itr.remove();
                    viewRef.get().showAppList(appList, totalSize, false, lastUsedMap != null);
                    return;
                }
            }
        }
    }

    public void onAppInstall(AppInstallCommand data) {
        handleInstallEvent(data);
    }

    /**
     * Reads the hidden mLaunchCount field by reflection; any failure, including a missing field,
     * returns 0.
     */
    private long getLaunchCount(UsageStats usageStats){
        try {
            Field field = usageStats.getClass().getDeclaredField("mLaunchCount");
            Object object = (Object) field.get(usageStats);
            return Long.valueOf(object.toString());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0l;
    }

    /**
     * Runs on the io thread; the Integer argument exists only to fit the map step. Apps are filled
     * in place and returned in the receiver's order, and a last-used time is set only for packages
     * found in lastUsedMap.
     */
    public List loadInstalledApps(Integer load) {
        List<AppInfo> appList = AppInstallReceiver.getAllApps();
        if(appList != null && !appList.isEmpty()){
            PackageManager pm = context.getPackageManager();
            for(AppInfo appInfo : appList){
                fillAppInfo(pm, appInfo);
                if(lastUsedMap != null && (lastUsedMap.containsKey(appInfo.getPackageName())))
                    appInfo.setLastTimeUsed(getLastUsedTime(appInfo));
            }
        }
        return appList;
    }

    public void onAppsLoaded(List appList) {
        this.appList = (List<AppInfo>)appList;
        if(this.appList != null){
            // Both orders are descending. With usage data, recently used apps come first, for
            // example an app used yesterday before one used last week; without it, the newest
            // installs come first.
            if(lastUsedMap == null) {
                // newest installs first
                Collections.sort(this.appList, (first, second) -> Long.compare(second.getFirstInstallTime(), first.getFirstInstallTime()));
            } else {
                // most recently used first
                Collections.sort(this.appList, (first, second) -> Long.compare(second.getLastTimeUsed(), first.getLastTimeUsed()));
            }
        }
        // True is passed here and on error, while single install events pass false.
        viewRef.get().showAppList(this.appList, totalSize, true, lastUsedMap != null);
        loading = false;
    }

    /**
     * -1 marks an unknown time; loadInstalledApps calls this only after containsKey, so that case
     * does not arise there.
     */
    private long getLastUsedTime(AppInfo appInfo){
        Long lastUsed = lastUsedMap.get(appInfo.getPackageName());
        if(lastUsed == null){
            return -1;
        }
        return lastUsed;
    }

    /**
     * The view still receives the last list, which may be null, and clearing loading lets install
     * events be handled again.
     */
    public void onLoadError(Throwable throwable) {
        viewRef.get().showAppList(this.appList, totalSize, true, lastUsedMap != null);
        loading = false;
    }

    /**
     * Returns quietly at each missing piece, and lookup failures are caught and only logged. The
     * size is added to totalSize here, so callers must not add it again.
     */
    private void fillAppInfo(PackageManager pm, AppInfo appInfo){
        if(appInfo == null){
            return;
        }
        try {
            PackageInfo p = pm.getPackageInfo(appInfo.getPackageName(), PackageManager.GET_META_DATA);
            if(p == null){
                return;
            }
            appInfo.setFirstInstallTime(p.firstInstallTime);
            ApplicationInfo applicationInfo = p.applicationInfo;
            if(applicationInfo == null) {
                return;
            }
            long size = getAppSize(appInfo, applicationInfo.uid);
            totalSize += size;
            appInfo.setSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * API 26 and later query StorageStatsManager; older versions use the hidden callback API,
     * which returns 0 now and the real size later.
     */
    private long getAppSize(AppInfo appInfo, int uid) throws IOException {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return queryStorageStats(uid);
        }else{
            return queryPackageSizeLegacy(appInfo);
        }
    }


    // The size arrives asynchronously through the observer, so this always returns 0.
    private long queryPackageSizeLegacy(final AppInfo info){
        try {
            Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(context.getPackageManager(), info.getPackageName(), new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) {
                    // Sums the cache, data and code sizes, the same three parts the newer path
                    // adds as cache, data and app bytes.
                    final long size = pStats.cacheSize + pStats.dataSize + pStats.codeSize;

                    // The callback can come on another thread; posting keeps the totalSize and
                    // view updates on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            totalSize += size;
                            info.setSize(size);
                            T view = viewRef.get();
                            if(view != null) {
                                view.updateAppSize(info, totalSize);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }catch(AbstractMethodError e){
            e.printStackTrace();
        }
        return 0;
    }


    @TargetApi(Build.VERSION_CODES.O)
    private long queryStorageStats(int uid) throws IOException {
        Context context = BaseApp.getInstance().getContext();
        StorageStatsManager stats = (StorageStatsManager)context.getSystemService("storagestats");
        StorageManager sm = (StorageManager)context.getSystemService("storage");
        List<StorageVolume> storageVolumes = sm.getStorageVolumes();
        if(storageVolumes.size() > 0) {
            StorageVolume storageVolume = storageVolumes.get(0);
            UUID uuid;
            String s = storageVolume.getUuid();
            if (s == null) {
                uuid = StorageManager.UUID_DEFAULT;
            } else {
                uuid = UUID.fromString(s);
            }
            StorageStats storageStats = stats.queryStatsForUid(uuid, uid);
            return storageStats.getCacheBytes() + storageStats.getDataBytes() + storageStats.getAppBytes();
        }
        return 0;
    }
}
