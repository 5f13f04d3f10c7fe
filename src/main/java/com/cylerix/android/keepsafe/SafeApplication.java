/*
 * Application entry point for the main app and its helper processes. It prepares preferences,
 * install and update markers, locale and data folders in attachBaseContext, and then onCreate sets
 * up shared services. Most of the work in onCreate runs only in the main process: foreground
 * tracking, the interact and ad SDKs, module hooks loaded by reflection, package install and
 * uninstall listeners, a background A/B refresh, and a delayed keep-alive bind. Static fields hold
 * state that other code reads: foreground and orientation flags, the first-install flag, and
 * listeners that wait for the ad SDK to be ready.
 */
package com.cylerix.android.keepsafe;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.cylerix.android.keepsafe.util.CustomACRACrashSend;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.jalvator.ads.admanager.ticker.TimeTickerReceiver;
import com.cylerix.android.keepsafe.notification.service.InstallService;
import com.cylerix.android.keepsafe.notification.service.UnInstallService;
import com.cylerix.android.keepsafe.ui.dialog.AppInstallScanDialog;
import com.cylerix.android.keepsafe.notification.ui.AppUninstallActivity;
import com.cylerix.android.keepsafe.notification.ui.AppVirusNoticeDialog;
import com.cylerix.android.keepsafe.notification.ui.BatteryChargeNotifyActivity;
import com.cylerix.android.keepsafe.notification.ui.LocalNotificationActivity;
import com.cylerix.android.keepsafe.notification.ui.NotificationCleanActivity;
import com.cylerix.android.keepsafe.notification.ui.WifiErrorDialog;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.cylerix.android.keepsafe.receiver.ScreenOnReceiver;
import com.cylerix.android.keepsafe.service.KeepLiveService;
import com.cylerix.android.keepsafe.util.RemoteViewManager;
import com.cylerix.android.keepsecure.R;
import com.facebook.stetho.Stetho;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrivik.android.base.BaseApplication;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;

import app.base.AppContextHolder;
import com.pelrivik.android.base.utils.ApkUtil;
import app.storage.AppUtils2;
import com.pelrivik.android.base.utils.TimeUtil;
import app.storage.FileSizeFormatter;
import sdk.ads.core.lifecycle.ForegroundMonitor;
import app.storage.KeyValueStore;
import app.storage.StringUtils;
import com.pelrivik.android.base.BaseApp;
import app.bootstrap.lib.core.Bootstrap;
import app.crash.report.ExceptionLogger;
import app.config.DebugConfig;
import app.interact.common.debug.DebugTools;
import app.interact.sdk.core.InteractManager;
import app.interact.sdk.data.config.InteractConfig;
import app.interact.sdk.data.store.LocalStore;
import app.launch.LaunchState;
import app.ads.interstitial.AbTestManager;
import app.ads.interstitial.InterstitialAds;
import com.cylerix.android.keepsafe.util.LocalManageUtil;
import app.ads.interstitial.NetworkUtils;
import app.ads.interstitial.support.AdInitCallback;
import app.config.AppCache2;
import com.cylerix.android.keepsafe.provider.AppConfig;
import com.cylerix.android.keepsafe.provider.CleanModuleProvider;
import com.cylerix.android.keepsafe.provider.RejectModuleProvider;
import com.cylerix.android.keepsafe.data.DataManager;
import com.syvitia.libs.statistics.IGGAgent;
import app.safe.core.main.notify.pkg.PackageChangeListener;
import app.safe.core.main.notify.pkg.PackageFilter;
import app.safe.core.main.notify.pkg.PackageMonitor;
import app.safe.core.main.notify.policy.NotifyPolicy;
import app.safe.core.main.notify.policy.StatisticsHelper;
import app.safe.core.main.preload.PreloadManager;
import app.cache.registry.ApkManager;
import app.analytics.EventTracker;
import app.analytics.SdkInitializer;
import app.stats.lib.events.ServiceRegistry;
import com.android.skyunion.component.ComponentFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.acra.annotation.AcraCore;

