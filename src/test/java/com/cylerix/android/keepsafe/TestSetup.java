package com.cylerix.android.keepsafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import app.base.AppContextHolder;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanerTest;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.SPHelper;
import com.syvitia.libs.statistics.IGGAgent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Setup that the tests on a plain Application share. */
public final class TestSetup {
    private TestSetup() {
    }

    /** Screens: the base app and the settings (no MMKV) on this Application; statistics go to a closed port. */
    public static Application screens() {
        Application app = RuntimeEnvironment.getApplication();
        BaseApp.getInstance().init(app);
        SPHelper.mmkvDisabled = true;
        SPHelper.getInstance().init(app);
        IGGAgent.reportBaseUrl = "http://127.0.0.1:9/";
        return app;
    }

    /** This Application held as the app's context, with the base app, SPHelper and KeyValueStore on it. */
    public static Application held() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationCleanerTest.holdApplication(app);
        BaseApp.getInstance().init(app);
        SPHelper.getInstance().init(app);
        KeyValueStore.getInstance().setContext(app);
        return app;
    }

    /** The app lock: the base app and the lock database on this Application. */
    public static Application lockDb() {
        Application app = RuntimeEnvironment.getApplication();
        BaseApp.getInstance().init(app);
        DaoManager.getInstance().init(app);
        return app;
    }

    /** A launcher entry of the package pkg, as the package manager lists it. */
    public static ResolveInfo launcher(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        return info;
    }

    /** Up to rounds times while done is false: sleeps sleepMs, then runs the main looper idleMs on. */
    public static void waitFor(BooleanSupplier done, int rounds, long sleepMs, long idleMs) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(sleepMs);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMs));
        }
    }

    /** The next activity app starts, waited for up to rounds times 50 ms sleeps and 200 ms looper runs; null if none. */
    public static Intent nextStarted(Application app, int rounds) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < rounds && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(app).getNextStartedActivity();
        }
        return declared(app, next);
    }

    /** The intent, unless it names one of the app's own screens that its manifest does not declare: a phone refuses that one. */
    public static Intent declared(Application app, Intent intent) {
        if (intent != null && intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())
                && app.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new android.content.ActivityNotFoundException("Unable to find explicit activity class " + intent.getComponent().toShortString()
                    + "; have you declared this activity in your AndroidManifest.xml?");
        }
        return intent;
    }

    /**
     * Installs the app pkg with the label the launcher shows, as a phone has it: its APK file in a folder
     * named like a phone's (DIR/PKG-1/base.apk, which the scans read the package name from), an icon and a launcher activity,
     * which also takes shared text (ACTION_SEND, text/plain), as a messaging app's does.
     */
    public static void install(String pkg, String label) throws Exception {
        java.io.File apk = new java.io.File(java.nio.file.Files.createTempDirectory("app").toFile(), pkg + "-1/base.apk");
        apk.getParentFile().mkdirs();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(apk))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("classes.dex"));
            zip.closeEntry();
        }
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        android.graphics.drawable.GradientDrawable icon = new android.graphics.drawable.GradientDrawable(); // its icon: a plain placeholder, one teal square
        icon.setColor(0xFF26A69A);
        icon.setSize(96, 96);
        pm.setApplicationIcon(pkg, icon);
        android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, send);
    }

    /** This Application as the app's context, with KeyValueStore (no MMKV) on it. */
    public static Application kvStore() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(app);
        return app;
    }

    /** Forgets the last tap that CommonUtil.isFastClick's wall-clock guard keeps, so the next tap counts. */
    public static void forgetLastTap() {
        try {
            java.lang.reflect.Field last = com.pelrivik.android.base.utils.CommonUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Forgets the remote config: the stored one and the copy ConfigUtil keeps for a while (so a stub's switches stay in its test). */
    public static void forgetConfig() throws ReflectiveOperationException {
        com.pelrivik.android.base.utils.SPHelper.getInstance().remove("config");
        java.lang.reflect.Field cached = Class.forName("com.cylerix.android.keepsafe.util.ConfigUtilKt").getDeclaredField("cachedConfig");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /** Points the app's backend calls at the stub: the shared DataManager keeps the address it was built with, so it is rebuilt. */
    public static void useStub(com.cylerix.android.stubserver.StubServer stub) throws ReflectiveOperationException {
        useBackend(stub.url());
    }

    /** Points the app's backend calls at that address (a test gives back the one it found, not a stopped stub's). */
    public static void useBackend(String url) throws ReflectiveOperationException {
        com.cylerix.android.keepsafe.data.DataManager.baseUrl = url;
        java.lang.reflect.Field shared = Class.forName("com.cylerix.android.keepsafe.data.DataManager$DataManagerHolder").getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, new com.cylerix.android.keepsafe.data.DataManager());
    }

    /** Unlocks RxJava's plugins, which an earlier SafeApplication locks, so a test can set its schedulers. */
    public static void unlockRxPlugins() throws ReflectiveOperationException {
        java.lang.reflect.Method unlock = io.reactivex.plugins.RxJavaPlugins.class.getDeclaredMethod("unlock");
        unlock.setAccessible(true);
        unlock.invoke(null);
    }
}
