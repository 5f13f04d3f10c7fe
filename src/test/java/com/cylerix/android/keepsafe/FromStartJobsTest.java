package com.cylerix.android.keepsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.ads.config.RemoteConfigManager;
import app.ads.interstitial.RiskManager;
import app.browser.util.BrowserHelper;
import app.storage.KeyValueStore;
import sdk.ads.core.lifecycle.ForegroundMonitor;
import com.cylerix.android.keepsafe.data.local.helper.NotificationCleanAppDaoHelper;
import com.cylerix.android.keepsafe.service.KeepLiveService;
import com.cylerix.android.keepsafe.service.NotificationMonitorService;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.ui.clean.TrashCleanResultActivity;
import com.cylerix.android.keepsafe.ui.clean.TrashListActivity;
import com.cylerix.android.keepsafe.ui.clean.TrashWhiteListActivity;
import com.cylerix.android.keepsecure.R;
import com.cylerix.android.stubserver.StubServer;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanerTest;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.utils.SPHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * From the app's start: each feature is opened from its Home/Features tile through AppRunner
 * (launcher intent, consent, countdown) on input made here, and its result is checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FromStartJobsTest {
    private static final String START = "wait:3000;tap:start_btn;wait:14000";
    private Application app;
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics that earlier tests in this JVM leave: the held Application, last clean and boost times, a finished
        // install scan (the junk result page then offers the rate pop).
        NotificationCleanerTest.holdApplication(app);
        RiskManager.INSTANCE.startRiskScan();
        KeyValueStore.getInstance().putLong("last_clean_trash_time", 0);
        for (String key : new String[]{"accelerate_time", "cpu_time", "battery_time"}) {
            SPHelper.getInstance().putLongMmkv(key, 0L);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The ad layer keeps the config an earlier test gave it; with none, it reads the bundled one.
        RemoteConfigManager.getInstance().config = null;
        // An interstitial an earlier test loaded opens in that test's Application: this app loads its own.
        ads.placement.interstitial.InterstitialCache.getInstance().getAds("IAD_PUB_1003003").clear();
        // The ad layer's foreground monitor registers once per process: with an earlier test's Application,
        // this app's screens would go unseen and every ad would be skipped as shown in the background.
        app.unregisterActivityLifecycleCallbacks(ForegroundMonitor.getInstance());
        app.registerActivityLifecycleCallbacks(ForegroundMonitor.getInstance());
    }

    /**
     * The first call in a test starts the app as on its first run (consent shown, 12 s countdown);
     * later calls open the home screen as the splash does when it is done, then run the steps.
     */
    private Activity run(String steps) throws Exception {
        if (runner != null) {
            runner = new AppRunner();
            return runner.run(new Intent().setClassName(app, "com.cylerix.android.keepsafe.ui.home.MainActivity"), steps);
        }
        KeyValueStore.getInstance().putBoolean("is_agreed_privacy_policy", false);
        KeyValueStore.getInstance().putBoolean("is_first_report_splash", true);
        runner = new AppRunner();
        return runner.run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), START + ";" + steps);
    }

    /** Closes the interstitial's placeholder when the ad had reloaded in time to show (the user taps Close). */
    private Activity closeAd(Activity top) throws Exception {
        return top.getClass().getSimpleName().equals("InterstitialActivity") ? runner.run(null, "tap:Close") : top;
    }

    /** Whether the view is fully on screen, as the user sees it. */
    private static boolean onScreen(View v) {
        android.graphics.Rect r = new android.graphics.Rect();
        return v.isShown() && v.getGlobalVisibleRect(r) && r.height() >= v.getHeight() && r.bottom <= v.getRootView().getHeight();
    }

    private static View shown(View v) {
        assertTrue(v.toString(), onScreen(v));
        return v;
    }

    /** The text of the view id, asserted to be on screen. */
    private static String reads(Activity a, int id) {
        return ((TextView) shown(a.findViewById(id))).getText().toString();
    }

    /** Whether a view on screen reads text. */
    private static boolean showsText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && onScreen(v)) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (showsText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean listed(Activity junkList, String name) {
        for (TrashGroup group : ((TrashListActivity) junkList).presenter.getTrashGroups()) {
            for (TrashChild child : group.getChildList()) {
                if (name.equals(child.getName())) return true;
            }
        }
        return false;
    }

    /** Whitelist and junk clean from Home's shield and tile, then auto clean from the Features tile (non-VIP: VIP page). */
    @Test
    public void junkCleanFromHomeTile() throws Exception {
        File residue = new File(Constants.ROOT_PATH, "com.example.gone/cache/a.tmp");
        residue.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(residue)) {
            out.write(new byte[50000]);
        }
        SPHelper.getInstance().putLong("last_clean_trash_time", 0);
        TestSetup.install("com.example.keep", "Keeper");
        TestSetup.install("com.example.notes", "Notes");
        File kept = new File(Constants.EXTERNAL_STORAGE_PATH, "Android/data/com.example.keep/cache/k.tmp");
        kept.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(kept)) {
            out.write(new byte[30000]);
        }
        // Scanned, not cleaned: Home's shield names the junk clean, and its button opens it.
        SPHelper.getInstance().putLong("last_scan_security_time", System.currentTimeMillis());
        SPHelper.getInstance().putInt("last_task", 0);
        SPHelper.getInstance().putInt("security_count", 0);
        SPHelper.getInstance().putInt("last_best_status_from", 1);
        // Long-press the app's cache row, add it to the ignore list; the next scan skips it.
        // The scan's end shows the list interstitial's full-screen placeholder; Close goes back to the list.
        assertEquals("InterstitialActivity", run("tap:btn_handle;wait:6000").getClass().getSimpleName());
        String reopen = ";back;tap:Stop;tap:Junk files;wait:6000";
        Activity top = closeAd(runner.run(null, "tap:Close;tap:Cache junk;hold:Keeper;tap:tvAdd" + reopen));
        assertFalse(listed(top, "Keeper"));
        // Removed on the ignore-list screen (no caller in the app: opened directly), it is found again.
        top = closeAd(runner.run(new Intent(app, TrashWhiteListActivity.class), "wait:500;tap:Select all;tap:btnRemove;tap:btn_confirm;back" + reopen));
        assertTrue(listed(top, "Keeper"));

        top = runner.run(null, "tap:layout_func;wait:8000");
        assertFalse(residue.exists());
        assertTrue(SPHelper.getInstance().getLong("last_clean_trash_time", 0) > 0);
        assertEquals("Junk cleaned 84.0KB", ((TrashCleanResultActivity) top).tvCleanedSize.getText().toString());
        // Leaving it by back opens the follow-up result page with the cleaned size.
        top = closeAd(runner.run(null, "back"));
        assertEquals("TrashCleanResultADActivity", top.getClass().getSimpleName());
        assertEquals("84.0", reads(top, R.id.tv_trash_size));
        // It lists the installed apps by name (the rows load on a background thread).
        Activity adPage = top;
        TestSetup.waitFor(() -> showsText(adPage.getWindow().getDecorView(), "Notes"), 40, 25, 100);
        assertEquals("Installed apps", reads(top, R.id.tv_app_clean_title));
        assertTrue(showsText(top.getWindow().getDecorView(), "Keeper"));
        assertTrue(showsText(top.getWindow().getDecorView(), "Notes"));
        // Its header totals the listed apps' sizes, measured after the rows show (two 138.0B packages).
        TestSetup.waitFor(() -> "276.0B".equals(reads(adPage, R.id.tv_app_clean_size)), 40, 25, 100);
        assertEquals("276.0B", reads(top, R.id.tv_app_clean_size));

        top = run("tap:Features;wait:1000;tap:layout_auto_trash;wait:1000");
        assertEquals("Clean junk automatically every day", reads(top, R.id.cb_set));
        assertEquals("Get premium", reads(top, R.id.tv_vip));
        assertFalse(showsText(top.getWindow().getDecorView(), "Keep Secure"));
        runner.run(null, "tap:cb_set;wait:1000"); // the plans page opens (it closes itself when the plans can't be loaded)
        assertTrue(runner.opened.toString(), runner.opened.get(runner.opened.size() - 1).replaceAll(".*\\.", "").startsWith("Vip"));

        // Auto clean for a user who has it on: the keep-alive service arms the daily alarm; its run cleans
        // new junk and posts notification 108, whose tap opens the app in mode 127: auto clean.
        KeyValueStore.getInstance().putBoolean("auto_junk_file", true);
        SPHelper.getInstance().putLong("last_scanning_time", 0);
        residue.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(residue)) {
            out.write(new byte[50000]);
        }
        KeepLiveService service = Robolectric.buildService(KeepLiveService.class).create().get();
        AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        BooleanSupplier armed = () -> shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> a.operation != null
                && "auto_junk_file".equals(shadowOf(a.operation).getSavedIntent().getAction()));
        TestSetup.waitFor(armed, 100, 50, 100);
        assertTrue(armed.getAsBoolean());
        app.sendBroadcast(new Intent("auto_junk_file")); // the alarm goes off
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSetup.waitFor(() -> shadowOf(nm).getNotification(108) != null, 100, 100, 200);
        KeyValueStore.getInstance().putBoolean("auto_junk_file", false);
        assertFalse(residue.exists());
        Intent tap = shadowOf(shadowOf(nm).getNotification(108).contentIntent).getSavedIntent();
        assertEquals(127, tap.getIntExtra("intent_param_mode", 0));
        // The splash hands its extras on to MainActivity, which opens the mode's screen.
        top = runner.run(new Intent(tap).setClassName(app, "com.cylerix.android.keepsafe.ui.home.MainActivity"), "wait:500");
        assertEquals("AutoJunkFileActivity", top.getClass().getSimpleName());
        assertEquals(1, ((androidx.viewpager2.widget.ViewPager2) top.findViewById(com.cylerix.android.keepsecure.R.id.viewPager)).getCurrentItem());
    }

    /**
     * From the start: the keep-alive service that the app binds runs; its alarm receiver fetches the
     * config from the stub server. Once the user id is stored, the push token reaches the stub and is kept.
     * The sidebar's Share hands the installed messaging app the server's title and text with the user's link.
     */
    @Test
    public void keepAliveServiceRunsFromTheStart() throws Exception {
        TestSetup.install("com.example.messaging", "Messages");
        StubServer stub = StubServer.start();
        try {
            TestSetup.useStub(stub);
            SPHelper.getInstance().remove("config");
            SPHelper.getInstance().remove("user_bean_key");
            SPHelper.getInstance().putStringMmkv("key_fcm_token", "");
            SPHelper.getInstance().putStringMmkv("push_token", ""); // no token from an earlier run
            run("wait:2000");
            assertEquals("200/3", SPHelper.getInstance().getObject("config", com.cylerix.android.keepsafe.data.net.model.Config.class).storage_space_notify_threshold);
            String user = SPHelper.getInstance().getObject("user_bean_key", UserModel.class).user_id;
            TestSetup.waitFor(() -> stub.pushTokens.containsKey(user) && !SPHelper.getInstance().getString("key_fcm_token", "").isEmpty(), 50, 100, 100);
            assertTrue(stub.pushTokens.containsKey(user));
            assertEquals(stub.pushTokens.get(user), SPHelper.getInstance().getString("key_fcm_token", ""));

            runner.run(null, "tap:tv_menu;tap:tvShare;wait:1000");
            Intent send = runner.leftFor().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals("com.example.messaging", send.getPackage());
            assertFalse(send.getStringExtra(Intent.EXTRA_SUBJECT).isEmpty());
            String text = send.getStringExtra(Intent.EXTRA_TEXT);
            String link = stub.url() + "/share/" + user;
            assertTrue(text, text.endsWith(" " + link) && text.length() > link.length() + 1 && !text.startsWith(" "));
        } finally {
            TestSetup.forgetConfig();
            stub.stop();
        }
    }

    /** Live wallpaper from the Features tab: set from the preview the rocket opens, the live wallpaper opens its completion page once; its back arrow closes it. */
    @Test
    public void settingTheLiveWallpaperOpensItsCompletionPage() throws Exception {
        Activity top = run("tap:Features;tap:view_rocket_anim;allow");
        assertEquals("WallpaperCompleteActivity", top.getClass().getSimpleName());
        assertEquals(0, com.cylerix.android.keepsafe.wallpaper.floatwallpaper.FloatWallpaper.getPendingMode());
        assertEquals("MainActivity", runner.run(null, "tap:toolbar_back").getClass().getSimpleName());
    }

    /** From the start: plugging in the charger posts the charging notification, which opens the charging screen. */
    @Test
    public void chargingNotificationOpensTheChargingScreen() throws Exception {
        Activity top = run("battery:40;battery:41+;notification:Charging;wait:500");
        assertEquals("PowerMsgActivity", top.getClass().getSimpleName());
        assertEquals("41", reads(top, R.id.tv_num));
        assertEquals(app.getString(R.string.ChargeProtection_Charing), reads(top, R.id.tv_charging));
        // the readings with their units: the temperature in the unit set (30 °C on the charger's broadcast), the volts beside the voltage
        assertTrue(reads(top, R.id.desc_3), reads(top, R.id.desc_3).matches("(30\\.0℃|86\\.0℉)"));
        assertEquals("3.9", reads(top, R.id.desc_4));
        assertTrue(showsText((View) top.findViewById(R.id.desc_4).getParent(), "V"));
        // the lit stage's tip explains that stage (below 80%: fast charge), not a fault
        runner.run(null, "tap:tv_normal_charge");
        assertTrue(showsText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Fast charge: below 80%, the battery charges at full speed."));
    }

    /**
     * From the start on a new phone: the full scan asks once for all-files access and runs when it is allowed; it
     * finds nothing and its counts stay in view above the recommendations.
     */
    @Test
    public void fullScanFindsNothingAndRecommendsBelowItsCounts() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSystemService(android.app.AppOpsManager.class).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_DEFAULT);
        closeAd(run("tap:Features;tap:ll_full_scan;allow"));
        Activity top = closeAd(runner.run(null, "wait:3000")); // the ad may open before the scan or with its result
        assertEquals(app.getString(R.string.No_Threats_Found), reads(top, R.id.tv_malware_found_tip));
        assertEquals("0", reads(top, R.id.tv_apps_scanned));
        View card = top.findViewById(R.id.recommend_card_1);
        assertTrue(top.findViewById(R.id.sv_recommend).getTop() >= top.findViewById(R.id.scan_view).getBottom());
        assertFalse(((TextView) shown(card.findViewById(R.id.tv_confirm))).getText().toString().isEmpty());
        assertEquals(View.GONE, top.findViewById(R.id.recommend_card_auto_start).getVisibility());
    }

    /** From the start: a user installs an app, and the install scan offers to scan it by its name; its "Virus scan" shows the scan on top. */
    @Test
    public void installScanFromAnInstall() throws Exception {
        KeyValueStore.getInstance().putBooleanMmkv("APP_INSTALL_SCAN_NO_LONGER_REMAIN", false); // an earlier test's "don't remind"
        Activity top = run("install:com.example.game=Game Zone");
        assertEquals("AppInstallScanDialog", top.getClass().getSimpleName());
        assertEquals("Game Zone", reads(top, R.id.tv_name));
        top = runner.run(null, "tap:Virus scan;wait:1000");
        assertEquals("SecurityInstallAppScanActivity", top.getClass().getSimpleName());
        assertEquals("Game Zone", reads(top, R.id.tv_title));
        assertEquals(app.getString(R.string.safety_txt_scancompleted), reads(top, R.id.tv_bom));
        assertEquals("SplashActivity", runner.run(null, "back").getClass().getSimpleName()); // the splash it opened over goes on to Home
    }

    /** From the start: the virus scan goes through the two installed apps and lists and counts the one on the code's test list. */
    @Test
    public void virusScanListsTheRiskyInstalledApp() throws Exception {
        TestSetup.install("com.example.notes", "Notes");
        TestSetup.install("com.android.linx.test", "Linx");
        Activity top = closeAd(run("tap:rl_security;wait:8000"));
        assertEquals("1", reads(top, R.id.tv_virus_count));
        assertEquals("Linx", reads(top, R.id.tv_app_name));
        assertFalse(showsText(top.getWindow().getDecorView(), "Notes"));
    }

    /** CPU cooler, phone boost and battery saver from their Home tiles (tapped by label), two running apps. */
    @Test
    public void speedUpFromHomeTiles() throws Exception {
        TestSetup.install("com.example.run1", "Runner One");
        TestSetup.install("com.example.run2", "Runner Two");
        List<ActivityManager.RunningAppProcessInfo> procs = new ArrayList<>();
        for (String pkg : new String[]{"com.example.run1", "com.example.run2"}) {
            procs.add(new ActivityManager.RunningAppProcessInfo(pkg, 100 + procs.size(), new String[]{pkg}));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(procs);
        for (String pkg : new String[]{"com.example.run1", "com.example.run2"}) {
            shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                    .addEvent(pkg, System.currentTimeMillis() - 3600000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        }
        // Each list page shows the apps and its button on screen, then the result page its result.
        Activity top = run("tap:CPU cooler;wait:8000");
        View temp = top.findViewById(R.id.tvCpuTemp);
        assertEquals("30°C", reads(top, R.id.tvCpuTemp) + ((TextView) shown(((android.view.ViewGroup) temp.getParent()).getChildAt(1))).getText()); // the battery state's 30 °C
        assertTrue(showsText(top.getWindow().getDecorView(), "Runner One"));
        assertEquals("Cool down", reads(top, R.id.btnAccelerate));
        top = runner.run(null, "tap:btnAccelerate;wait:10000");
        assertEquals("CPUDetailActivity", top.getClass().getSimpleName());
        assertEquals(1, top.getIntent().getIntExtra("intent_param_mode", 0));
        assertEquals("CPU cooled down", reads(top, R.id.tvResult));

        top = run("tap:Power saving;wait:10000");
        assertTrue(showsText(top.getWindow().getDecorView(), "Runner Two"));
        assertEquals("Optimize", reads(top, R.id.btnAccelerate));
        top = runner.run(null, "tap:btnAccelerate;wait:10000");
        assertEquals("BatteryDetailActivity", top.getClass().getSimpleName());
        assertEquals("Closed 2 apps", reads(top, R.id.tvResult));
        // Its mixed slot (IAD_PUB_1003004 in the bundled ad config) shows the AdMob stand-in's native ad on screen.
        View slot = top.findViewById(R.id.common_native_ad);
        ArrayList<View> cta = new ArrayList<>();
        slot.findViewsWithText(cta, "Open", View.FIND_VIEWS_WITH_TEXT);
        shown(slot);
        assertEquals(1, cta.size());

        SPHelper.getInstance().putLong("last_accelerate_use_time", 0);
        top = run("tap:Phone boost;wait:8000");
        assertTrue(showsText(top.getWindow().getDecorView(), "Runner One"));
        assertEquals("Boost 2 apps", reads(top, R.id.btnAccelerate));
        top = runner.run(null, "tap:btnAccelerate;wait:10000");
        // Once this app's interstitial has loaded, the boost shows it first; the user closes it.
        if (top.getClass().getSimpleName().equals("InterstitialActivity")) top = runner.run(null, "tap:Close;wait:10000");
        assertEquals("Stopped 2 apps, freed 0MB", reads(top, R.id.tvResult));
        assertTrue(SPHelper.getInstance().getLong("last_accelerate_use_time", 0) > 0);
        // The result page's junk card opens MainActivity in mode 4, which opens junk clean.
        assertEquals("TrashListActivity", runner.run(null, "tap:Clean").getClass().getSimpleName());
    }

    /** From the start: Spanish picked in the settings and the restart confirmed, the app comes back on Home, and the language row reads Español. */
    @Test
    public void languageSwitchRestartsOnHome() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        android.os.LocaleList beforeList = android.os.LocaleList.getDefault();
        try {
            Activity top = run("tap:More;tap:layout_more_setting;tap:layout_language;tap:Español;tap:Restart;wait:14000");
            assertEquals("MainActivity", top.getClass().getSimpleName());
            assertFalse(top.isFinishing());
            assertEquals("Español", reads(runner.run(null, "tap:More;tap:layout_more_setting"), R.id.tvCurrentLanguage));
        } finally {
            java.util.Locale.setDefault(before);
            android.os.LocaleList.setDefault(beforeList);
            com.cylerix.android.keepsafe.util.LanguageUtil.getInstance().setLanguage(0);
        }
    }

    /** App manager from the Features tile (last use from usage stats), notification cleaner from the Features tile. */
    @Test
    public void appManagerAndNotificationCleanerFromTiles() throws Exception {
        TestSetup.install("com.example.chat", "Chat");
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_YEARLY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.chat")
                        .setFirstTimeStamp(1).setLastTimeStamp(System.currentTimeMillis()).setLastTimeUsed(System.currentTimeMillis() - 3600000).build());
        Activity top = run("tap:Features;wait:1000;tap:ll_app_manager;wait:5000");
        assertEquals("AppManageActivity", top.getClass().getSimpleName());
        assertEquals("Chat", reads(top, R.id.tv_name));
        assertTrue(((android.widget.ImageView) shown(top.findViewById(R.id.iv_icon))).getDrawable() != null); // the app's icon
        assertTrue(reads(top, R.id.tv_last_used).length() > 0);
        assertEquals("Uninstall", reads(top, R.id.btn_uninstall));
        assertFalse(showsText(top.getWindow().getDecorView(), "Keep Secure"));
        // The other two tabs open: the sensitive-permission apps and the APK files (none here).
        top = runner.run(null, "tap:Sensitive apps;wait:2000");
        assertTrue(showsText(top.getWindow().getDecorView(), "Apps found: 0"));
        top = runner.run(null, "tap:APK files;wait:3000");
        assertTrue(showsText(top.getWindow().getDecorView(), "No APK files found"));

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationListenerAccessGranted(new ComponentName(app, NotificationMonitorService.class), true);
        KeyValueStore.getInstance().putBooleanMmkv("notification_clean_switch_on", true);
        top = run("tap:Features;wait:1000");
        View features = (View) top.findViewById(R.id.ll_function_title).getParent(); // Home has a tv_show_notice too
        assertEquals(0xff333333, ((TextView) features.findViewById(R.id.tv_show_notice)).getCurrentTextColor()); // dark on the green tile, not faint grey
        top = runner.run(null, "tap:layout_notification_manage;wait:3000;tap:Chat");
        assertEquals("NotificationCleanActivity", top.getClass().getSimpleName());
        assertTrue(new NotificationCleanAppDaoHelper(app).isNotified("com.example.chat"));
        assertTrue(showsText(top.getWindow().getDecorView(), "Cleaned")); // the header over the cleaned apps
        runner.run(null, "tap:Chat"); // taken off the cleaning
        assertEquals("Notifications from Chat will no longer be cleaned", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the main switch turned off asks first, in words
        runner.run(null, "touch:cb_notification@50%,50%"); // the row takes the touch: its box is not clickable
        assertTrue(showsText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.s12_notification_close_ask)));
        // with a notification the cleaner took, the tile counts it
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        java.lang.reflect.Field held = Class.forName("app.ads.interstitial.NotificationHelperStore").getDeclaredField("helper");
        held.setAccessible(true);
        held.set(null, null); // the store keeps its database helper from an earlier test's app
        new com.cylerix.android.keepsafe.data.local.helper.NotificationDaoHelper().insert(new com.cylerix.android.keepsafe.data.model.NotificationInfo("com.example.chat", "a", "b", 1L));
        features = (View) run("tap:Features;wait:1000").findViewById(R.id.ll_function_title).getParent();
        assertEquals("Blocked 1 notifications", ((TextView) features.findViewById(R.id.tv_show_notice)).getText().toString().replaceAll("\\s+", " "));
    }

    /** The reminder window as NotificationHelper opens it slides in with its texts; its close mark shows and closes it. */
    @Test
    public void reminderWindowClosesByItsMark() throws Exception {
        runner = new AppRunner();
        Activity top = runner.run(new Intent().setClassName(app, "com.cylerix.android.keepsafe.notification.ui.LocalNotificationActivity")
                .putExtra("reminder_type", 7).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), "wait:500");
        assertEquals(app.getString(R.string.NewPush_JunkFilesPush3), ((TextView) top.findViewById(R.id.reminder_button)).getText().toString());
        assertEquals("1 day(s) since your last clean", ((TextView) top.findViewById(R.id.reminder_text)).getText().toString());
        assertTrue(((android.widget.ImageView) top.findViewById(R.id.reminder_close)).getDrawable() != null);
        assertTrue(runner.run(null, "tap:reminder_close;wait:500").isFinishing());
    }

    /** From the start: with memory 94% used, the screen turned on runs the reminder check, whose memory reminder 102, opened by its button's text, opens phone boost through the splash. */
    @Test
    public void screenOnRaisesTheMemoryReminder() throws Exception {
        run("wait:100");
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 28;
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setMemoryInfo(memory);
        com.cylerix.android.keepsafe.util.CleanUtils.getInstance().getRamPercent(true);
        SPHelper.getInstance().putLong("last_auto_check_time", 0L); // an earlier test's check
        SPHelper.getInstance().putLong("last_auto_check_notification_show_time_no_type", 0L); // an earlier test's reminder
        SPHelper.getInstance().putLong("last_auto_check_notification_dismissed_time_type_ram", 0L);
        Activity top = runner.run(null, "screenon;notification:Boost your phone now");
        assertEquals("SplashActivity", top.getClass().getSimpleName());
        assertEquals(2, top.getIntent().getIntExtra("intent_param_mode", -1));
    }

    /** From the start: 25% of the battery gone in an hour posts the power-drain notice 104 (a custom layout, no title); opened, it starts the battery saver. */
    @Test
    public void powerDrainNoticeOpensTheBatterySaver() throws Exception {
        Activity top = run("battery:80;later:30;battery:75;later:30;battery:55;later:30;notification:104;wait:1000");
        // the battery saver: its list first where it can see the running apps (usage access an earlier test gave)
        assertTrue(top.getClass().getSimpleName(), java.util.List.of("BatteryOptimizingActivity", "BatteryScanAndListActivity").contains(top.getClass().getSimpleName()));
    }

    /**
     * From the start: on the security scan's result the rate-me card shows once the cards are filled, takes five stars
     * by a touch on the fifth and offers the store's in-app review (the stand-in's ends at once), after which it goes.
     */
    @Test
    public void fiveStarsOnTheResultOfferTheStore() throws Exception {
        KeyValueStore.getInstance().putBooleanMmkv("grade_rating", false);
        KeyValueStore.getInstance().removeKey("grade_close_time");
        // the card shows only with the remote switch on, as the config the server gave holds it
        com.cylerix.android.keepsafe.data.net.model.Config config = new com.cylerix.android.keepsafe.data.net.model.Config();
        config.score_feedback_entry_switch = "1";
        TestSetup.forgetConfig(); // an earlier test's config is kept for a while
        SPHelper.getInstance().putObject("config", config);
        closeAd(run("tap:rl_security;wait:600")); // the scan's interstitial may show before its result
        // the cards show 2 s after the page, the rating card a second later
        Activity top = runner.run(null, "wait:3500;touch:ratingbar@90%,50%;wait:700");
        assertEquals("CommonResultActivity", top.getClass().getSimpleName());
        assertTrue(KeyValueStore.getInstance().getBoolean("grade_rating", false));
        assertEquals(View.GONE, top.findViewById(R.id.gradeview).getVisibility());
        TestSetup.forgetConfig();
    }

    /**
     * The rate-me card against the stub server, whose config turns the rate-me card on: three stars open the feedback box; an empty
     * submit sends nothing, a typed one reaches the server as the feedback's content.
     */
    @Test
    public void threeStarFeedbackOnTheResultReachesTheServer() throws Exception {
        String backend = com.cylerix.android.keepsafe.data.DataManager.baseUrl, property = System.getProperty(StubServer.PROPERTY);
        StubServer stub = StubServer.start();
        try {
            TestSetup.useStub(stub);
            TestSetup.forgetConfig();
            KeyValueStore.getInstance().putBooleanMmkv("grade_rating", false);
            KeyValueStore.getInstance().removeKey("grade_close_time");
            closeAd(run("tap:rl_security;wait:8000"));
            runner.run(null, "wait:2500;touch:ratingbar@50%,50%;wait:1500;tap:btn_submit;wait:500"); // the card is decided on after a second
            assertTrue(stub.feedbacks.isEmpty());
            runner.run(null, "type:edt_content=The scan is slow;tap:btn_submit");
            for (int i = 0; i < 50 && stub.feedbacks.isEmpty(); i++) runner.run(null, "wait:100");
            assertEquals(1, stub.feedbacks.size());
            assertEquals("The scan is slow", stub.feedbacks.get(0).get("content").getAsString());
        } finally {
            TestSetup.forgetConfig();
            stub.stop();
            TestSetup.useBackend(backend); // later tests here meet the backend they had, not a stopped server
            if (property == null) System.clearProperty(StubServer.PROPERTY); else System.setProperty(StubServer.PROPERTY, property);
        }
    }

    /** The browser from the Features tile: the keyboard's Go sends a typed address and a typed search; the search is kept in the history, whose word searches it again. */
    @Test
    public void browserSendsWhatIsTypedFromTheTile() throws Exception {
        BrowserHelper.INSTANCE.clearKeywords();
        Activity top = run("tap:Features;tap:ll_browser;tap:edt_url;type:edt_url=example.com;enter:edt_url");
        android.webkit.WebView web = top.findViewById(R.id.browser_webview);
        assertEquals("https://www.example.com", shadowOf(web).getLastLoadedUrl());
        runner.run(null, "wait:600;type:edt_url=cute cats;enter:edt_url");
        assertEquals("https://www.google.com/search?q=cute+cats", shadowOf(web).getLastLoadedUrl());
        top = runner.run(null, "wait:600;type:edt_url=red pandas;enter:edt_url;back;tap:edt_url;wait:600");
        // both history words show side by side, each with its delete mark
        android.view.ViewGroup history = top.findViewById(R.id.recyclerview_history);
        assertEquals(2, history.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(showsText(history, i == 0 ? "red pandas" : "cute cats"));
            assertTrue(shown(history.getChildAt(i).findViewById(R.id.iv_del)) instanceof android.widget.ImageView);
            assertTrue(((android.widget.ImageView) history.getChildAt(i).findViewById(R.id.iv_del)).getDrawable() != null);
        }
        top = runner.run(null, "tap:cute cats");
        assertEquals("https://www.google.com/search?q=cute+cats", shadowOf((android.webkit.WebView) top.findViewById(R.id.browser_webview)).getLastLoadedUrl());
    }
}
