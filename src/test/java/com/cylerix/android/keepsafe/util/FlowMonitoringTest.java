/*
 * Tests per-app data use with NetworkStatsManager and NetworkStats shadowed. Both shadows serve
 * rows from the static BUCKETS list, and the device-total query throws while the static refused
 * flag is set. setUp resets that shared state, installs three packages and adds buckets placed
 * after the start of today or of the month. Some tests call scanFlowApps directly through scan and
 * read the list and total it hands to its callback. The others open FlowMonitoringActivity through
 * launch mode 13 and read the shown total and the day fragment's rows.
 */
package com.cylerix.android.keepsafe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsafe.data.FlowAppInfo;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.base.AppContextHolder;
import app.storage.FileUtil;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.data.FlowType;
import com.cylerix.android.keepsafe.ui.flow.FlowMonitoringActivity;
import com.cylerix.android.keepsafe.ui.flow.RankDailyFragment;
import com.cylerix.android.keepsafe.ui.home.MainFragment;
import com.cylerix.android.keepsecure.R;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.time.Duration;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** Per-app data use from the system's network stats, per network type and period. */
@RunWith(RobolectricTestRunner.class)
// Own sandbox (native graphics, shared with the other screen tests): the flow screen logs analytics events.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class,
        shadows = {FlowMonitoringTest.StatsManagerShadow.class, FlowMonitoringTest.StatsShadow.class})
public class FlowMonitoringTest {
    /** Per-uid buckets the system would hold: network type, uid, start time, bytes, default network. */
    static final List<Object[]> BUCKETS = new ArrayList<>();
    /** The system refuses the stats (the app has no usage access). */
    static boolean refused;

    // querySummary returns a NetworkStats whose shadow is loaded with every bucket of the asked
    // network type that starts at or after start; subscriberId and end are not looked at.
    @Implements(NetworkStatsManager.class)
    public static class StatsManagerShadow {
        @Implementation
        protected NetworkStats querySummary(int type, String subscriberId, long start, long end) {
            // newInstanceOf builds the object without its real constructor; extract then gives
            // this test's StatsShadow, so the matching rows can be queued on it.
            NetworkStats stats = Shadow.newInstanceOf(NetworkStats.class);
            StatsShadow shadow = Shadow.extract(stats);
            for (Object[] b : BUCKETS) {
                // b[0] is the network type and b[2] the bucket start, so only the lower bound of
                // the period filters rows.
                if ((int) b[0] == type && (long) b[2] >= start) shadow.buckets.add(b);
            }
            return stats;
        }

        /** The device total of a network type: every bucket of that type since start. */
        @Implementation
        protected NetworkStats.Bucket querySummaryForDevice(int type, String subscriberId, long start, long end) {
            // Only this device-total query obeys refused; querySummary keeps answering.
            if (refused) throw new SecurityException("no usage access");
            long rx = 0;
            for (Object[] b : BUCKETS) {
                // Each bucket adds its received bytes plus one, the same extra byte getNextBucket
                // reports as transmitted; the sum is written to mRxBytes alone.
                if ((int) b[0] == type && (long) b[2] >= start) rx += (long) b[3] + 1;
            }
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            // Bucket exposes getters only, so its fields are written by reflection.
            ReflectionHelpers.setField(bucket, "mRxBytes", rx);
            return bucket;
        }
    }

    // Replays the rows querySummary queued, in insertion order; next is the read cursor for this
    // one stats object.
    @Implements(NetworkStats.class)
    public static class StatsShadow {
        final List<Object[]> buckets = new ArrayList<>();
        int next;

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            // Returning false once the queue is used up is what ends the caller's read loop.
            if (next >= buckets.size()) return false;
            Object[] b = buckets.get(next++);
            ReflectionHelpers.setField(bucket, "mUid", b[1]);
            ReflectionHelpers.setField(bucket, "mBeginTimeStamp", b[2]);
            ReflectionHelpers.setField(bucket, "mRxBytes", b[3]);
            // Every bucket reports 1 sent byte, so an app's figure is received plus one per
            // bucket: video today 4999 + 1 = 5000.
            ReflectionHelpers.setField(bucket, "mTxBytes", 1L);
            // b[4] picks the default-network status; chat's 700-byte bucket is marked NO, and the
            // expected chat figure of 299 + 1 = 300 leaves it out.
            ReflectionHelpers.setField(bucket, "mDefaultNetworkStatus", (boolean) b[4]
                    ? NetworkStats.Bucket.DEFAULT_NETWORK_YES : NetworkStats.Bucket.DEFAULT_NETWORK_NO);
            return true;
        }