@AcraCore(buildConfigClass = BuildConfig.class, reportSenderFactoryClasses = CustomACRACrashSend.class)
public class SafeApplication extends BaseApplication {
    /**
     * Set by initInstallInfo during attachBaseContext, so it is true only in the process run that
     * found the stored first-install flag still unset.
     */
    public static boolean isFirstInstall;
    public static boolean defaultEnabled = true;
    /**
     * Assigned at the start of onCreate. It is null before that, including during
     * attachBaseContext.
     */
    public static SafeApplication instance;
    /**
     * Starts at 1, which is Configuration.ORIENTATION_PORTRAIT. registerPackageReceivers and
     * onConfigurationChanged overwrite it, and the package listeners act only while it is 1.
     */
    public static int orientation = 1;
    /**
     * Written by the ForegroundMonitor callbacks that initForegroundMonitor registers, so it stays
     * false in processes that never register them.
     */
    public static boolean isForeground;
    public static boolean extraFlag;
    public static boolean extraState;
    public static long backgroundTime;
    /**
     * Set in onCreate in every process, before the main-process check.
     */
    public static boolean isInitialized;
    public static boolean lastMonitorState;
    // True from process start until the first splash reads it (cold start).
    public static boolean appCreated = true;
    public static boolean isAppVisible;
    public static boolean isLogEnabled;
    /**
     * Listeners that wait for the ad SDK. notifySdkReadyListeners calls each one once and then
     * empties the list.
     */
    public static final List<SdkReadyListener> sdkReadyListeners = new ArrayList<>();

    public interface SdkReadyListener {
        void onReady();
    }

