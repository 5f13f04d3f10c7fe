/*
 * Enforces impression caps at five scopes: all shows, per ad type, per instance, per platform, and
 * per platform and ad type. Show times, in seconds, are kept in in-memory lists that recordShow
 * appends to for each scope that has a configured interval. Block-until times are stored in
 * FrequencyCapStore. shouldBlockShow walks the scopes in a fixed order, checking first for an
 * active block and then whether the pruned list exceeds its limit, in which case it sets a new
 * block. Both entry points first refresh the shared config fields from the ad info and
 * RemoteConfigManager, and changes of the blocked state are reported once through a persisted
 * per-instance flag.
 */
package ad.frequency;

import android.content.Context;

import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.data.ShowFrequencyInterval;
import com.jalvator.ads.admanager.wf.RequestLimitType;
import com.jalvator.ads.optBean.net.AdPlacementData;

import app.config.AppContext;
import adsdk.mediation.core.base.event.EventReporter;
import adsdk.mediation.core.base.storage.FrequencyCapStore;
import adsdk.mediation.core.base.storage.Prefs;
import app.ads.config.RemoteConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShowFrequencyLimiter {

    /**
     * Shared instance created lazily by getInstance; the record and check methods rely on its
     * fields persisting between calls.
     */
    public static ShowFrequencyLimiter instance;
    /**
     * Keyed by "global" for the scope-wide cap or by the ad type as a decimal string, such as "3".
     */
    public Map<String, ShowFrequencyInterval> globalIntervals;
    public Map<String, ShowFrequencyInterval> adnIntervals;
    /**
     * Instance cap taken from the ad info on the latest recordShow or shouldBlockShow call.
     */
    public ShowFrequencyInterval instanceInterval;
    /**
     * Times are appended in call order, so each list runs oldest first, which pruneExpired needs
     * in order to stop early.
     */
    public final List<Long> globalShowTimes = new ArrayList<>();
    public final Map<Integer, List<Long>> adTypeShowTimes = new HashMap<>();
    public final Map<Long, List<Long>> instanceShowTimes = new HashMap<>();
    /**
     * Keyed by platform id, which the record and check methods receive in a parameter named
     * placementId.
     */
    public final Map<Integer, List<Long>> platformShowTimes = new HashMap<>();
    /**
     * The outer key is the platform id and the inner key is the ad type.
     */
    public final Map<Integer, Map<Integer, List<Long>>> platformAdTypeShowTimes = new HashMap<>();

    public static ShowFrequencyLimiter getInstance() {
        if (instance == null) {
            synchronized (ShowFrequencyLimiter.class) {
                if (instance == null) {
                    instance = new ShowFrequencyLimiter();
                }
            }
        }
        return instance;
    }

    public void recordShow(OptAdInfoInner info) {
        if (null == info) return;

        int platformId = info.getPlatformId();
        int adType = info.getAdType();
        long instanceId = info.getInstanceId();
        // These fields are shared state refreshed on every call. When the global config lookup
        // returns null, the map from the previous call stays in use.
        instanceInterval = info.getShowFrequencyInterval();
        AdnData adnData = RemoteConfigManager.getInstance().getAdnData(platformId);
        GlobalConfig globalConfig = RemoteConfigManager.getInstance().getGlobalConfig();
        adnIntervals = adnData != null ? adnData.getShowFrequencyIntervalMap() : null;
        if (globalConfig != null) globalIntervals = globalConfig.getShowFrequencyIntervalMap();

        // Despite its name this value is in seconds, matching the intervals and block durations it
        // is compared against.
        long curTimeMs = System.currentTimeMillis() / 1000;

        // Each record method returns early when its scope has no configured interval, so only
        // capped scopes gather times.
        recordGlobalShow(curTimeMs, platformId, adType, instanceId);

        recordAdTypeShow(curTimeMs, platformId, adType, instanceId);

        recordInstanceShow(curTimeMs, platformId, adType, instanceId);

        recordPlatformShow(curTimeMs, platformId, adType, instanceId);

        recordPlatformAdTypeShow(curTimeMs, platformId, adType, instanceId);
    }

    public final void recordInstanceShow(long curTimeMs, int placementId, int adType, long instanceId) {
        if (null == instanceInterval) {
            return;
        }
        List<Long> longs = instanceShowTimes.get(instanceId);
        if (null == longs) {
            longs = new ArrayList<>();
            longs.add(curTimeMs);
            instanceShowTimes.put(instanceId, longs);
        } else {
            // Pruning before the append keeps the list to times still inside the window, plus the
            // new one.
            pruneExpired(longs, curTimeMs, instanceInterval.getInterval());
            longs.add(curTimeMs);
        }
    }


    public final void recordPlatformShow(long curTimeMs, int placementId, int adType, long instanceId) {
        // The platform-wide cap is the "global" entry of that platform's own map.
        if (null == adnIntervals || !adnIntervals.containsKey("global")) {
            return;
        }
        ShowFrequencyInterval showFrequencyInterval = adnIntervals.get("global");
        if (null == showFrequencyInterval) {
            return;
        }


        List<Long> longs = platformShowTimes.get(placementId);
        if (null == longs) {
            longs = new ArrayList<>();
            longs.add(curTimeMs);
            platformShowTimes.put(placementId, longs);
        } else {
            pruneExpired(longs, curTimeMs, showFrequencyInterval.getInterval());
            longs.add(curTimeMs);
        }
    }

    public final void recordPlatformAdTypeShow(long curTimeMs, int placementId, int adType, long instanceId) {
        // The ad type is looked up by its string form, so adType 2 is found under key "2".
        if (null == adnIntervals || !adnIntervals.containsKey(adType + "")) {
            return;
        }
        ShowFrequencyInterval showFrequencyInterval = adnIntervals.get(adType + "");
        if (null == showFrequencyInterval) {
            return;
        }


        // Both map levels are created on first use, so a later check finds the list.
        Map<Integer, List<Long>> listMap = platformAdTypeShowTimes.get(placementId);
        if (null == listMap) {
            listMap = new HashMap<>();
            List<Long> longs = new ArrayList<>();
            longs.add(curTimeMs);
            listMap.put(adType, longs);
            platformAdTypeShowTimes.put(placementId, listMap);
        } else {
            List<Long> longs = listMap.get(adType);
            if (null == longs) {
                longs = new ArrayList<>();
                longs.add(curTimeMs);
                listMap.put(adType, longs);
            } else {
                pruneExpired(longs, curTimeMs, showFrequencyInterval.getInterval());
                longs.add(curTimeMs);
            }
        }
    }


    public boolean shouldBlockShow(OptAdInfoInner optAdInfoInner) {

        // A missing ad info is treated as blocked.
        if (optAdInfoInner == null) {
            return true;
        }

        Context appContext = AppContext.getInstance().getContext();

        int placementId = optAdInfoInner.getPlatformId();
        int adType = optAdInfoInner.getAdType();
        long instanceId = optAdInfoInner.getInstanceId();
        // Refreshes the same shared config fields as recordShow before any check reads them.
        instanceInterval = optAdInfoInner.getShowFrequencyInterval();
        AdnData adnData = RemoteConfigManager.getInstance().getAdnData(placementId);
        GlobalConfig globalConfig = RemoteConfigManager.getInstance().getGlobalConfig();
        adnIntervals = adnData != null ? adnData.getShowFrequencyIntervalMap() : null;
        if (globalConfig != null) globalIntervals = globalConfig.getShowFrequencyIntervalMap();


        long curTimeMs = System.currentTimeMillis() / 1000;

        // 首先判断当前时间 是否 封禁中
        if (curTimeMs < FrequencyCapStore.getGlobalBlockUntil(appContext)) {
            updateShowLimitState(optAdInfoInner, true);
            return true;
        }

        // 然后判断全局展示是否超限
        if (globalIntervals != null && globalIntervals.containsKey("global")) {
            ShowFrequencyInterval showFrequencyInterval = globalIntervals.get("global");
            if (null != showFrequencyInterval) {
                pruneExpired(globalShowTimes, curTimeMs, showFrequencyInterval.getInterval());
                // Blocks only when more than the limit remain after pruning. Example: with a limit
                // of 5, an interval of 60 s and a block of 300 s, five shows in the last 60 s
                // still allow a sixth. Once six are recorded, the next check sets a block that
                // lasts until now plus 300 s.
                if (globalShowTimes.size() > showFrequencyInterval.getLimit()) {
                    FrequencyCapStore.setGlobalBlockUntil(appContext, curTimeMs + showFrequencyInterval.getBlockDuration());
                    updateShowLimitState(optAdInfoInner, true);
                    return true;
                }
            }
        }


        // 判断当前时间 是否 封禁中,广告类型所得
        if (curTimeMs < FrequencyCapStore.getAdTypeBlockUntil(appContext, adType)) {
            updateShowLimitState(optAdInfoInner, true);
            return true;
        }

        // 然后判断 globalIntervals 中对应广告类型 是否超限
        if (globalIntervals != null && globalIntervals.containsKey(adType + "")) {
            ShowFrequencyInterval showFrequencyInterval = globalIntervals.get(adType + "");
            if (null != showFrequencyInterval) {
                List<Long> longs = adTypeShowTimes.get(adType);
                // A null list means no show was recorded for this ad type, so there is nothing to
                // count.
                if (null != longs) {
                    pruneExpired(longs, curTimeMs, showFrequencyInterval.getInterval());
                    if (longs.size() > showFrequencyInterval.getLimit()) {
                        FrequencyCapStore.setAdTypeBlockUntil(appContext, adType, curTimeMs + showFrequencyInterval.getBlockDuration());
                        updateShowLimitState(optAdInfoInner, true);
                        return true;
                    }
                }
            }
        }


        // 判断当前时间 是否 封禁中,广告单元所得
        if (curTimeMs < FrequencyCapStore.getInstanceBlockUntil(appContext, instanceId)) {
            updateShowLimitState(optAdInfoInner, true);
            return true;
        }

        // 然后判断 instance 是否超限
        if (instanceInterval != null) {
            // As with the ad type list, no recorded show for this instance means no count check.
            List<Long> longs = instanceShowTimes.get(instanceId);
            if (null != longs) {
                pruneExpired(longs, curTimeMs, instanceInterval.getInterval());
                if (longs.size() > instanceInterval.getLimit()) {
                    FrequencyCapStore.setInstanceBlockUntil(appContext, instanceId, curTimeMs + instanceInterval.getBlockDuration());
                    updateShowLimitState(optAdInfoInner, true);
                    return true;
                }
            }
        }

        // 判断当前时间 是否 封禁中,ADN 所得
        if (curTimeMs < FrequencyCapStore.getPlatformBlockUntil(appContext, placementId)) {
            updateShowLimitState(optAdInfoInner, true);
            return true;
        }

        // 然后判断 adnIntervals 中 global 是否超限
        if (adnIntervals != null && adnIntervals.containsKey("global")) {
            ShowFrequencyInterval showFrequencyInterval = adnIntervals.get("global");
            if (null != showFrequencyInterval) {
                List<Long> longs = platformShowTimes.get(placementId);
                if (null != longs) {
                    pruneExpired(longs, curTimeMs, showFrequencyInterval.getInterval());
                    if (longs.size() > showFrequencyInterval.getLimit()) {
                        FrequencyCapStore.setPlatformBlockUntil(appContext, placementId, curTimeMs + showFrequencyInterval.getBlockDuration());
                        updateShowLimitState(optAdInfoInner, true);
                        return true;
                    }
                }
            }
        }

        // 判断当前时间 是否 封禁中,ADN类型 所得
        if (curTimeMs < FrequencyCapStore.getPlatformAdTypeBlockUntil(appContext, placementId, adType)) {
            updateShowLimitState(optAdInfoInner, true);
            return true;
        }

        // 然后判断 adnIntervals 中对应广告类型 是否超限
        if (adnIntervals != null && adnIntervals.containsKey(adType + "")) {
            ShowFrequencyInterval showFrequencyInterval = adnIntervals.get(adType + "");
            if (null != showFrequencyInterval) {
                Map<Integer, List<Long>> listMap = platformAdTypeShowTimes.get(placementId);
                if (null != listMap) {
                    List<Long> longs = listMap.get(adType);
                    if (null != longs) {
                        pruneExpired(longs, curTimeMs, showFrequencyInterval.getInterval());
                        if (longs.size() > showFrequencyInterval.getLimit()) {
                            FrequencyCapStore.setPlatformAdTypeBlockUntil(appContext, placementId, adType, curTimeMs + showFrequencyInterval.getBlockDuration());
                            updateShowLimitState(optAdInfoInner, true);
                            return true;
                        }
                    }
                }
            }
        }

        // No scope blocked, so a previously set limited flag is cleared and the release is
        // reported.
        updateShowLimitState(optAdInfoInner, false);
        return false;
    }

    public final void recordAdTypeShow(long curTimeMs, int placementId, int adType, long instanceId) {
        if (null == globalIntervals || !globalIntervals.containsKey(adType + "")) {
            return;
        }
        ShowFrequencyInterval showFrequencyInterval = globalIntervals.get(adType + "");
        if (null == showFrequencyInterval) {
            return;
        }


        List<Long> longs = adTypeShowTimes.get(adType);
        if (null == longs) {
            longs = new ArrayList<>();
            longs.add(curTimeMs);
            adTypeShowTimes.put(adType, longs);
        } else {
            pruneExpired(longs, curTimeMs, showFrequencyInterval.getInterval());
            longs.add(curTimeMs);
        }
    }

    public final void recordGlobalShow(long curTimeMs, int placementId, int adType, long instanceId) {
        if (null == globalIntervals || !globalIntervals.containsKey("global")) {
            return;
        }

        ShowFrequencyInterval showFrequencyInterval = globalIntervals.get("global");
        if (null == showFrequencyInterval) {
            return;
        }

        // 先修剪
        if (!globalShowTimes.isEmpty())
            pruneExpired(globalShowTimes, curTimeMs, showFrequencyInterval.getInterval());
        // The new time is appended even when pruning was skipped because the list was empty.
        globalShowTimes.add(curTimeMs);
    }

    /**
     * Removes entries from the front until the first one within intervalSec of curTimeMs; an entry
     * exactly intervalSec old is kept. Example: with an interval of 60 and now at 1000, the list
     * [930, 940, 945] becomes [940, 945].
     */
    public final void pruneExpired(List<Long> list, long curTimeMs, int intervalSec) {
        for (Iterator<Long> iterator = list.iterator(); iterator.hasNext(); ) {
            long imp = iterator.next();
            if (curTimeMs - imp > intervalSec) {
                iterator.remove();
            } else {
                break;
            }
        }
    }

    /**
     * Acts only on a change of the stored flag: it reports impression-frequency limiting with 1
     * for blocked and 2 for released. With no placement rule the flag is left unchanged, so the
     * change is retried on the next call. The placement id it sends comes from the rule's extra
     * info rather than from the ad info.
     */
    public static void updateShowLimitState(OptAdInfoInner optAdInfoInner, boolean newState) {
        if (optAdInfoInner == null) {
            return;
        }

        Context context = AppContext.getInstance().getContext();
        if (isShowLimitFlagSet(context, optAdInfoInner.getInstanceId()) == newState) {
            return;
        }

        AdPlacementData.AdPlacementRule adPlacementRule = RemoteConfigManager.getInstance().getPlacementRule(context, optAdInfoInner.getPlacementId());
        if (adPlacementRule == null) {
            return;
        }

        EventReporter.reportRequestLimit(adPlacementRule.getRuleId(), adPlacementRule.getAdExtraInfo().getGroupId(), adPlacementRule.getAdExtraInfo().getPlacementId(), optAdInfoInner, RequestLimitType.IMPRESSION_FREQUENCY_LIMITED, newState ? 1 : 2);

        setShowLimitFlag(context, optAdInfoInner.getInstanceId(), newState);
    }

    public static void setShowLimitFlag(Context context, long instanceId, boolean limited) {
        Prefs.putBoolean(context, showLimitKey(instanceId), limited);
    }

    public static boolean isShowLimitFlagSet(Context context, long instanceId) {
        return Prefs.getBoolean(context, showLimitKey(instanceId));
    }

    public static String showLimitKey(long instanceId) {
        return "key_ad_show_frequency_last_limit" + "," + instanceId;
    }

    /**
     * Checks two independent prefixes. A key is queued only when it splits into exactly two parts
     * and its id is not in reservedInstanceIds; keys with other layouts are left in place.
     */
    public static void collectShowKeys(List<Long> reservedInstanceIds, String key, List<String> keysToRemove) {
        if (key.startsWith("show_frequency_instance")) {
            String[] items = key.split(",");
            if (items.length == 2) {
                String marker = items[1];
                long instanceId = Long.parseLong(marker);
                if (!reservedInstanceIds.contains(instanceId)) {
                    keysToRemove.add("show_frequency_instance" + "," + marker);
                }
            }
        }
        String prefix = "key_ad_show_frequency_last_limit";
        if (key.startsWith(prefix)) {
            String[] items = key.split(",");
            if (items.length == 2) {
                String marker = items[1];
                long instanceId = Long.parseLong(marker);
                if (!reservedInstanceIds.contains(instanceId)) {
                    keysToRemove.add(prefix + "," + marker);
                }
            }
        }
    }
}
