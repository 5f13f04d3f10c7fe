/*
 * Watches which app is in the foreground and covers locked apps with an unlock screen, shown
 * either as an overlay window (UnlockView) or as UnLockActivity. startWorkThread starts a 100 ms
 * RxJava interval that calls checkTopApp. checkTopApp reads the foreground package from recent
 * usage events and hands it to lockByWay, which picks a handler by the static lockWay, and then to
 * handleGoHome. init loads saved state, gets system services, queries home-screen packages,
 * registers broadcast receivers and subscribes to RxBus events; destroy tears all of that down.
 * Wi-Fi, Bluetooth and recent-apps prompts are gated by static suspend flags that lockBySystemWay
 * recomputes, while per-package unlock state and leave times live in LocalAppDaoHelper.
 */
package com.cylerix.android.keepsafe.lock.service;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.applock.event.AccessibilityForegroundEvent;
import com.cylerix.android.keepsafe.applock.event.BluetoothDisableEvent;
import com.cylerix.android.keepsafe.applock.event.BluetoothEnableEvent;
import com.cylerix.android.keepsafe.applock.event.ConfigUpdateEvent;
import com.cylerix.android.keepsafe.applock.event.LockModeChangedEvent;
import com.cylerix.android.keepsafe.applock.event.LockResetEvent;
import com.cylerix.android.keepsafe.applock.event.LockStatusChangeEvent;
import com.cylerix.android.keepsafe.applock.event.ScheduleLockEvent;
import com.cylerix.android.keepsafe.applock.event.ScreenLockResetEvent;
import com.cylerix.android.keepsafe.applock.event.ServiceStopEvent;
import com.cylerix.android.keepsafe.applock.event.UnlockViewCloseEvent;
import com.cylerix.android.keepsafe.applock.event.WifiDisableEvent;
import com.cylerix.android.keepsafe.applock.event.WifiEnableEvent;
import com.cylerix.android.keepsafe.lock.util.LockUtil;
import com.cylerix.android.keepsafe.applock.util.LockFeatureChecker;
import com.cylerix.android.keepsafe.command.ExitCommand;
import com.cylerix.android.keepsafe.command.LocaleChangedCommand;
import com.cylerix.android.keepsafe.command.LockSwitchCommand;
import com.cylerix.android.keepsafe.command.RecentappsCommand;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.PassWordModel;
import com.cylerix.android.keepsafe.lock.data.model.TopAppInfo;
import com.cylerix.android.keepsafe.lock.ui.UnLockActivity;
import com.cylerix.android.keepsafe.lock.view.UnlockView;
import com.cylerix.android.keepsafe.receiver.BatteryReceiver;
import com.cylerix.android.keepsafe.receiver.HomeWatcherReceiver;
import com.cylerix.android.keepsafe.receiver.WifiBroadcastReceiver;
import com.cylerix.android.keepsafe.util.AdFreeHelper;
import com.cylerix.android.keepsafe.util.GameUtil;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.AppUtils;
import com.pelrivik.android.base.utils.CollectionUtils;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;
import app.storage.KeyValueStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * One instance is shared through getInstance. Its fields are touched both by the polling tick,
 * which runs on the interval's scheduler, and by broadcast and RxBus callbacks.
 */
public class LockService {
    /**
     * When true, ServiceReceiver ignores Wi-Fi state broadcasts. setSuspendFlag sets it in the
     * delayed modes, and resetLockFlags and the Wi-Fi toggle events clear it.
     */
    public static boolean wifiLockSuspended;
    /**
     * Same gate as wifiLockSuspended, applied to Bluetooth state broadcasts.
     */
    public static boolean bluetoothLockSuspended;
    /**
     * When true, onRecentAppsKeyCommand skips showing the recent-apps overlay.
     */
    public static boolean recentAppLockSuspended;
    /**
     * DAO over locked apps, their unlock state and their leave times. destroy nulls it, so
     * ensureAppLockManager, checkDelayedLock and checkLockAvailable recreate it lazily.
     */
    private LocalAppDaoHelper appLockManager;
    private ActivityManager activityManager;
    private WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;
    private UnlockView unlockView;
    private boolean unlockViewShown;
    Context context;
    /**
     * Lock mode seen by the previous lockBySystemWay call. init syncs it to lockWay so the first
     * call does not reset the flags.
     */
    private int lastLockWay;
    /**
     * Copied from lastAppPkg on each handled tick, so it names the app the user is leaving.
     */
    private static String previousApp;
    /**
     * Last locked package that reached the prompt path. It is mirrored to the "last_app" key so
     * init can restore it and onHomeKeyExitCommand can read it.
     */
    private static String lastAppPkg;
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile LockService instance;
    /**
     * Lock mode loaded from "lock_property" (default 1). Values 1–4 select the handlers in
     * lockByWay and lockBySystemWay, and any other value disables both.
     */
    public static int lockWay;
    private AtomicBoolean serviceKilled = new AtomicBoolean(false);
    /**
     * Static and read by isLockServiceRunning. It is true only while the interval subscription is
     * live, and it is cleared on stop or when the tick errors out.
     */
    private static boolean workThreadRunning;
    /**
     * Stays false until the first Wi-Fi broadcast has passed the listener checks. That first
     * broadcast after registering reports the current state, so it should not prompt. destroy
     * resets it for the next init.
     */
    private boolean wifiStateSeen = false;
    /**
     * Cleared just before this class toggles Wi-Fi itself, so the resulting DISABLED or ENABLED
     * broadcast does not prompt. That broadcast then sets it back to true.
     */
    private boolean wifiCanShowLock = true;
    /**
     * Cleared by onBluetoothEnableEvent and restored only by ScreenLockResetEvent, so STATE_ON
     * prompts stay off until then.
     */
    private boolean bluetoothCanShowLock = true;
    /**
     * Cleared by onBluetoothDisableEvent and restored only by ScreenLockResetEvent, so STATE_OFF
     * prompts stay off until then.
     */
    private boolean bluetoothOffLockEnabled = true;
    /**
     * Packages that can act as the home screen. A foreground package found here counts as "back at
     * home".
     */
    List<String> launcherPackages;