    /**
     * Runs before onCreate. It has to set up the stores, the install markers and the locale from
     * the raw base context, and then wrap that context with the chosen locale before passing it to
     * super.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        L.setEnabled(false);
        DebugConfig.isDebug = false;
        L.info("attachBaseContext");
        // The debug tools are set up only when AppUtils2 reports a debug build.
        if (AppUtils2.isDebugMode()) {
            DebugTools.init();
        }
        L.setEnabled(false);
        // The stores need a context before initInstallInfo and the locale read prefs, and at this
        // point the application context is not attached yet.
        KeyValueStore.getInstance().setContext(newBase);
        SPHelper.getInstance().init(newBase);
        // Runs after both stores have a context, because it reads and writes KeyValueStore prefs.
        initInstallInfo();
        LocalManageUtil.initSystemLocale(newBase);
        super.attachBaseContext(LocalManageUtil.attachLocale(newBase));
        // Runs after super.attachBaseContext, so the application context exists if the AppCache2
        // paths depend on it.
        createDataDirs();
        // MultiDex.install must run inside attachBaseContext, after the base context is attached,
        // so that secondary dex classes load before onCreate.
        MultiDex.install(this);
    }

    /**
     * Creates a new instance of each class named in AppConfig.appClassNames and forwards this
     * application to its initModuleData. Each name needs a public no-arg constructor and must be a
     * BaseApplication. If a class is missing, inaccessible or cannot be instantiated, the error is
     * printed and the loop moves on to the next name.
     */
    @Override
    public void initModuleData(Application application) {
        for (String packageName : AppConfig.appClassNames) {
            try {
                ((BaseApplication) Class.forName(packageName).newInstance()).initModuleData(this);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (InstantiationException e3) {
                e3.printStackTrace();
            }
        }
    }

    @Override
    public void initModuleApp(Application application) {
        L.info("curProcessName  initModuleApp");
        checkInteractLaunch(application);
        String[] modules = AppConfig.appClassNames;
        for (String packageName : modules) {
            try {
                ((BaseApplication) Class.forName(packageName).newInstance()).initModuleApp(this);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (InstantiationException e3) {
                e3.printStackTrace();
            }
        }
    }

    // True while in the background, or once the app has been in the background for more than 5 seconds.
    public static boolean isBackgroundLongEnough() {
        // When isForeground is true, the result depends on backgroundTime. For example, with
        // backgroundTime = 1000 and a current time of 7000, 6000 > 5000 gives true, and a current
        // time of 5500 gives false. A backgroundTime of 0 always gives false.
        if (!isForeground) {
            return true;
        }
        long time = backgroundTime;
        return time != 0 && System.currentTimeMillis() - time > 5000;
    }

    /**
     * Builds a new list on every call with the seven notification and dialog activity names. The
     * ad SDK, ForegroundMonitor and InteractManager each receive this same set.
     */
    public static List<String> getNotificationActivityNames() {
        List<String> list = new ArrayList<>();
        list.add(BatteryChargeNotifyActivity.class.getName());
        list.add(NotificationCleanActivity.class.getName());
        list.add(LocalNotificationActivity.class.getName());
        list.add(WifiErrorDialog.class.getName());
        list.add(AppVirusNoticeDialog.class.getName());
        list.add(AppInstallScanDialog.class.getName());
        list.add(AppUninstallActivity.class.getName());
        return list;
    }

    /**
     * Replaces the default socket factory for every HttpsURLConnection opened after this call. If
     * setup throws, the error is printed and the old factory stays in place.
     */
    public static void initSslContext() {
        try {
            // Null trust managers keep the platform's default certificate validation.
            SSLContext instance = SSLContext.getInstance("TLS");
            instance.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(instance.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // True during the first 30 minutes after the first install.
    public static boolean isNewInstall() {
        // The elapsed milliseconds are cut down to whole minutes by integer division. For example,
        // 30 min 59 s gives 30, which is true, and 31 min gives false. A missing time key defaults
        // to 0, which makes the elapsed time huge and the result false.
        return isFirstInstall && (System.currentTimeMillis() - KeyValueStore.getInstance().getLongPrefs("first_install_time_key", 0L)) / 1000L / 60L <= 30L;
    }

    /**
     * Returns true only if an entry has this process's pid and its name equals the package name. A
     * null process list, an empty name, or a secondary process such as ":watch" gives false.
     */
    public final boolean isMainProcess() {
        int myPid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> l = ((ActivityManager) getApplicationContext().getSystemService("activity")).getRunningAppProcesses();
        if (l == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : l) {
            if (runningAppProcessInfo.pid == myPid && !TextUtils.isEmpty(runningAppProcessInfo.processName) && runningAppProcessInfo.processName.equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates each of the four AppCache2 folders, including missing parent folders, when it does
     * not already exist. The mkdirs results are ignored.
     */
    public final void createDataDirs() {
        File file = new File(AppCache2.cacheDir);
        File file2 = new File(AppCache2.dataDir);
        File file3 = new File(AppCache2.logDir);
        File file4 = new File(AppCache2.tempDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file2.exists()) {
            file2.mkdirs();
        }
        if (!file3.exists()) {
            file3.mkdirs();
        }
        if (!file4.exists()) {
            file4.mkdirs();
        }
    }

    /**
     * On first run it records the first and last version constants and the install time. The flag
     * is cleared with a commit, a synchronous write, so later launches take the else branch. On a
     * later run, a stored last version that differs from the constant (a missing one reads as 0)
     * sets IS_FROM_UPDATE and stores the new constant.
     */
    public final void initInstallInfo() {
        isFirstInstall = KeyValueStore.getInstance().getBooleanPrefs("is_first_install", true);
        if (isFirstInstall) {
            KeyValueStore.getInstance().putLongApply("FIRST_INSTALL_VERSION", 10005502);
            KeyValueStore.getInstance().putLongApply("LAST_INSTALL_VERSION", 10005502);
            KeyValueStore.getInstance().putLongApply("first_install_time_key", System.currentTimeMillis());
            KeyValueStore.getInstance().putBooleanCommit("is_first_install", false);
            ApkManager.getInstance().setConfig(FileSizeFormatter.getInstance().config);
        } else if (KeyValueStore.getInstance().getLongPrefs("LAST_INSTALL_VERSION", 0) != 10005502) {
            KeyValueStore.getInstance().putBooleanMmkv("IS_FROM_UPDATE", true);
            KeyValueStore.getInstance().putLongApply("LAST_INSTALL_VERSION", 10005502);
        }
    }

    /**
     * torchUnsupported is a Boolean with three states, and null means not yet checked, so the body
     * runs at most once per process until it is set. API 21 and above is marked supported, but the
     * callback is registered only on API 23 and above. The no-arg Handler binds to the calling
     * thread's Looper, and initDelayed calls this on the UI thread.
     */
    public final void registerTorchCallback(Context context) {
        if (RemoteViewManager.torchUnsupported == null) {
            CameraManager cameraManager = (CameraManager) context.getSystemService("camera");
            if (cameraManager == null) {
                RemoteViewManager.torchUnsupported = true;
            } else if (Build.VERSION.SDK_INT >= 21) {
                if (Build.VERSION.SDK_INT >= 23) {
                    L.debug("RegTorchCallback start " + System.currentTimeMillis(), new Object[0]);
                    cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
                        @Override
                        public void onTorchModeChanged(@NonNull String cameraId, boolean enabled) {
                            super.onTorchModeChanged(cameraId, enabled);
                            // Mirrors the current torch state into
                            // RemoteViewManager.wifiGuideShown on every torch change from any
                            // camera.
                            RemoteViewManager.wifiGuideShown = enabled;
                        }
                    }, new Handler());
                    L.debug("RegTorchCallback end " + System.currentTimeMillis(), new Object[0]);
                }
                RemoteViewManager.torchUnsupported = false;
            } else {
                RemoteViewManager.torchUnsupported = true;
            }
        }
    }

    /**
     * Finds this process's name by matching its pid in the running process list. It returns null
     * for a null context, a missing ActivityManager, an empty list, no match, or any Throwable.
     */
    public final String getCurrentProcessName(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses;
        if (context == null) {
            return null;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            if (activityManager == null || (runningAppProcesses = activityManager.getRunningAppProcesses()) == null || runningAppProcesses.isEmpty()) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.pid == android.os.Process.myPid()) {
                    return runningAppProcessInfo.processName;
                }
            }
            return null;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public static boolean asBoolean(boolean arg) {
        return arg;
    }

    public final void initOptionalModules() {
    }

    public final void initOptionalComponents() {
    }

    /**
     * Passes the launcher icon, app name and notification activity names to the ad SDK. The start
     * time is captured so the success log can report how long setup took in milliseconds.
     */
    public static void initNewAdSdk(Application application) {
        long startTime = System.currentTimeMillis();
        InterstitialAds.INSTANCE.initSdk(application, Integer.valueOf(R.mipmap.ic_clean_launcher_square), application.getString(R.string.keep_safe_app_name), getNotificationActivityNames(), new AdInitCallback() {
            @Override
            public void onSuccess() {
                Log.e("SplashActivity_AD", "initNewAdSDK complete:" + (System.currentTimeMillis() - startTime));
                SafeApplication.asBoolean(true);
                // Releases every listener that was queued while the SDK was starting.
                SafeApplication.notifySdkReadyListeners();
                EventTracker.track("Ads_SDK_Init_Success", "SDK=New");
            }

            @Override
            public void onError(Error error) {
            }
        });
    }

    /**
     * The loop reads size() on each pass, so a listener that registers another listener during
     * onReady is also called in the same pass. Null entries are skipped. The list is cleared at
     * the end, so later listeners wait for the next call.
     */
    public static void notifySdkReadyListeners() {
        for (int index = 0; index < sdkReadyListeners.size(); index++) {
            if (sdkReadyListeners.get(index) != null) {
                sdkReadyListeners.get(index).onReady();
            }
        }
        sdkReadyListeners.clear();
    }

    public static void markLaunched(String source) {
        LaunchState.setMarked(true);
    }

    /**
     * When InteractManager reports an interact launch, sets the LaunchState mark and returns true.
     * Otherwise it leaves the mark alone and returns false.
     */
    public static boolean checkInteractLaunch(Context context) {
        if (!InteractManager.isInteractLaunch(context)) {
            return false;
        }
        markLaunched("onInteractLaunch");
        return true;
    }

    public final void initRxJavaErrorHandler() {
        // Once lockdown is on, RxJavaPlugins rejects any new handler. The check keeps a second
        // call from failing. The handler catches errors that no subscriber can receive and logs
        // their messages, which would otherwise reach the thread's uncaught exception handler.
        if (!RxJavaPlugins.isLockdown()) {
            RxJavaPlugins.setErrorHandler(throwable -> L.logWithTag("RxJavaPlugins", "catch a unCatch error:" + throwable.getMessage()));
            RxJavaPlugins.lockdown();
        }
    }

    public final void initCoreSdk() {
        SdkInitializer.init(this);
    }

    public final void initRequestHandler() {
        // The event blacklist is checked against the backend (at most once a day).
        com.android.skyunion.statistics.UpEventBlacklistUtil.getInstance().setRequestInterface(version -> DataManager.getInstance().getUpEventBlacklistConfig(version));
        // Any Throwable from DataManager.request is printed and becomes null, so callers of the
        // registry get null instead of an exception.
        ServiceRegistry.getInstance().setHandler(key -> {
            try {
                return DataManager.getInstance().request(key);
            } catch (Throwable th) {
                th.printStackTrace();
                return null;
            }
        });
    }

    /**
     * From API 28, WebView needs a separate data directory in each process that uses it. The main
     * process keeps the default, and each other process gets its own suffix. The watch process
     * falls back to its own fixed suffix when the name is empty, and all other processes fall back
     * to the resident suffix.
     */
    public final void setWebViewDataDirectorySuffix() {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                String processName = getCurrentProcessName(this);
                if (!getPackageName().equals(processName)) {
                    if ("com.cylerix.android.keepsecure:watch".equals(processName)) {
                        try {
                            WebView.setDataDirectorySuffix(StringUtils.isEmpty(processName) ? "keepsecure:watch" : processName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            WebView.setDataDirectorySuffix(StringUtils.isEmpty(processName) ? "keepsecure:resident" : processName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    WebView.setDataDirectorySuffix(processName);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Foreground and background changes update isForeground, and onStateChanged stores its flag in
     * lastMonitorState. The notification activity names are passed to the monitor as excluded
     * activities.
     */
    public final void initForegroundMonitor() {
        ForegroundMonitor monitor = ForegroundMonitor.get(this);
        monitor.setExcludedActivities(getNotificationActivityNames());
        monitor.addCallback(new ForegroundMonitor.Callback() {
            @Override
            public void onBecameBackground(Activity activity) {
                System.out.println("======================onBecameBackground");
                SafeApplication.isForeground = false;
            }

            @Override
            public void onBecameForeground(Activity activity) {
                System.out.println("======================onBecameForeground");
                SafeApplication.isForeground = true;
            }

            @Override
            public void onStateChanged(boolean state) {
                SafeApplication.lastMonitorState = state;
            }

            @Override
            public void onActivityChanged(Activity activity) {
            }
        });
    }

    /**
     * The first task sets priority 10, which is THREAD_PRIORITY_BACKGROUND, on the pool thread
     * that runs it. The chained tasks wait 3000 ms and then register the torch callback and bind
     * the keep-alive service on the UI thread. Only after that is the finish time logged on a
     * background thread.
     */
    public final void initDelayed() {
        bolts.Task.callInBackground(() -> {
            android.os.Process.setThreadPriority(10);
            return null;
        });
        bolts.Task.delay(3000L).continueWith(task -> {
            registerTorchCallback(this);
            startKeepLive();
            return null;
        }, bolts.Task.UI_THREAD_EXECUTOR).continueWith(task -> {
            L.debug("initDelay" + System.currentTimeMillis(), new Object[0]);
            return null;
        }, bolts.Task.BACKGROUND_EXECUTOR);
    }

    public final void registerLifecycleCallbacks() {
        // The Firebase user properties for first install version and date are set only on the run
        // that found the first-install flag unset.
        if (isFirstInstall) {
            FirebaseAnalytics.getInstance(this).setUserProperty("First_Install_Version", "5.5.2");
            FirebaseAnalytics.getInstance(this).setUserProperty("First_Install_Date", TimeUtil.nowDate());
        }
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Tracked for every activity created in this process, not only for the first
                // launch.
                EventTracker.track("Luanched_App");
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    /**
     * Any Throwable from binding is printed, so a failed bind does not stop the delayed chain in
     * initDelayed.
     */
    public final void startKeepLive() {
        try {
            KeepLiveService.Companion.bindKeepAlive(this);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public final void registerPackageReceivers() {
        // When the policy is enabled, its counters are reset and its scheduled checks are
        // cancelled before new ones are scheduled, so restarting the app does not stack duplicate
        // schedules.
        if (NotifyPolicy.isEnabled()) {
            NotifyPolicy.resetCounters();
            NotifyPolicy.cancelChecks();
            NotifyPolicy.scheduleChecks();
        }
        // Seeds the receiver's screen state for the case where the app starts with the screen
        // already on and no screen-on broadcast has arrived.
        if (AppUtils2.isScreenOn(this)) {
            ScreenOnReceiver.isScreenOn = true;
            ScreenOnReceiver.screenOnTime = System.currentTimeMillis();
        }
        orientation = getResources().getConfiguration().orientation;
        L.debug("CleanApplication, init orientation:" + orientation, new Object[0]);
        // TIME_TICK is delivered only to receivers registered at runtime, so it is registered here
        // on the application context.
        getApplicationContext().registerReceiver(new TimeTickerReceiver(), new IntentFilter("android.intent.action.TIME_TICK"));
        PackageMonitor.getInstance().register(new PackageChangeListener() {
            @Override
            public void onInstalled(@NonNull String pkgName, @Nullable PackageInfo packageInfo) {
                // Install notices are sent only when the policy allows them and the current
                // orientation is portrait. The app's own package is ignored, so installing or
                // updating this app does not start the scan service.
                if (NotifyPolicy.canInstallNotify(SafeApplication.this) && SafeApplication.orientation == 1) {
                    if (pkgName.equals(SafeApplication.this.getPackageName())) {
                        return;
                    }
                    Intent intent = new Intent(SafeApplication.this, InstallService.class);
                    if (packageInfo != null) {
                        // The PackageInfo extra is added only when it is present. is_replace is
                        // always false here because onChanged does nothing.
                        intent.putExtra("install_pkg_info", packageInfo);
                    }
                    intent.putExtra("is_replace", false);
                    KeepLiveService.startServiceIfNeeded(SafeApplication.this, intent);
                }
            }

            @Override
            public void onChanged(@NonNull String pkgName, @Nullable PackageInfo packageInfo) {
            }

            @Override
            public void onRemoved(@NonNull String pkgName, @Nullable PackageInfo packageInfo) {
                // On an allowed removal in portrait, the uninstall service is started, the event
                // is recorded, and the time is saved with the policy, which canUninstallNotify may
                // check next time. An empty package name leaves the pkgName extra out.
                if (NotifyPolicy.canUninstallNotify(SafeApplication.this) && SafeApplication.orientation == 1) {
                    Intent intent = new Intent(SafeApplication.this, UnInstallService.class);
                    if (!TextUtils.isEmpty(pkgName)) {
                        intent.putExtra("pkgName", pkgName);
                    }
                    KeepLiveService.startServiceIfNeeded(SafeApplication.this, intent);
                    StatisticsHelper.recordEvent(SafeApplication.this, "notice_uninstall");
                    NotifyPolicy.saveUninstallTime(SafeApplication.this, System.currentTimeMillis());
                }
            }
        }, new PackageFilter() {
            @Override
            public boolean accept(String pkgName, PackageInfo packageInfo) {
                return true;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the static orientation up to date, so the package listeners stop sending notices
        // while in landscape.
        orientation = newConfig.orientation;
        try {
            // Reapplies the app's chosen locale to the application resources, because a
            // configuration change brings back the system locale. Failures are printed and
            // ignored.
            LocalManageUtil.updateResources(getApplicationContext());
            System.out.println("AppOpenManager   onConfigurationChanged");
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        System.out.println("AppOpenManager   onTerminate");
    }

    @Override
    public void onCreate() {
        // Core setup runs in every process: the RxJava handler, the base holders, the core SDK and
        // the WebView suffix. The main-process block holds everything else. The device token and
        // Bootstrap are set up last, again in every process.
        super.onCreate();
        L.info("KeepSafe, init");
        instance = this;
        isInitialized = true;
        IGGAgent.reportBaseUrl = DataManager.baseUrl;
        initRxJavaErrorHandler();
        BaseApp.getInstance().init(this);
        AppContextHolder.getInstance().init(this);
        initCoreSdk();
        setWebViewDataDirectorySuffix();
        if (isMainProcess()) {
            initForegroundMonitor();
            initSslContext();
            if (!KeyValueStore.isReady(this)) {
                NetworkUtils.init(this);
            }
            try {
                // A process that is not yet booted but has a valid launch source records
                // first_interact_booted, and the local flag is forced to true so the launch is
                // marked below.
                boolean booted = InteractManager.isBooted(this);
                if (!booted && StringUtils.isValidValue(InteractManager.getLaunchSource(this))) {
                    LocalStore.putBoolean(this, "first_interact_booted", true);
                    InteractManager.setBooted(false);
                    booted = true;
                }
                InteractManager.getInstance().setNotificationNames(getNotificationActivityNames());
                InteractManager.getInstance().setEnabled(true);
                InteractConfig.logEnabled = false;
                InteractManager.getInstance().init(this, "https://api.data.example/safe/api/",
                        "https://core-api.data.example/safe/api/", LocalManageUtil.getLanguageCode(this), ApkUtil.getChannelCode(), AppCache2.appKey);
                // Sets the manager interval to 300000 ms, which is 5 minutes.
                InteractManager.getInstance().setInterval(300000L);
                if (booted) {
                    markLaunched("booted");
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            initOptionalComponents();
            initOptionalModules();
            // The providers are set before the ad SDK and the module hooks run, so those can find
            // them through ComponentFactory.
            ComponentFactory.getInstance().setCleanProvider(new CleanModuleProvider());
            ComponentFactory.getInstance().setRejectCallProvider(new RejectModuleProvider());
            initNewAdSdk(this);
            ExceptionLogger.init(getApplicationContext());
            initRequestHandler();
            if (AppUtils2.isDebugMode()) {
                Stetho.initializeWithDefaults(this);
            }
            DaoManager.getInstance().init(getApplicationContext());
            PreloadManager.getInstance().warm();
            AppInstallReceiver.register(this);
            // Module app hooks run before module data hooks. The package listeners are registered
            // only after both, so a package event cannot reach modules that are only partly set
            // up.
            initModuleApp(this);
            initModuleData(this);
            registerPackageReceivers();
            // Refreshes the A/B config on an io thread. The emitted value is ignored and any error
            // is logged, so a failed refresh does not crash the app.
            Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                AbTestManager.INSTANCE.refresh();
                emitter.onNext(true);
                emitter.onComplete();
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            }, throwable -> L.info(throwable.getMessage()));
            registerLifecycleCallbacks();
            // Called last, so the keep-alive bind and the torch callback start 3 seconds after the
            // rest of main-process setup.
            initDelayed();
        }
        // Runs in every process, so each process's AppCache2 holds the device token whether or not
        // the interact manager was set up there.
        AppCache2.deviceToken = InteractManager.getDeviceToken(this);
        Bootstrap.init(this);
    }
}
