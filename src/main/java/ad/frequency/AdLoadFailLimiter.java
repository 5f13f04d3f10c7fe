/*
 * Tracks load failures per ad instance in Prefs and decides whether an instance is still inside a
 * retry back-off window. recordLoadFailure adds to a stored failure count and stamps the failure
 * time. isInRetryWindow reads both back and takes an interval in seconds from a threshold map that
 * resolveRetryIntervals picks: the ad's own, then the platform's, then the global one, then a
 * built-in default. It compares the elapsed time with that interval. Each outcome goes through
 * reportRetryState, which emits an event only when the state differs from the last stored one.
 */
package ad.frequency;

import android.content.Context;

import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.wf.RequestLimitType;
import com.jalvator.ads.optBean.net.AdPlacementData;

import app.ads.config.RemoteConfigManager;
import adsdk.mediation.core.base.storage.Prefs;
import adsdk.mediation.core.base.storage.Prefs;
import adsdk.mediation.core.base.event.EventReporter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class AdLoadFailLimiter {
    /**
     * 判断是否处于重试间隔期
     *
     * @return 返回true表示处于间隔期当中，无法请求
     */
    public static boolean isInRetryWindow(Context context, OptAdInfoInner ad) {
        // 重试次数
        long instanceId = ad.getInstanceId();
        // A count of 0 means no failures are recorded, or they were reset by recordLoadFailure
        // with 0, so the instance is not limited.
        int failCount = loadFailCount(context, instanceId);
        AdLog.isShowDLog();
        if (failCount == 0) {
            reportRetryState(context, ad, false);
            return false;
        }

        // 获取用户设置和设产默认的间隔时间
        // 获取该实例的失败间隔
        int timer = findRetryInterval(failCount, ad);
        AdLog.isShowDLog();
        if (timer <= 0) {
            reportRetryState(context, ad, false);
            return false;
        }
        // The interval is in seconds. Widening it to long milliseconds matches the stored
        // timestamps.
        long time = timer * 1000L;

        // 上一次失败时间
        long failTime = loadFailTime(context, instanceId);
        if (AdLog.isShowDLog()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
            sdf.format(failTime);
            sdf.format(failTime + time);
        }

        // 判断处于时间的时间区间内，表示处于时效性中，返回true
        long currentTimeMillis = System.currentTimeMillis() - failTime;
        AdLog.isShowDLog();
        if (currentTimeMillis <= time) {
            AdLog.isShowDLog();
            reportRetryState(context, ad, true);
            return true;
        }
        AdLog.isShowDLog();
        reportRetryState(context, ad, false);
        return false;
    }

    /**
     * 广告加载失败
     */
    public static void recordLoadFailure(Context context, long instanceId, int failCount) {
        // A failCount of 0 resets both time and count to 0. Any other value stamps the current
        // time and adds to the stored count: stored 3 plus failCount 1 gives 4, which may select a
        // larger threshold in findRetryInterval.
        long currentTimeMillis = System.currentTimeMillis();
        saveFailTime(context, instanceId, failCount == 0 ? 0 : currentTimeMillis);
        int count = loadFailCount(context, instanceId);
        int newValue = failCount == 0 ? 0 : failCount + count;
        AdLog.isShowDLog();
        saveFailCount(context, instanceId, newValue);
    }

    /**
     * 上一次请求失败时间 key 前缀
     */
    private static final String SAVE_KEY_FAIL_TIME = "key_ad_load_fail_time";
    /**
     * Each per-instance key is the prefix, a comma and the instance id; collectFailKeys splits on
     * that comma.
     */
    public static String loadFailTimeKey(long instanceId) {
        return SAVE_KEY_FAIL_TIME + "," + instanceId;
    }
    public static long loadFailTime(Context context, long instanceId) {
        return Prefs.getLong(context, loadFailTimeKey(instanceId), 0L);
    }
    public static void saveFailTime(Context context, long instanceId, long time) {
        Prefs.putLong(context, loadFailTimeKey(instanceId), time);
    }

    private static final String SAVE_KEY_LAST_LIMIT = "key_ad_load_fail_last_limit";
    public static String lastLimitKey(long instanceId) {
        return SAVE_KEY_LAST_LIMIT + "," + instanceId;
    }
    public static boolean isLastLimitSet(Context context, long instanceId) {
        return Prefs.getBoolean(context, lastLimitKey(instanceId), false);
    }
    public static void saveLastLimit(Context context, long instanceId, boolean limit) {
        Prefs.putBoolean(context, lastLimitKey(instanceId), limit);
    }

    /**
     * 广播请求限制
     */
    public static void reportRetryState(Context context, OptAdInfoInner ad, boolean limit) {
        if (ad == null) {
            return;
        }
        // An event fires only on a change from the stored state, which is false if never stored.
        // Code 1 means now limited and 2 means lifted.
        if (isLastLimitSet(context, ad.getInstanceId()) != limit) {
            AdPlacementData.AdPlacementRule rule = RemoteConfigManager.getInstance().getPlacementRule(context, ad.getPlacementId());
            // Without a rule the new state is not saved, so the next call tries the report again.
            if (rule == null) {
                return;
            }
            EventReporter.reportRequestLimit(rule.getRuleId(), rule.getAdExtraInfo().getGroupId(), ad.getPlacementId(), ad, RequestLimitType.REQUEST_RETRY_LIMITED, limit ? 1 : 2);
            saveLastLimit(context, ad.getInstanceId(), limit);
        }
    }

    private static final String SAVE_KEY_FAIL_COUNT = "key_ad_load_fail_count";
    public static String failCountKey(long instanceId) {
        return SAVE_KEY_FAIL_COUNT + "," + instanceId;
    }
    public static void saveFailCount(Context context, long instanceId, int failCount) {
        Prefs.putInt(context, failCountKey(instanceId), failCount);
    }
    public static int loadFailCount(Context context, long instanceId) {
        return Prefs.getInt(context, failCountKey(instanceId), 0);
    }

    public static int findRetryInterval(int failCount, OptAdInfoInner ad) {
        // -1 is returned when no threshold matches or any exception occurs. Examples are a
        // non-numeric key, a null interval value, or an empty map where times[times.length - 1]
        // fails.
        int timer = -1;
        try {
            // 根据重次计算获取重试间隔
            TreeMap<String, Integer> intervals = resolveRetryIntervals(ad);
            // 排序
            Set<Integer> sortedRanger = new TreeSet<>();
            for (Map.Entry<String, Integer> entry : intervals.entrySet()) {
                sortedRanger.add(Integer.parseInt(entry.getKey()));
            }
            Integer[] times = sortedRanger.toArray(new Integer[0]);
            // This picks the interval of the largest threshold not above failCount. With {2:30,
            // 5:60}, failCount 1 gives -1, 3 gives 30 and 7 gives 60.
            if (failCount >= times[times.length - 1]) {
                timer = intervals.get(String.valueOf(times[times.length - 1]));
            } else {
                // 循环遍历
                for (Integer count : sortedRanger) {
                    // Ascending iteration keeps overwriting timer, so the last threshold still <=
                    // failCount wins.
                    if (failCount >= count) {
                        timer = intervals.get(String.valueOf(count));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return timer;
    }

    /**
     * A null map yields an empty map. A non-numeric key throws NumberFormatException and a null
     * value throws NullPointerException. The returned TreeMap orders its String keys by its own
     * comparison, not by the numeric sort above.
     */
    public static TreeMap<String, Integer> sortedIntervals(Map<String, Integer> intervals) {
        TreeMap<String, Integer> treeMap = new TreeMap<>();
        if (intervals != null) {
            List<String> sortedRanger = new ArrayList<>(intervals.keySet());
            Collections.sort(sortedRanger, (o1, o2) -> Integer.parseInt(o1) - Integer.parseInt(o2));
            for (String key : sortedRanger) {
                treeMap.put(key, Objects.requireNonNull(intervals.get(key)));
            }
        }
        return treeMap;
    }

    /**
     * This built-in map is filled lazily and shared by every caller. All its intervals are 0, so
     * instances using it are never held back.
     */
    public static TreeMap<String, Integer> defaultRetryIntervals;
    public static TreeMap<String, Integer> resolveRetryIntervals(OptAdInfoInner ad) {
        // The first non-empty map wins: the ad's own, then the platform's from remote config, then
        // the global config.
        if (ad.getRequestRetryInterval() != null && !ad.getRequestRetryInterval().isEmpty()) {
            return sortedIntervals(ad.getRequestRetryInterval());
        }
        AdnData adnData = RemoteConfigManager.getInstance().getAdnData(ad.getPlatformId());
        if (adnData != null && adnData.getRequestRetryInterval() != null && !adnData.getRequestRetryInterval().isEmpty()) {
            return sortedIntervals(adnData.getRequestRetryInterval());
        }

        GlobalConfig globalData = RemoteConfigManager.getInstance().getGlobalConfig();
        if (globalData != null && globalData.getRequestRetryInterval() != null && !globalData.getRequestRetryInterval().isEmpty()) {
            return sortedIntervals(globalData.getRequestRetryInterval());
        }
        if (defaultRetryIntervals == null || defaultRetryIntervals.isEmpty()) {
            if (defaultRetryIntervals == null) {
                defaultRetryIntervals = new TreeMap<>();
            }
            defaultRetryIntervals.put("2", 0);
            defaultRetryIntervals.put("5", 0);
            defaultRetryIntervals.put("8", 0);
            defaultRetryIntervals.put("10", 0);
        }
        return defaultRetryIntervals;
    }

    public static void collectFailKeys(List<Long> instanceIds, String key, List<String> failKey) {
        // Only fail-count keys are inspected. For a well-formed key whose instance is not in
        // instanceIds, all three keys of that instance are queued. Keys that do not split into
        // exactly two parts are queued as they are. A non-numeric id throws NumberFormatException
        // to the caller.
        if (key.startsWith(SAVE_KEY_FAIL_COUNT)) {
            String[] ids = key.split(",");
            if (ids.length == 2) {
                long instanceId = Long.parseLong(ids[1]);
                if (!instanceIds.contains(instanceId)) {
                    failKey.add(failCountKey(instanceId));
                    failKey.add(loadFailTimeKey(instanceId));
                    failKey.add(lastLimitKey(instanceId));
                }
            } else {
                failKey.add(key);
            }
        }
    }
}
