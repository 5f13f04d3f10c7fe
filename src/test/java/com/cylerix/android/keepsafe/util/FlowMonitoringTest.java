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
import com.cylerix.android.keepsafe.data.FlowAppInfo;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** J39: per-app data use from the system's network stats, per network type and period. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {FlowMonitoringTest.StatsManagerShadow.class, FlowMonitoringTest.StatsShadow.class})
public class FlowMonitoringTest {
    /** Per-uid buckets the system would hold: network type, uid, start time, bytes, default network. */
    static final List<Object[]> BUCKETS = new ArrayList<>();

    @Implements(NetworkStatsManager.class)
    public static class StatsManagerShadow {
        @Implementation
        protected NetworkStats querySummary(int type, String subscriberId, long start, long end) {
            NetworkStats stats = Shadow.newInstanceOf(NetworkStats.class);
            StatsShadow shadow = Shadow.extract(stats);
            for (Object[] b : BUCKETS) {
                if ((int) b[0] == type && (long) b[2] >= start) shadow.buckets.add(b);
            }
            return stats;
        }
    }

    @Implements(NetworkStats.class)
    public static class StatsShadow {
        final List<Object[]> buckets = new ArrayList<>();
        int next;

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            if (next >= buckets.size()) return false;
            Object[] b = buckets.get(next++);
            ReflectionHelpers.setField(bucket, "mUid", b[1]);
            ReflectionHelpers.setField(bucket, "mBeginTimeStamp", b[2]);
            ReflectionHelpers.setField(bucket, "mRxBytes", b[3]);
            ReflectionHelpers.setField(bucket, "mTxBytes", 1L);
            ReflectionHelpers.setField(bucket, "mDefaultNetworkStatus", (boolean) b[4]
                    ? NetworkStats.Bucket.DEFAULT_NETWORK_YES : NetworkStats.Bucket.DEFAULT_NETWORK_NO);
            return true;
        }

        @Implementation
        protected boolean hasNextBucket() {
            return next < buckets.size();
        }

        @Implementation
        protected void close() {}
    }

    private Context ctx;

    private void install(String pkg, int uid, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }

    private static void bucket(int type, int uid, long start, long rx, boolean defaultNetwork) {
        BUCKETS.add(new Object[] {type, uid, start, rx, defaultNetwork});
    }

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
        BUCKETS.clear();
        // Robolectric publishes no netstats service: the shadowed manager above stands in for it.
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService(Context.NETWORK_STATS_SERVICE,
                Shadow.newInstanceOf(NetworkStatsManager.class));
        install("com.example.video", 10101, false);
        install("com.example.chat", 10102, false);
        install("com.example.system", 10103, true);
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
        List<FlowAppInfo> list = scan(ctx, 0, false, total);
        assertEquals(2, list.size());
        FlowAppInfo video = list.get(0).getPackageName().equals("com.example.video") ? list.get(0) : list.get(1);
        FlowAppInfo chat = video == list.get(0) ? list.get(1) : list.get(0);
        assertEquals(5000L, video.getFlow());
        assertEquals(300L, chat.getFlow());
        assertEquals(5300L, total[0]);
    }

    @Test
    public void wifiAndMonthSwitchChangeTheFigures() {
        long[] total = new long[1];
        List<FlowAppInfo> wifi = scan(ctx, 1, false, total);
        assertEquals(1, wifi.size());
        assertEquals("com.example.chat", wifi.get(0).getPackageName());
        assertEquals(2000L, total[0]);

        scan(ctx, 0, true, total);
        assertEquals(15_301L, total[0]);
    }

    @Test
    public void noTrafficGivesAnEmptyList() {
        BUCKETS.clear();
        long[] total = {-1};
        assertEquals(0, scan(ctx, 1, false, total).size());
        assertEquals(0L, total[0]);
    }
}
