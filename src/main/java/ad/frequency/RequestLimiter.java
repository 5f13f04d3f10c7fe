/*
 * Caps how many loads each ad instance may start within a configured window. The state is kept in
 * Prefs as a "windowStart,count" string under a per-instance key. canLoad reads that record and
 * resolves the interval and limit from the instance, then its platform, then the global config. It
 * refuses a load once the count in the open window has reached the limit. recordLoad advances the
 * same record, and canLoad's outcome goes through updateLoadLimitState, which reports only changes
 * of a persisted limited flag.
 */
package ad.frequency;

import android.content.Context;
import android.text.TextUtils;

import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.data.RequestFrequencyInterval;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.wf.RequestLimitType;
import com.jalvator.ads.optBean.net.AdPlacementData;

import adsdk.mediation.core.base.event.EventReporter;
import adsdk.mediation.core.base.storage.Prefs;
import app.ads.config.RemoteConfigManager;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RequestLimiter {

    /**
     * 是否允许加载
     */
    public static boolean canLoad(Context context, String source, OptAdInfoInner optAdInfoInner) {
        // The record holds the window start in milliseconds and the load count within that window,
        // as written by saveLoadCountTime.
        String loadCountTimeInfo = getLoadCountTimeInfo(context, optAdInfoInner.getInstanceId());

        boolean canLoad = true;

        // 没有 此 instance 的 load 记录
        if (TextUtils.isEmpty(loadCountTimeInfo)) {
            // No record means no window is open, so the instance is unlimited; the flag update
            // reports only if it was limited before.
            updateLoadLimitState(context, optAdInfoInner, false);

            return true;
        }

        String[] time_count = loadCountTimeInfo.split(",");
        if (time_count.length != 2) {
            updateLoadLimitState(context, optAdInfoInner, false);

            return true;
        }

        // 记录的最后一次 Load 时刻
        final long lastLoadTime = Long.parseLong(time_count[0]);
        // 最后一次 Load 时段内的 Load 次数
        final int lastLoadCount = Integer.parseInt(time_count[1]);
        if (AdLog.isShowDLog()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
            simpleDateFormat.format(lastLoadTime);
        }

        long requestInterval = 0;
        int requestLimit = 0;
        // request_interval > adn.request_interval
        // 对应 instance 单独配置，优先级高
        RequestFrequencyInterval requestFrequencyInterval = resolveRequestInterval(optAdInfoInner);
        if (requestFrequencyInterval != null) {
            // The configured interval is in seconds, so 60 becomes 60000 ms to match
            // currentTimeMillis.
            requestInterval = requestFrequencyInterval.getInterval() * 1000L;
            requestLimit = requestFrequencyInterval.getLimit();
            if (AdLog.isShowDLog()) {
            }
        }

        // 当前时间
        long curTimeMs = System.currentTimeMillis();
        if (AdLog.isShowDLog()) {
        }

        // Blocks only when a positive limit is set, the window is still open and the count has
        // reached the limit. Example: with an interval of 60 s and a limit of 3, a window that
        // started 20 s ago with count 3 gives false; one that started 70 s ago gives true. Without
        // config, requestLimit stays 0 and never blocks.
        if (requestLimit > 0 && (curTimeMs - lastLoadTime < requestInterval) && lastLoadCount >= requestLimit) {
            canLoad = false;
        }

        // The stored flag means limited, the inverse of canLoad.
        updateLoadLimitState(context, optAdInfoInner, !canLoad);

        return canLoad;
    }

    public static void recordLoad(Context context, String source, OptAdInfoInner optAdInfoInner) {
        final long instanceId = optAdInfoInner.getInstanceId();
        String loadCountTimeInfo = getLoadCountTimeInfo(context, instanceId);
        // 记录的最后一次 Load 时刻
        long lastLoadTime = 0L;
        // 最后一次 Load 时段内的 Load 次数
        int lastLoadCount = 0;
        // A missing or malformed record keeps time 0 and count 0, so the window test below opens a
        // fresh window with count 1.
        if (TextUtils.isEmpty(loadCountTimeInfo)) { // 没有 此 instance 的 load 记录

        } else {
            String[] timeCountInfo = loadCountTimeInfo.split(",");
            if (timeCountInfo.length == 2) { // 正常的记录
                lastLoadTime = Long.parseLong(timeCountInfo[0]);
                lastLoadCount = Integer.parseInt(timeCountInfo[1]);

                if (AdLog.isShowDLog()) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
                    simpleDateFormat.format(lastLoadTime);
                }
            } else { // 异常情况
                // 错了不记录了
            }
        }

        // 获取间隔
        long requestInterval = 0;
        // With no interval configured anywhere, nothing is saved and the stored record stays as it
        // was.
        RequestFrequencyInterval frequencyInterval = resolveRequestInterval(optAdInfoInner);
        if (frequencyInterval != null) {
            requestInterval = frequencyInterval.getInterval() * 1000L;
        } else {
            // 未配置 请求间隔
            return;
        }

        // 当前时间
        long curTimeMs = System.currentTimeMillis();
        int newCount;
        // The stored time is the window start, not the last load. Example with a 60 s interval:
        // from window start T with count 2, a load at T+30 s saves T,3, and a load at T+61 s saves
        // its own time with count 1.
        if (curTimeMs - lastLoadTime >= requestInterval) { // 当前时间和上次的时间已经超过 间隔了
            lastLoadTime = curTimeMs;
            newCount = 1;
        } else { // 间隔之内
            ++lastLoadCount;
            newCount = lastLoadCount;
        }
        if (AdLog.isShowDLog()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
            simpleDateFormat.format(lastLoadTime);
        }

        saveLoadCountTime(context, instanceId, lastLoadTime, newCount);
    }

    public static boolean isLoadLimited(Context context, long instanceId) {
        return Prefs.getBoolean(context, loadLimitKey(instanceId));
    }

    /**
     * Uses the same prefix-comma-id layout as loadCountKey, so collectLoadKeys can rebuild both
     * keys from a parsed id.
     */
    public static String loadLimitKey(long instanceId) {
        return "key_ad_load_last_limit" + "," + instanceId;
    }

    /**
     * Acts only when the state changes: it reports 1 on becoming limited and 2 on release, then
     * stores the flag. With no placement rule the flag is left unchanged, so the next call tries
     * to report again.
     */
    public static void updateLoadLimitState(Context context, OptAdInfoInner optAdInfoInner, boolean newState) {
        if (optAdInfoInner == null) {
            return;
        }

        if (isLoadLimited(context, optAdInfoInner.getInstanceId()) == newState) {
            return;
        }

        AdPlacementData.AdPlacementRule adPlacementRule = RemoteConfigManager.getInstance().getPlacementRule(context, optAdInfoInner.getPlacementId());
        if (adPlacementRule == null) {
            return;
        }

        EventReporter.reportRequestLimit(adPlacementRule.getRuleId(), adPlacementRule.getAdExtraInfo().getGroupId(), optAdInfoInner.getPlacementId(), optAdInfoInner, RequestLimitType.REQUEST_FREQUENCY_LIMITED, newState ? 1 : 2);

        setLoadLimitFlag(context, optAdInfoInner.getInstanceId(), newState);
    }

    public static void setLoadLimitFlag(Context context, long instanceId, boolean limited) {
        Prefs.putBoolean(context, loadLimitKey(instanceId), limited);
    }


    /**
     * Lookup order is the instance's own setting, then the platform entry from remote config, then
     * the global config; the result is null when none is set.
     */
    public static RequestFrequencyInterval resolveRequestInterval(OptAdInfoInner optAdInfoInner) {
        RequestFrequencyInterval frequencyInterval = optAdInfoInner.getRequestFrequencyInterval();
        if (frequencyInterval == null) {
            AdnData adnData = RemoteConfigManager.getInstance().getAdnData(optAdInfoInner.getPlatformId());
            if (adnData != null) {
                frequencyInterval = adnData.getRequestFrequencyInterval();
            }
        }
        if (frequencyInterval == null) {
            GlobalConfig globalConfig = RemoteConfigManager.getInstance().getGlobalConfig();
            if (globalConfig != null) {
                frequencyInterval = globalConfig.getRequestFrequencyInterval();
            }
        }
        return frequencyInterval;
    }

    /**
     * Looks only at count-time keys. An id not in reservedInstanceIds queues both its count key
     * and its limit key for removal, and a key that does not split into exactly two parts is
     * queued as it is.
     */
    public static void collectLoadKeys(List<Long> reservedInstanceIds, String key, List<String> keysToRemove) {
        final String prefix = "key_ad_load_count_time_info";
        if (key.startsWith(prefix)) {
            String[] items = key.split(",");
            if (items.length == 2) {
                long instanceId = Long.parseLong(items[1]);
                if (!reservedInstanceIds.contains(instanceId)) {
                    keysToRemove.add(loadCountKey(instanceId));
                    keysToRemove.add(loadLimitKey(instanceId));
                }
            } else {
                keysToRemove.add(key);
            }
        }
    }

    public static void saveLoadCountTime(Context context, long instanceId, long time, int count) {
        // Overwrites the whole record; the count belongs to the window that starts at time.
        Prefs.putString(context, loadCountKey(instanceId), time + "," + count);
    }

    public static String getLoadCountTimeInfo(Context context, long instanceId) {
        return Prefs.getString(context, loadCountKey(instanceId));
    }

    public static String loadCountKey(long instanceId) {
        return "key_ad_load_count_time_info" + "," + instanceId;
    }
}