    /**
     * Static, so other classes can read the latest orientation. onConfigChanged sets it to
     * "portrait" or "landscape".
     */
    public static String screenOrientation = "portrait";

    /**
     * Only keeps the context. The list starts empty, so ensureAppLockManager queries launchers if
     * init has not run yet.
     */
    public LockService(Context context) {
        new HashMap<>();
        launcherPackages = new ArrayList<>();
        this.context = context;
    }

    public static boolean isLockServiceRunning() {
        return workThreadRunning;
    }

    private void resumeLockWork() {
        boolean isSleep = KeyValueStore.getInstance()
                .getBoolean("lock_status_stop", false);
        if (isSleep) {
            refreshLockState();
        } else {
            refreshLockState();
        }
    }

    /**
     * Starts polling only if every gate passes: the feature is available, polling is not already
     * live, on Lollipop and later the lock is available and the ROM check passes, a PassWordModel
     * is saved under "sp_gesture_lock", at least one app is locked, and usage-stats permission is
     * granted.
     */
    public void startWorkThread() {
        if (!LockFeatureChecker.INSTANCE.isAvailable()) {
            return;
        }
        L.i("LockService  startWorkThread " + workThreadRunning);
        // Prevents a second interval from stacking on top of a live one, which would double every
        // tick.
        if (workThreadRunning) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!LockUtil.isLockAvailable(BaseApp.getApp().getContext())
                    || (DeviceUtils.isSpecialRom() && !GameUtil
                    .isGameRunning(BaseApp.getApp().getContext()))) {
                return;
            }
        }

        PassWordModel passWordModel = KeyValueStore.getInstance()
                .getObject("sp_gesture_lock", PassWordModel.class);
        if (passWordModel != null &&
                checkLockAvailable()
                && PermissionsHelper.hasPermission(BaseApp.getApp().getContext(), "android.permission.PACKAGE_USAGE_STATS")) {
            // Observable.interval emits on RxJava's computation scheduler, so checkTopApp runs off
            // the main thread and window work is posted to the UI thread. If checkTopApp throws,
            // the interval ends and the error consumer clears workThreadRunning, so the next
            // SCREEN_ON can restart polling.
            workDisposable = io.reactivex.Observable.interval(100L, TimeUnit.MILLISECONDS)
                    .subscribe(this::checkTopApp, throwable -> {
                        workThreadRunning = false;
                        L.i("Rouse2StartCommand error:" + throwable.getMessage());
                    });
            workThreadRunning = workDisposable != null && !workDisposable.isDisposed();
            L.i("LockService  isRuning " + workThreadRunning);
        } else {
            L.i("LockService  startWorkThread " + "条件不满足");
        }
    }

    /**
     * Does nothing unless a live subscription exists, so repeated calls from SCREEN_OFF and
     * checkTopApp are harmless.
     */
    public void stopWorkThread() {
        if (workDisposable != null && !workDisposable.isDisposed()) {
            L.i("LockService  stopWorkThread ");
            workThreadRunning = false;
            workDisposable.dispose();
            workDisposable = null;
            System.gc();
        }
    }

    /**
     * Handler for lock mode 1, where a locked app is challenged on every entry. Leaving an app,
     * either for home or for another app, clears the unlock state of the app being left. Example:
     * the user unlocks A and switches to B; previousApp is A, which differs from B, so A's unlock
     * state is set false. Returning to A then prompts again.
     */
    private void handleForegroundApp(String topAppPkgName) {
        if (TextUtils.isEmpty(topAppPkgName))
            return;
        if (isOwnPackage(topAppPkgName)) return;

        L.i("LockService 当前app " + topAppPkgName);
        // While the overlay is still being added, later ticks skip the app, so the same entry does
        // not trigger a second prompt.
        if (unlockView != null && unlockView.isAddingWindow()) return;

        ensureAppLockManager();
        // Home is detected by the queried launcher list or by any package name containing
        // "launcher".
        boolean homeApp = launcherPackages.contains(topAppPkgName) || topAppPkgName.contains("launcher");

        if (homeApp) {
            previousApp = lastAppPkg;
            L.i("LockService 回到桌面 " + BaseApp.isUnlocking);
            unlockViewShown = false;
            if (!TextUtils.isEmpty(previousApp) && appLockManager != null) {
                appLockManager.setUnlockState(previousApp, false);
            }

        } else {
            L.i("LockService 直接后台切换应用 ");
            previousApp = lastAppPkg;
            if (!TextUtils.isEmpty(previousApp) && !previousApp.equals(topAppPkgName)) {
                if (appLockManager != null) {
                    BaseApp.isUnlocking = false;
                    unlockViewShown = false;
                    appLockManager.setUnlockState(previousApp, false);
                }
            }
            if (appLockManager != null && appLockManager.hasLockedPackage(topAppPkgName)) {

                L.i("LockService unlock 当前app " + topAppPkgName + " 是否已解锁过 ：" + appLockManager.isUnlockSet(topAppPkgName));

                // The usage query repeats the same foreground event for several seconds, so this
                // unlock-state check is what keeps an already unlocked app from being challenged
                // on every tick.
                if (appLockManager != null && !appLockManager.isUnlockSet(topAppPkgName)) {
                    L.i("unlock 当前app " + topAppPkgName + "  checkIsSetUnLock 》》 " + appLockManager.isUnlockSet(topAppPkgName));
                    // lastAppPkg is recorded only when a prompt is about to be shown. The home and
                    // switch branches above therefore clear only the app that was actually
                    // challenged.
                    lastAppPkg = topAppPkgName;
                    KeyValueStore.getInstance().putString("last_app", topAppPkgName);
                    showUnlockPage(topAppPkgName);
                }
            } else {
                L.i("LockService 打开未加锁应用 ： " + topAppPkgName);
                unlockViewShown = false;
            }

        }
    }

    /**
     * Chooses how to show the challenge. With isUnlocking set it does nothing. Above SDK 28 it
     * always uses the overlay. Otherwise, with fingerprint enabled and supported, it starts
     * UnLockActivity. Without fingerprint, it starts UnLockActivity when the screen is unlocked
     * and uses the overlay when the screen is locked.
     */
    private void showUnlockPage(String topAppPkgName) {
        L.i(" LockService topAppPkgName = " + topAppPkgName + " " + BaseApp.isUnlocking + "  " + unlockViewShown);
        if (BaseApp.isUnlocking) return;
        TopAppInfo topAppInfo = new TopAppInfo();
        topAppInfo.setAppName(topAppPkgName);
        if (Build.VERSION.SDK_INT > 28) {
            if (unlockView == null || !unlockView.isAddingWindow()) {
                // Window changes must run on the main thread, and this method is reached from the
                // interval's background thread.
                BaseApp.runOnUiThread(() -> showLockViewNow(topAppInfo));
            }
        } else {
            if (KeyValueStore.getInstance().getBoolean("switch_fingerprint_status", false) && DeviceUtils.isFingerprintSupported()) {
                L.i("LockService  show  unlock activity");
                showUnlockActivity(topAppInfo);
                unlockViewShown = true;
            } else {
                L.i("LockService show ------------ " + DeviceUtils.isScreenLocked(context));
                if (!DeviceUtils.isScreenLocked(context)) {
                    showUnlockActivity(topAppInfo);
                } else {
                    if (unlockView == null || !unlockView.isAddingWindow()) {
                        BaseApp.runOnUiThread(() -> showLockView(topAppInfo));
                    }
                }
            }
        }
    }

    /**
     * Reuses the single UnlockView (creating it on first use), points it at the target app and
     * adds its window. showLockView does the same.
     */
    public void showLockViewNow(TopAppInfo topAppInfo) {
        L.i("LockService1  show unlock view");
        if (unlockView == null) {
            unlockView = new UnlockView(context);
        }
        unlockView.setLockAppInfo(topAppInfo);
        unlockView.addWindow();
        unlockViewShown = true;
    }

    public void showLockView(TopAppInfo topAppInfo) {
        L.i("LockService1  show unlock view");
        if (unlockView == null) {
            unlockView = new UnlockView(context);
        }
        unlockView.setLockAppInfo(topAppInfo);
        unlockView.addWindow();
        unlockViewShown = true;
    }

    /**
     * Double-checked lazy singleton. Only the context of the first call is kept, and later
     * callers' contexts are ignored.
     */
    public static LockService getInstance(Context context) {
        if (instance == null) {
            synchronized (LockService.class) {
                if (instance == null) {
                    instance = new LockService(context);
                }
            }
        }
        return instance;
    }

    /**
     * Matches the package that holds this app's resources, so the app's own lock screen is never
     * treated as a locked target.
     */
    private boolean isOwnPackage(String topAppPkgName) {
        return topAppPkgName.equals("com.cylerix.android.keepsecure");
    }

    /**
     * Recomputes the suspend flags for a system pseudo-package ("wifi", "bluetooth" or
     * "pkgname_recent_app") before the caller checks them. While "lock_status_stop" is set, the
     * flags are left untouched. A mode change resets all three flags first.
     */
    private void lockBySystemWay(String topAppPkgName) {
        if (KeyValueStore.getInstance().getBoolean("lock_status_stop", false)) {
            return;
        }
        L.i("Lockservice lockWayForSys >>> " + topAppPkgName);
        if (lastLockWay != lockWay) {
            resetLockFlags();
            lastLockWay = lockWay;
        }
        switch (lockWay) {
            case 1:
                handleLock(topAppPkgName);
                break;
            case 2:
                handleSysScreenOff(topAppPkgName);
                break;
            case 3:
                delayLockThirty(topAppPkgName);
                break;
            case 4:
                delayLockSixty(topAppPkgName);
                break;
            default:
                break;

        }
    }

    /**
     * Mode 1: clears every suspend flag, so each Wi-Fi, Bluetooth or recent-apps event can prompt.
     */
    private void handleLock(String pkg) {
        L.i("lockWayForSys handleLock");
        resetLockFlags();
    }

    private void resetLockFlags() {
        wifiLockSuspended = false;
        bluetoothLockSuspended = false;
        recentAppLockSuspended = false;
    }

    /**
     * Mode 2: clears the flags at most once per screen-off. SCREEN_OFF sets "sys_screen_off" true,
     * and this method sets it back to false after resetting.
     */
    private void handleSysScreenOff(String topAppPkgName) {
        if (KeyValueStore.getInstance().getBoolean("sys_screen_off", true)) {
            L.i("lockWayForSys screenOff");
            resetLockFlags();
            KeyValueStore.getInstance().putBoolean("sys_screen_off", false);
        }
    }

    /**
     * Used for pseudo-packages. The ByName variants below serve real foreground apps.
     */
    private void delayLockThirty(String pkg) {
        checkDelayedLock(30, pkg);
    }

    private void delayLockSixty(String pkg) {
        checkDelayedLock(60, pkg);
    }

    private void delayLockSixtyByName(String topAppPkgName) {
        applyDelayedLock(60, topAppPkgName);
    }

    private void delayLockThirtyByName(String topAppPkgName) {
        applyDelayedLock(30, topAppPkgName);
    }

    /**
     * Saves the target under "top_app", then starts UnLockActivity in a new task, as required when
     * starting from a non-activity context. Dropping the overlay reference makes the next overlay
     * prompt build a fresh view.
     */
    private void showUnlockActivity(TopAppInfo topAppInfo) {
        L.i("LockService   show  unlock activity");
        KeyValueStore.getInstance().putString("top_app", topAppInfo.appName);
        context.startActivity(createUnlockIntent(topAppInfo));
        if (unlockView != null) {
            unlockView = null;
        }
    }

    private Intent createUnlockIntent(TopAppInfo topAppInfo) {
        Intent topActivityIntent = new Intent(context, UnLockActivity.class);
        topActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // putExtra takes only Serializable or Parcelable values, so TopAppInfo must be one of
        // these for this line to compile.
        topActivityIntent.putExtra("lock_current_app", topAppInfo);
        return topActivityIntent;
    }

    /**
     * Compares the whole seconds elapsed since the record's leave time with the delay. Example
     * with a 30 s delay: left 45.9 s ago gives 45 > 30, so the flag is cleared and the event
     * prompts; left 30.8 s ago gives 30 > 30, which is false, so the event is suspended. With no
     * DAO record for the key, the flags stay as they were.
     */
    private void checkDelayedLock(int timeSecond, String pkg) {
        L.i("lockWayForSys delayLock " + timeSecond);
        if (appLockManager == null) {
            appLockManager = new LocalAppDaoHelper(context);
        }
        LocalApp localApp = appLockManager.getAppByPackage(pkg);
        if (localApp == null) {
            return;
        }
        if ((System.currentTimeMillis() - localApp.getLeftTime()) / 1000 > timeSecond) {
            L.i("lockWayForSys delayLock > ");
            setSuspendFlag(pkg, true);
        } else {
            L.i("lockWayForSys delayLock < ");
            setSuspendFlag(pkg, false);
        }
        L.i("lockWayForSys delayLock time " + (System.currentTimeMillis() - localApp.getLeftTime()) / 1000);
    }

    /**
     * The argument means "delay has passed", so the stored flag is its inverse: true means the
     * event is still inside the grace period and is ignored.
     */
    private void setSuspendFlag(String pkg, boolean flag) {
        if ("wifi".equals(pkg)) {
            wifiLockSuspended = !flag;
        } else if ("bluetooth".equals(pkg)) {
            bluetoothLockSuspended = !flag;
        } else if ("pkgname_recent_app".equals(pkg)) {
            recentAppLockSuspended = !flag;
        } else if ("com.android.answering".equals(pkg)) {
        }
    }

    /**
     * Resolves every activity that handles ACTION_MAIN with CATEGORY_HOME and collects their
     * packages, leaving out "com.android.settings". An empty result falls back to the name test
     * for "launcher" in the callers.
     */
    private List<String> queryLauncherPackages() {
        List<String> names = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();
        // Create an intent for Query
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : apps) {
            if (!info.activityInfo.packageName.equals("com.android.settings")) {
                names.add(info.activityInfo.packageName);
            }
        }
        return names;
    }

    /**
     * Sets up the instance. It loads the mode, the last app and the scene uid (default 0) from
     * KeyValueStore, gets the Wi-Fi, Bluetooth and activity services, and builds the launcher
     * list. It then registers the receivers and RxBus subscriptions. A throw from any of the last
     * three calls skips the ones after it.
     */
    public void init() {
        initAppLockManager();
        Constants.sceneUid = KeyValueStore.getInstance()
                .getInt("sp_save_uid", 0);

        loadPreferences();

        lockWay = KeyValueStore.getInstance()
                .getInt("lock_property", 1);
        lastLockWay = lockWay;
        lastAppPkg = KeyValueStore.getInstance()
                .getString("last_app", "");
        try {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getDefaultAdapter returns null on hardware without Bluetooth, so bluetoothAdapter can be
        // null here.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        launcherPackages = queryLauncherPackages();
        try {
            registerReceivers();
            registerConnectivityReceiver();
            subscribeEvents();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inner (non-static) class so that it can read and write the service's flags. It handles
     * Bluetooth and Wi-Fi state, screen on and off, the restart action, and locale changes.
     */
    public class ServiceReceiver extends BroadcastReceiver {
        public ServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.i("onReceive  action: " + action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Refreshing the suspend flag first lets the delayed modes decide, from the
                // "bluetooth" record's leave time, whether this change should prompt.
                lockBySystemWay("bluetooth");
                if (!bluetoothLockSuspended && KeyValueStore.getInstance().getBoolean("listener_bluetooth", false)
                        && !KeyValueStore.getInstance().getBoolean("lock_status_stop", false)) {
                    if (bluetoothLockSuspended) return;
                    // A missing extra reads as 0, which matches none of the four Bluetooth states,
                    // so nothing happens. Only settled OFF and ON states prompt; the transitional
                    // states only log.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_OFF:
                            L.i("BlueManager onReceive" + "---------" + "STATE_OFF");
                            if (bluetoothOffLockEnabled) {
                                notifyBluetoothOff();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            L.i("BlueManager onReceive" + "---------" + "STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            L.i("BlueManager onReceive" + "---------" + "STATE_ON");
                            if (bluetoothCanShowLock) {
                                notifyBluetoothOn();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            L.i("BlueManager onReceive" + "---------" + "STATE_TURNING_ON");
                            break;
                    }
                }
            }
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                lockBySystemWay("wifi");
                if (!wifiLockSuspended && KeyValueStore.getInstance().getBoolean("listener_wifi", false)
                        && !KeyValueStore.getInstance().getBoolean("lock_status_stop", false)) {
                    // A missing extra reads as 0, which is WIFI_STATE_DISABLING, so it only logs.
                    int wifiConnectState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    L.i("WIFI_STATE start wifiCanShowLock = " + wifiCanShowLock);
                    switch (wifiConnectState) {
                        case WifiManager.WIFI_STATE_DISABLING:
                            L.i("WIFI_STATE_DISABLING");
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            L.i("WIFI_STATE_DISABLED");
                            // Prompts only when the toggle was not made by this class and this is
                            // not the first broadcast after listening began. Example:
                            // WifiEnableEvent clears wifiCanShowLock and turns Wi-Fi on; ENABLING
                            // only logs, and ENABLED does not prompt and restores the flag.
                            if (wifiCanShowLock && wifiStateSeen) {
                                notifyWifiDisabled();
                            }
                            wifiCanShowLock = true;
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            L.i("WIFI_STATE_ENABLING");
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            L.i("WIFI_STATE_ENABLED");

                            if (wifiCanShowLock && wifiStateSeen) {
                                notifyWifiEnabled();
                            }
                            wifiCanShowLock = true;
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            L.i("WIFI_STATE_UNKNOWN");
                            break;
                        default:
                            break;
                    }
                    // Set only inside the listener block, so the first broadcast received while
                    // the listener is active is the one that gets skipped.
                    wifiStateSeen = true;
                    L.i("WIFI_STATE end wifiCanShowLock = " + wifiCanShowLock);
                }
            }
            switch (action) {
                // Polling is restarted on screen-on because SCREEN_OFF stops it. startWorkThread
                // checks all its gates again.
                case Intent.ACTION_SCREEN_ON:
                    KeyValueStore.getInstance()
                            .putBoolean("is_screen_off", false);
                    if (workDisposable == null || workDisposable.isDisposed()) {
                        startWorkThread();
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    L.i("LockService  screen off listener");
                    // With "sys_screen_off" set to true, mode 2 clears the suspend flags once on
                    // the next system event. Polling stops while the screen is dark.
                    if (appLockManager != null) {
                        appLockManager.loadUnlockSetApps();
                    }
                    UnlockView.firstAttach = false;
                    KeyValueStore.getInstance()
                            .putBoolean("is_screen_off", true);
                    KeyValueStore.getInstance()
                            .putBoolean("sys_screen_off", true);
                    L.i("LockService  stopWorkThread222 " + "action:" + action);
                    stopWorkThread();
                    break;
                // Custom action registered in registerReceivers. Receiving it restarts the whole
                // app.
                case "com.cylerix.android.keepsafe":
                    AppUtils.restartApp(context, context.getPackageName());
                    break;
                case Intent.ACTION_LOCALE_CHANGED:
                    RxBus.getDefault().post(new LocaleChangedCommand());
                    break;

            }
        }
    }

    private void notifyBluetoothOff() {
        startUnlockActivity("bluetooth_status_off");
    }

    private void notifyBluetoothOn() {
        startUnlockActivity("bluetooth_status_on");
    }

    /**
     * Starts UnLockActivity in a new task with the status string under
     * "intent_status_changed_listener". The four notify methods each pass a different string.
     */
    private void startUnlockActivity(String action) {
        Intent topActivityIntent = new Intent(context, UnLockActivity.class);
        topActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        topActivityIntent.putExtra("intent_status_changed_listener", action);
        context.startActivity(topActivityIntent);
    }

    private void notifyWifiDisabled() {
        startUnlockActivity("wifi_status_disable");
    }

    private void notifyWifiEnabled() {
        startUnlockActivity("wifi_status_enable");
    }

    /**
     * Recreates the DAO after destroy nulled it, and re-queries launchers when the list is still
     * empty.
     */
    private void ensureAppLockManager() {
        if (appLockManager == null) {
            appLockManager = new LocalAppDaoHelper(context);
        }
        if (CollectionUtils.isEmpty(launcherPackages)) {
            launcherPackages = queryLauncherPackages();
        }
    }

    /**
     * On reaching home it clears isUnlocking and firstAttach, so the next locked app can prompt.
     * Otherwise it tracks the latest non-home package in lastTopApp. Exceptions are caught here
     * because one escaping into the interval would end polling.
     */
    private void handleGoHome(String topAppPkgName) {
        try {
            if (TextUtils.isEmpty(topAppPkgName))
                return;
            if (isOwnPackage(topAppPkgName)) return;
            ensureAppLockManager();
            if (launcherPackages.contains(topAppPkgName) || topAppPkgName.contains("launcher")) {
                BaseApp.isUnlocking = false;
                UnlockView.firstAttach = false;
                System.currentTimeMillis();
                KeyValueStore.getInstance().getString("last_app", "");
            } else if (lastTopApp != null) {
                if (!lastTopApp.equals(topAppPkgName)) {
                    lastTopApp = topAppPkgName;
                    System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.i("judegGoHomePrompt error " + e.toString());
        }
    }

    /**
     * Holds the latest foreground package. firstTopApp allows the initial capture in checkTopApp
     * only once.
     */
    String lastTopApp;
    boolean firstTopApp = true;

    /**
     * One polling tick. If AdFreeHelper.isAdFree() returns false, it stops polling through the
     * singleton and returns. Otherwise it captures the first real foreground app, applies the lock
     * mode and then updates home tracking. An exception thrown here ends the interval.
     */
    public void checkTopApp(Long aLong) throws Exception {
        if (!AdFreeHelper.isAdFree()) {
            L.i("LockService  stopWorkThread333 ");
            LockService.getInstance(BaseApp.getApp().getContext()).stopWorkThread();
            return;
        }
        String topAppPkgName = getForegroundPackage(context, activityManager);
        if (!TextUtils.isEmpty(topAppPkgName) && !isOwnPackage(topAppPkgName) && !launcherPackages.contains(topAppPkgName) && !"launcher".contains(topAppPkgName) && firstTopApp) {
            lastTopApp = topAppPkgName;
            System.currentTimeMillis();
            firstTopApp = false;
        }
        // lockByWay runs before handleGoHome, so a lock decision for this tick is made before the
        // home handling resets isUnlocking and firstAttach.
        lockByWay(topAppPkgName);
        handleGoHome(topAppPkgName);

    }

    /**
     * Below API 21 it reads the top task from getRunningTasks(1). From API 21 on it queries usage
     * events from the last 5 seconds through the "usagestats" service. Because that window
     * overlaps across ticks, one app launch is seen by about 50 consecutive 100 ms ticks, which is
     * why the handlers guard on unlock state and on the overlay being added.
     */
    private String getForegroundPackage(Context context, ActivityManager activityManager) {
        if (Build.VERSION.SDK_INT < 21) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos =
                    activityManager.getRunningTasks(1);
            // No running tasks gives the empty string below.
            if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                return runningTaskInfos.get(0).topActivity.getPackageName();
            }
        } else {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
            long time = System.currentTimeMillis();
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usageStatsManager.queryEvents(time - 5000L, time);

            // the last app moved to the foreground within the last five seconds
            String foregroundName = "";
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                // Events come oldest first, so the
                // last match wins. If no app came to the front in the window the result is empty
                // and lockByWay returns without acting.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    foregroundName = event.getPackageName();
                }
            }

            if (!TextUtils.isEmpty(foregroundName)) {
                return foregroundName;
            }
        }

        return "";
    }

    /**
     * True only when the DAO reports at least one locked app. startWorkThread uses it so it does
     * not poll when nothing is locked.
     */
    private boolean checkLockAvailable() {
        if (appLockManager == null) {
            appLockManager = new LocalAppDaoHelper(context);
        }
        return appLockManager.hasLockedApps();
    }

    /**
     * Always replaces the DAO, unlike the lazy creators elsewhere.
     */
    private void initAppLockManager() {
        appLockManager = new LocalAppDaoHelper(context);
    }

    /**
     * Entry point shared by the polling tick and the accessibility event. An empty package or a
     * paused lock ("lock_status_stop") does nothing. Modes 1–4 route to their handlers, and any
     * other value is ignored.
     */
    private void lockByWay(String topAppPkgName) {
        if (TextUtils.isEmpty(topAppPkgName)) return;

        if (KeyValueStore.getInstance().getBoolean("lock_status_stop", false)) return;
        switch (lockWay) {
            case 1:
                handleForegroundApp(topAppPkgName);
                break;
            case 2:
                handleLockWayTwo(topAppPkgName);
                break;
            case 3:
                delayLockThirtyByName(topAppPkgName);
                break;
            case 4:
                delayLockSixtyByName(topAppPkgName);
                break;
            default:
                break;
        }
    }

    /**
     * Mode 2 handler for foreground apps. It prompts whenever a locked app is in front and not
     * marked unlocked. It has no home or switch bookkeeping, so this method never clears any
     * package's unlock state and never records lastAppPkg.
     */
    private void handleLockWayTwo(String topAppPkgName) {
        if (TextUtils.isEmpty(topAppPkgName))
            return;
        if (isOwnPackage(topAppPkgName)) return;

        ensureAppLockManager();
        unlockViewShown = false;
        if (appLockManager != null && appLockManager.hasLockedPackage(topAppPkgName)) {
            L.i("LockService 当前app " + topAppPkgName + " 是否已解锁过 ：" + appLockManager.isUnlockSet(topAppPkgName));

            if (appLockManager != null && !appLockManager.isUnlockSet(topAppPkgName)) {
                showUnlockPage(topAppPkgName);
            }
        } else {
            unlockViewShown = false;
        }
    }

    /**
     * Delayed-lock handler for modes 3 and 4. Leaving an unlocked app clears its unlock state and
     * stamps its leave time. Returning prompts only once more than timeSecond whole seconds have
     * passed. Example with 30 s: leave A at time t and return at t+20 s, and 20 > 30 is false, so
     * there is no prompt; return at t+45 s and the prompt shows.
     */
    private void applyDelayedLock(int timeSecond, String topAppPkgName) {
        if (TextUtils.isEmpty(topAppPkgName))
            return;
        if (isOwnPackage(topAppPkgName)) return;
        if (unlockView != null && unlockView.isAddingWindow()) return;
        ensureAppLockManager();
        boolean homeApp = launcherPackages.contains(topAppPkgName) || topAppPkgName.contains("launcher");
        if (homeApp) {
            previousApp = lastAppPkg;
            BaseApp.isUnlocking = false;
            UnlockView.firstAttach = false;
            unlockViewShown = false;
            // The leave time is stamped only if the app was unlocked. Leaving a still-locked app
            // therefore keeps its older timestamp, so the grace period does not restart.
            if (!TextUtils.isEmpty(previousApp) && appLockManager != null &&
                    appLockManager.isUnlockSet(previousApp)) {
                appLockManager.setUnlockState(previousApp, false);
                appLockManager.setLeftTime(previousApp, System.currentTimeMillis());
            }

        } else {
            previousApp = lastAppPkg;
            if (!TextUtils.isEmpty(previousApp) && !previousApp.equals(topAppPkgName)) {
                L.i("delayLock   后台切换应用");
                unlockViewShown = false;
                BaseApp.isUnlocking = false;
                if (appLockManager != null &&
                        appLockManager.isUnlockSet(previousApp)) {
                    appLockManager.setUnlockState(previousApp, false);
                    appLockManager.setLeftTime(previousApp, System.currentTimeMillis());
                }
            }
            if (appLockManager != null && appLockManager.hasLockedPackage(topAppPkgName)) {

                if (appLockManager != null && !appLockManager.isUnlockSet(topAppPkgName)) {
                    // lastAppPkg is recorded even when the delay has not passed. The next switch
                    // then stamps this app's leave time if it is marked unlocked.
                    lastAppPkg = topAppPkgName;
                    KeyValueStore.getInstance().putString("last_app", topAppPkgName);
                    if ((System.currentTimeMillis() - appLockManager.getLeftTime(topAppPkgName)) / 1000 > timeSecond) {
                        showUnlockPage(topAppPkgName);
                    }
                }
            } else {
                unlockViewShown = false;
                L.i("打开未加锁应用 ： " + topAppPkgName);
            }

        }
    }

    private void prepareContext(Context context) {
    }

    /**
     * Registers one ServiceReceiver for screen, locale, connectivity, Wi-Fi, Bluetooth and the
     * custom restart action. It also registers HomeWatcherReceiver for system dialog closes and
     * BatteryReceiver for battery changes. Any exception is only logged.
     */
    private void registerReceivers() {
        try {
            serviceReceiver = new ServiceReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction("com.cylerix.android.keepsafe");
            context.registerReceiver(serviceReceiver, intentFilter);


            homeWatcherReceiver = new HomeWatcherReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(homeWatcherReceiver, filter);


            batteryReceiver = new BatteryReceiver();
            IntentFilter filterBattery = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(batteryReceiver, filterBattery);

        } catch (Exception e) {
            L.i(e.getMessage());
        }
    }

    private HomeWatcherReceiver homeWatcherReceiver;
    private ServiceReceiver serviceReceiver;
    private BatteryReceiver batteryReceiver;
    private WifiBroadcastReceiver netWorkStateReceiver;

    /**
     * Registers WifiBroadcastReceiver for connectivity changes. It is kept in a field so that
     * destroy can unregister it.
     */
    private void registerConnectivityReceiver() {
        try {
            netWorkStateReceiver = new WifiBroadcastReceiver();
            IntentFilter intentFilter=new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(netWorkStateReceiver,intentFilter);
        } catch (Exception e) {
            L.i(e.getMessage());
        }
    }

    /**
     * Stops polling, disposes all RxBus subscriptions, drops the DAO, resets wifiStateSeen so the
     * next init again skips the first Wi-Fi broadcast, and unregisters the four receivers.
     * Everything runs in a single try block.
     */
    public void destroy() {
        try {
            L.i("lock service onServiceKilled");
            serviceKilled.set(true);
            stopWorkThread();
            eventDisposables.clear();
            appLockManager = null;
            wifiStateSeen = false;
            context.unregisterReceiver(serviceReceiver);
            context.unregisterReceiver(homeWatcherReceiver);
            context.unregisterReceiver(batteryReceiver);
            context.unregisterReceiver(netWorkStateReceiver);
            L.i("lock service onServiceKilled");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables the three prompts that this class's own toggles switched off.
     */
    public void onScreenLockResetEvent(ScreenLockResetEvent exitCommand) throws Exception {
        bluetoothCanShowLock = true;
        bluetoothOffLockEnabled = true;
        wifiCanShowLock = true;
    }

    /**
     * Runs on the io scheduler (see subscribeEvents). It clears wifiCanShowLock before toggling so
     * the broadcast it triggers does not prompt, and clears the suspend flag.
     */
    public void onWifiDisableEvent(WifiDisableEvent wifiDisableEvent) throws Exception {
        wifiCanShowLock = false;
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(false);
        }
        wifiLockSuspended = false;
    }

    public void onWifiEnableEvent(WifiEnableEvent wifiEnableEvent) throws Exception {
        wifiCanShowLock = false;
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(true);
        }
        wifiLockSuspended = false;
    }

    /**
     * Clears bluetoothOffLockEnabled before disabling, so the STATE_OFF broadcast does not prompt.
     * It stays cleared until ScreenLockResetEvent.
     */
    public void onBluetoothDisableEvent(BluetoothDisableEvent bluetoothDisableEvent) throws Exception {
        bluetoothOffLockEnabled = false;
        bluetoothAdapter.disable();
        bluetoothLockSuspended = false;
    }

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private int getDelayMillis() {
        return 60 * 60 * 1000;
    }

    private Runnable delayedLockTask = () -> {
    };

    private Runnable lockTask = () -> {
    };

    /**
     * Cancels both pending runnables, so each new event replaces the previous schedule. It then
     * posts lockTask four hours before the event time and delayedLockTask at the event time.
     * Example: an event 5 h ahead posts lockTask in 1 h and delayedLockTask in 5 h; an event 3 h
     * ahead posts only delayedLockTask; a past time posts neither.
     */
    public void onScheduleLockEvent(ScheduleLockEvent scheduleLockEvent) throws Exception {
        if (delayedLockTask != null) {
            try {
                BaseApp.getHandler().removeCallbacks(delayedLockTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (lockTask != null) {
            try {
                BaseApp.getHandler().removeCallbacks(lockTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long time = scheduleLockEvent.time - getDelayMillis() * 4 - System.currentTimeMillis();
        if (time > 0) {
            BaseApp.postDelayed(lockTask, time);
        }
        long delay = scheduleLockEvent.time - System.currentTimeMillis();
        if (delay > 0) {
            BaseApp.postDelayed(delayedLockTask, delay);
        }
    }

    /**
     * Clears bluetoothCanShowLock before enabling, so the STATE_ON broadcast does not prompt. It
     * stays cleared until ScreenLockResetEvent.
     */
    public void onBluetoothEnableEvent(BluetoothEnableEvent bluetoothEnableEvent) throws Exception {
        bluetoothCanShowLock = false;
        bluetoothAdapter.enable();
        bluetoothLockSuspended = false;
    }

    /**
     * Home key while polling is live. It reloads the scene uid (default 1 here), and closes an
     * overlay that is already unlocked. If the overlay is still being added, in mode 1 it marks
     * the "last_app" package unlocked before closing, so ticks that still see that app as the
     * latest foreground event do not reopen it. The next home tick then clears that state.
     */
    public void onHomeKeyExitCommand(ExitCommand exitCommand) throws Exception {
        if (!isLockServiceRunning()) {
            return;
        }
        L.i("LockService home key down ExitCommand");
        Constants.sceneUid = KeyValueStore.getInstance()
                .getInt("sp_save_uid", 1);
        if (unlockView != null) {
            if (unlockView.isUnlocked()) {
                unlockView.closeWindow();
            }
        }
        if (unlockView != null) {
            if (unlockView.isAddingWindow()) {
                String pkgName = KeyValueStore.getInstance()
                        .getString("last_app", "");
                if (appLockManager != null) {

                    switch (lockWay) {
                        case 1:
                            appLockManager.setUnlockState(pkgName, true);
                            break;
                    }
                }
                unlockView.closeWindow();
            }
        }

    }

    /**
     * An overlay already showing the recent-apps lock is left alone. Otherwise any other overlay
     * is closed. When the listener is on, overlay permission is granted and locking is not paused,
     * the overlay is shown for the recent-apps pseudo-package, with appName carrying the key and
     * packageName carrying the display label.
     */
    public void onRecentAppsKeyCommand(RecentappsCommand exitCommand) throws Exception {

        L.i("recentapps key down");
        if (unlockView != null) {
            if (unlockView.isRecentAppLock()) {
                return;
            }
        }
        if (unlockView != null) {
            if (unlockView.isAddingWindow()) {
                unlockView.closeWindow();
                L.i("recentapps closeUnLockView");
            }
        }
        lockBySystemWay("pkgname_recent_app");
        if (!recentAppLockSuspended) {
            if (KeyValueStore.getInstance().getBoolean("listener_recent_app", false) && PermissionsHelper.hasPermission(BaseApp.getApp().getContext(), "android.permission.SYSTEM_ALERT_WINDOW") &&
                    !KeyValueStore.getInstance().getBoolean("lock_status_stop", false)) {
                if (unlockView == null) {
                    unlockView = new UnlockView(context);
                }
                TopAppInfo topAppInfo = new TopAppInfo();
                topAppInfo.setAppName("pkgname_recent_app");
                topAppInfo.setPackageName(context.getString(R.string.name_recent_app));
                unlockView.setLockAppInfo(topAppInfo);
                unlockView.addWindow();
                L.i("recentapps show recent app UnLockView");
            }
        }
    }

    /**
     * Runs the same two steps as a polling tick, using the package reported by
     * LockAccessibilityService. It does not depend on the interval, and it skips the ad-free
     * check.
     */
    public void onAccessibilityForegroundEvent(AccessibilityForegroundEvent accessEvent) throws Exception {
        lockByWay(LockAccessibilityService.currentPackageName);
        handleGoHome(LockAccessibilityService.currentPackageName);
        L.i("access command >>> " + LockAccessibilityService.currentPackageName);
    }

    /**
     * A true locked value goes through resumeLockWork; other values call refreshLockState
     * directly.
     */
    public void onLockStatusChangeEvent(LockStatusChangeEvent event) throws Exception {
        if (event.locked == true) {
            resumeLockWork();
        } else {
            refreshLockState();
        }
    }

    public void onConfigUpdateEvent(ConfigUpdateEvent event) throws Exception {
        refreshLockState();
        prepareContext(context);
    }

    public void onLockModeChangedEvent(LockModeChangedEvent event) throws Exception {
        refreshLockState();
        prepareContext(context);
    }

    public void onLockSwitchCommand(LockSwitchCommand command) throws Exception {
        if (command.enabled) {
            refreshLockState();
        } else {
            refreshLockState();
        }
    }

    public void onServiceStopEvent(ServiceStopEvent event) throws Exception {
        refreshLockState();
    }

    public void onLockResetEvent(LockResetEvent event) throws Exception {
        clearLockState();
    }

    private void clearLockState() {

    }

    private void refreshLockState() {

    }

    /**
     * Every subscription is added to eventDisposables so that destroy can dispose them together.
     * Only the Wi-Fi toggles switch to the io scheduler; the others run on the thread that posts
     * the event. In RxJava an error ends a subscription, so after a handler throws, its event type
     * is ignored until the next init.
     */
    private void subscribeEvents() {
        eventDisposables.add(RxBus.getDefault()
                .toObservable(ScreenLockResetEvent.class)
                .subscribe(this::onScreenLockResetEvent, throwable -> {
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(WifiDisableEvent.class)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::onWifiDisableEvent, throwable -> {
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(WifiEnableEvent.class)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::onWifiEnableEvent, throwable -> {
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(BluetoothDisableEvent.class)
                .subscribe(this::onBluetoothDisableEvent, throwable -> {
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(ScheduleLockEvent.class)
                .subscribe(this::onScheduleLockEvent, throwable -> {
                    L.i("battery error : " + throwable.toString());
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(BluetoothEnableEvent.class)
                .subscribe(this::onBluetoothEnableEvent, throwable -> {
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(ExitCommand.class)
                .subscribe(this::onHomeKeyExitCommand, throwable -> {
                    L.i("悬浮窗解锁页异常:" + throwable.getMessage());
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(RecentappsCommand.class)
                .subscribe(this::onRecentAppsKeyCommand, throwable -> {
                    L.i("recentapps 悬浮窗解锁页异常:" + throwable.getMessage());
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(AccessibilityForegroundEvent.class)
                .subscribe(this::onAccessibilityForegroundEvent, throwable -> {
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(LockStatusChangeEvent.class)
                .subscribe(this::onLockStatusChangeEvent, throwable -> {
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(ConfigUpdateEvent.class)
                .subscribe(this::onConfigUpdateEvent, throwable -> {
                    L.i("UpdateNoteCommand error:" + throwable.getMessage());
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(LockModeChangedEvent.class)
                .subscribe(this::onLockModeChangedEvent, throwable -> {
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(LockSwitchCommand.class)
                .subscribe(this::onLockSwitchCommand, throwable -> {
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(ServiceStopEvent.class)
                .subscribe(this::onServiceStopEvent, throwable -> {
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(LockResetEvent.class)
                .subscribe(this::onLockResetEvent, throwable -> {
                }));
        eventDisposables.add(RxBus.getDefault()
                .toObservable(UnlockViewCloseEvent.class)
                .subscribe(this::onUnlockViewCloseEvent, throwable -> {
                }));
    }

    private void loadPreferences() {
    }

    /**
     * Dropping the reference makes the next prompt build a new UnlockView.
     */
    public void onUnlockViewCloseEvent(UnlockViewCloseEvent event) throws Exception {
        if (unlockView != null) {
            unlockView = null;
        }
    }

    /**
     * Other orientation values leave screenOrientation unchanged. Any existing overlay is asked to
     * relayout either way.
     */
    public void onConfigChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            L.i("LockService1  切换为竖屏");
            screenOrientation = "portrait";
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            L.i("LockService1  切换为横屏");
            screenOrientation = "landscape";
        }
        if (unlockView != null) {
            unlockView.updateOrientationLayout();
        }
    }

    /**
     * Live interval subscription. It is null or disposed whenever polling is stopped, which is
     * what SCREEN_ON checks before restarting.
     */
    Disposable workDisposable;
    /**
     * clear() disposes the contained subscriptions but leaves the container usable, so a later
     * subscribeEvents can add to it again.
     */
    private final CompositeDisposable eventDisposables = new CompositeDisposable();
}