        @Implementation
        protected boolean hasNextBucket() {
            return next < buckets.size();
        }

        /**
         * Empty, so closing a shadowed stats object does nothing.
         */
        @Implementation
        protected void close() {}
    }

    private Context ctx;

    // Registers a package under the given uid, which is how buckets tie to apps; FLAG_SYSTEM marks
    // the system app, whose 9999 bytes no expected figure includes.
    private void install(String pkg, int uid, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }

    // The array order (type, uid, start, rx, default network) must match the indices both shadows
    // read.
    private static void bucket(int type, int uid, long start, long rx, boolean defaultNetwork) {
        BUCKETS.add(new Object[] {type, uid, start, rx, defaultNetwork});
    }

    // Reads out and total right after scanFlowApps returns, so it needs the callback to have run
    // before that; total is a one-element array so the lambda can write it.
    private static List<FlowAppInfo> scan(Context ctx, int type, boolean monthly, long[] total) {
        List<FlowAppInfo> out = new ArrayList<>();
        FlowMonitoringUtilKt.scanFlowApps(ctx, false, type, monthly, (list, all) -> {
            out.addAll(list);
            total[0] = all;
        });
        return out;
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // BUCKETS and refused are static and outlive each test, so they are reset before every
        // one.
        BUCKETS.clear();
        refused = false;
        // Robolectric publishes no netstats service: the shadowed manager above stands in for it.
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService(Context.NETWORK_STATS_SERVICE,
                Shadow.newInstanceOf(NetworkStatsManager.class));
        install("com.example.video", 10101, false);
        install("com.example.chat", 10102, false);
        install("com.example.system", 10103, true);
        // Buckets at today-plus offsets fall in both the day and the month window; video's 10,000
        // bytes at month + 1000 are expected only in the month figure.
        long today = FlowMonitoringUtilKt.getTodayStartMillis();
        long month = FlowMonitoringUtilKt.getMonthStartMillis();
        bucket(0, 10101, today + 1000, 4999, true);   // video, mobile, today
        bucket(0, 10101, month + 1000, 10_000, true);        // video, mobile, earlier this month
        bucket(0, 10102, today + 2000, 299, true);    // chat, mobile, today
        bucket(0, 10102, today + 3000, 700, false);   // chat, not on the default network
        bucket(0, 10103, today + 1000, 9999, true);   // a system app is left out
        bucket(1, 10102, today + 1000, 1999, true);   // chat, Wi-Fi, today
    }

    @Test
    public void mobileTodayListsAppsWithTheirBytes() {
        long[] total = new long[1];
        // Type 0 with monthly false: mobile data for today.
        List<FlowAppInfo> list = scan(ctx, 0, false, total);
        assertEquals(2, list.size());
        // The list order is not asserted, so the two apps are told apart by package name.
        FlowAppInfo video = list.get(0).getPackageName().equals("com.example.video") ? list.get(0) : list.get(1);
        FlowAppInfo chat = video == list.get(0) ? list.get(1) : list.get(0);
        assertEquals(5000L, video.getFlow());
        assertEquals(300L, chat.getFlow());
        // 5000 + 300 = 5300; the system app and the non-default bucket add nothing.
        assertEquals(5300L, total[0]);
    }

    @Test
    public void wifiAndMonthSwitchChangeTheFigures() {
        long[] total = new long[1];
        // Type 1 is Wi-Fi, where only chat has a bucket: 1999 + 1 = 2000.
        List<FlowAppInfo> wifi = scan(ctx, 1, false, total);
        assertEquals(1, wifi.size());
        assertEquals("com.example.chat", wifi.get(0).getPackageName());
        assertEquals(2000L, total[0]);

        // The list is ignored here; only the total, written into the same array, is checked.
        scan(ctx, 0, true, total);
        // Mobile for the month: 5000 + (10,000 + 1) + 300 = 15,301.
        assertEquals(15_301L, total[0]);
    }

    @Test
    public void noTrafficGivesAnEmptyList() {
        BUCKETS.clear();
        // The total starts at -1, so a 0 afterwards proves the callback wrote it.
        long[] total = {-1};
        assertEquals(0, scan(ctx, 1, false, total).size());
        assertEquals(0L, total[0]);
    }

    /** Opens the screen launch mode 13 names and lets both pages load (each day load waits 3 s). */
    private FlowMonitoringActivity openFromLaunchMode() throws Exception {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(RuntimeEnvironment.getApplication());
        TestSetup.unlockRxPlugins();
        // With IO work sent to the trampoline scheduler, it runs at once on the calling thread;
        // RxJavaPlugins.reset below undoes this for later tests.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The screen class comes from the same launch-mode mapping the home screen uses, and the
        // cast further down checks that mode 13 gives FlowMonitoringActivity.
        Class<? extends FragmentActivity> screen =
                Class.forName(MainFragment.modeTarget(13)).asSubclass(FragmentActivity.class);
        org.robolectric.android.controller.ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(screen);
        // the screen asks its own context for the stats service
        ((org.robolectric.shadows.ShadowContextImpl) Shadow.extract(controller.get().getBaseContext()))
                .setSystemService(Context.NETWORK_STATS_SERVICE, Shadow.newInstanceOf(NetworkStatsManager.class));
        // setup() takes the activity through create, start and resume before the test reads it.
        FlowMonitoringActivity activity = (FlowMonitoringActivity) controller.setup().get();
        // Moves paused main-looper time forward 12 s in three steps, so delayed work posted during
        // an earlier step also comes due.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        }
        RxJavaPlugins.reset();
        return activity;
    }

    // Joins number and unit with a space, the same form sizeOf builds, so both sides go through
    // FileUtil's formatting.
    private static String shown(FlowMonitoringActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_flow)).getText() + " "
                + ((TextView) activity.findViewById(R.id.tv_unit)).getText();
    }

    private static String sizeOf(long bytes) {
        return FileUtil.formatSize(bytes, "%.2f") + " " + FileUtil.getSizeUnit(bytes);
    }

    @Test
    public void flowScreenFromLaunchModeRanksAppsAndSwitchesNetworkAndPeriod() throws Exception {
        FlowMonitoringActivity activity = openFromLaunchMode();
        // The first page opens on mobile data for today: 5300 bytes.
        assertEquals(sizeOf(5300), shown(activity));
        Fragment day = null;
        // If several RankDailyFragment instances exist, the last one listed is used.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RankDailyFragment) day = f;
        }
        // The adapter is itself the row list, so this one reference shows the rows again after
        // each switch.
        List<?> rows = (List<?>) ((RecyclerView) day.requireView().findViewById(R.id.recyclerview)).getAdapter();
        // a header row, then the apps by bytes used, largest first
        assertEquals(3, rows.size());
        // Row 0 is the header, and video (5000) comes before chat (300).
        assertEquals("com.example.video", ((FlowAppInfo) rows.get(1)).getPackageName());

        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // Page 1 shows the month, and the idle lets its figure reach the view: 15,301.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sizeOf(15_301), shown(activity));

        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(0, false);
        // A Wi-Fi FlowType switches the network while page 0, today, is shown.
        activity.onFlowTypeSelected(new FlowType(R.string.DataMonitoring_Wifidata, R.drawable.flow_ic_wifi2, R.drawable.flow_ic_wifi1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sizeOf(2000), shown(activity));
        // Header plus chat, the only app with Wi-Fi traffic.
        assertEquals(2, rows.size());
        assertEquals("com.example.chat", ((FlowAppInfo) rows.get(1)).getPackageName());
    }

    @Test
    public void choosingWifiAgainListsItsAppsOnce() throws Exception {
        FlowMonitoringActivity activity = openFromLaunchMode();
        Fragment day = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RankDailyFragment) day = f;
        }
        List<?> rows = (List<?>) ((RecyclerView) day.requireView().findViewById(R.id.recyclerview)).getAdapter();
        // Selecting Wi-Fi twice in a row must not add its rows a second time.
        for (int i = 0; i < 2; i++) {
            activity.onFlowTypeSelected(new FlowType(R.string.DataMonitoring_Wifidata, R.drawable.flow_ic_wifi2, R.drawable.flow_ic_wifi1));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the header row and the one Wi-Fi app, not the app twice
        assertEquals(2, rows.size());
    }

    @Test
    public void flowScreenWithNoTrafficShowsTheEmptyState() throws Exception {
        // Emptied before opening, so the first scan finds no traffic at all.
        BUCKETS.clear();
        FlowMonitoringActivity activity = openFromLaunchMode();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewPager).getVisibility());
    }

    @Test
    public void flowScreenWithRefusedStatsEndsItsScanInTheEmptyState() throws Exception {
        // Set before opening, so the device-total query throws SecurityException during the first
        // scan.
        refused = true;
        FlowMonitoringActivity activity = openFromLaunchMode();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        // The scanning view is gone, so the scan ended rather than hung on the exception.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_scan_flow).getVisibility());
    }
}
