/*
 * Manages try layers inside an ad group. For each placement, platform and layer index, Prefs holds
 * which instance of the group's ordered ad list the layer points at, plus its success and failure
 * counts. selectTryLayerAds builds the request list from those stored positions, skips ads that
 * appendSkipReason blocks, and always appends the group's last ad. Load results reach
 * handleLayerEvent, directly or through rescanInstances; it updates the counters and, once enough
 * requests are counted, moves the layer one position up or down. Any move resets that layer's
 * counters and raises layerChanged, which consumeLayerChanged reads once.
 */
package ad.frequency;

import android.content.Context;

import com.jalvator.ads.ad.data.GroupData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optBean.net.AdPlacementData;

import ad.config.AdConfig;
import app.ads.config.RemoteConfigManager;
import adsdk.mediation.core.base.storage.Prefs;
import adsdk.mediation.core.base.event.EventReporter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TryLayerManager {

    /**
     * This static flag is set by any layer move and stays set until consumeLayerChanged is called.
     */
    public static boolean layerChanged = false;

    /**
     * 判断层级是否改变
     */
    public static boolean consumeLayerChanged() {
        // Read-and-clear: only the first call after a move returns true.
        if (layerChanged) {
            layerChanged = false;
            return true;
        }
        return false;
    }
    /**
     * 升级广告实例
     */
    public static int upgradeAdIndex(Context context, AdPlacementData.AdPlacementRule rule, List<OptAdInfoInner> list, int curInsId, int layerLength, String placementId, Integer adnId, Integer deep, long instanceId, UUID uuid) {
        // curInsId is the layer's position in list, and position 0 has nothing above it. The move
        // up happens only if the ad above is not the instance stored for layer deep - 1, so this
        // layer does not take over the previous layer's ad.
        if (curInsId == 0) {
            return curInsId;
        }

        long lastInsId = loadInstanceId(context, placementId, adnId, deep - 1);
        OptAdInfoInner lastAd = list.get(curInsId - 1);
        if (lastAd != null && lastAd.getInstanceId() != lastInsId) {
            OptAdInfoInner ad = list.get(curInsId);
            if (ad != null) {
                EventReporter.reportLayerChange(rule.getRuleId(), rule.getAdExtraInfo().getGroupId(), placementId, ad, uuid, lastAd, 1);
            }
            // The layer now points one position up with fresh counters, and the caller gets that
            // new position back.
            resetCounters(context, placementId, adnId, deep, lastAd.getInstanceId());
            layerChanged = true;
            return curInsId - 1;
        }
        return curInsId;
    }


    /**
     * 降级广告实例
     */
    public static void downgradeAdIndex(Context context, AdPlacementData.AdPlacementRule rule, List<OptAdInfoInner> list, int curInsId, int layerLength, String placementId, Integer adnId, Integer deep, long instanceId, UUID uuid) {
        // A move down is allowed only while curInsId + 1 stays below the last position. With 5
        // ads, curInsId may be at most 2, so a layer is not moved onto the last ad, which
        // selectTryLayerAds appends separately.
        if (curInsId < list.size() - 2) {
            long lastInsId = loadInstanceId(context, placementId, adnId, deep + 1);
            OptAdInfoInner lastAd = list.get(curInsId + 1);
            // The move is skipped when the next ad is already held by layer deep + 1. Unlike
            // upgradeAdIndex, the new position is not returned.
            if (lastAd != null && lastAd.getInstanceId() != lastInsId) {
                OptAdInfoInner ad = list.get(curInsId);
                if (ad != null) {
                    EventReporter.reportLayerChange(rule.getRuleId(), rule.getAdExtraInfo().getGroupId(), placementId, ad, uuid, lastAd, 2);
                }
                resetCounters(context, placementId, adnId, deep, lastAd.getInstanceId());
                layerChanged = true;
            }
        }
    }


    public static List<OptAdInfoInner> collectAdsFromGroups(Context context, AdPlacementData.AdPlacementRule adRule, StringBuilder sb) {
        List<OptAdInfoInner> ads = new ArrayList<>();
        if (adRule.getGroups() != null && !adRule.getGroups().isEmpty()) {
            List<GroupData> groups = adRule.getGroups();
            for (GroupData group : groups) {
                // 如果不需要进行试探层，直接加入组内的所有广告
                if (group.getAdList() == null || group.getAdList().isEmpty() || group.getAdGroupSetting() == null || group.getAdGroupSetting().getTryLayerEnable() != 1) {
                    if (group.getAdList() == null || group.getAdList().isEmpty()) {
                        continue;
                    }
                    ads.addAll(group.getAdList());
                } else {
                    List<OptAdInfoInner> optAdInfos = selectTryLayerAds(context, adRule, group.getAdGroupSetting(), group.getAdList(), sb);
                    ads.addAll(optAdInfos);
                }
            }
        }
        return ads;
    }

    public static List<OptAdInfoInner> filterAndSortAds(Context context, AdPlacementData.AdPlacementRule adRule, StringBuilder sb) {
        // Every candidate passes appendSkipReason, which appends a reason to sb for each dropped
        // ad. Try-layer ads were already checked in selectTryLayerAds, except the group's last ad,
        // which is first checked here. A null rule or empty group list gives an immutable empty
        // list.
        if (adRule != null && adRule.getGroups() != null && !adRule.getGroups().isEmpty()) {
            List<OptAdInfoInner> ads = new ArrayList<>();
            List<OptAdInfoInner> adsFromGroups = collectAdsFromGroups(context, adRule, sb);
            for (OptAdInfoInner ad : adsFromGroups) {
                if (!appendSkipReason(context, adRule.getAdExtraInfo().getPlacementId(), ad, sb)) {
                    ads.add(ad);
                }
            }
            ads = sortByWeightEcpm(ads);
            return ads;
        } else {
            // 无广告
            List<GroupData> groups = adRule != null ? adRule.getGroups() : null;
        }
        return Collections.emptyList();
    }

    public static List<OptAdInfoInner> sortByWeightEcpm(List<OptAdInfoInner> ads) {
        if (ads == null) {
            return null;
        }
        // This sorts the given list in place, highest weighted eCPM first, and returns the same
        // list; null entries count as 0. Returning the sign of the difference keeps small
        // fractional gaps from becoming 0 through an int cast.
        Collections.sort(ads, new Comparator<OptAdInfoInner>() {
            @Override
            public int compare(OptAdInfoInner o1, OptAdInfoInner o2) {
                double price1 = o1 != null ? o1.getWeightEcpm() : 0;
                double price2 = o2 != null ? o2.getWeightEcpm() : 0;
                double result = price2 - price1;
                return result > 0 ? 1 : result < 0 ? -1 : 0;
            }
        });
        return ads;
    }

    public static boolean appendSkipReason(Context context, String placementId, OptAdInfoInner ad, StringBuilder sb) {
        // Checks run in a fixed order and stop at the first hit, so sb gets one
        // "instanceId:reason," entry per skipped ad. Later checks are not reached, including the
        // state report inside isInRetryWindow.
        if (ConsumptionHelper.checkConsumption(context, ad)) {
            sb.append(ad.getInstanceId()).append(":").append("platform_req").append(",");
            return true;
        }
        if (AdLoadFailLimiter.isInRetryWindow(context, ad)) {
            sb.append(ad.getInstanceId()).append(":").append("ins_fail").append(",");
            return true;
        }
        if (!RequestLimiter.canLoad(context, placementId, ad)) {
            sb.append(ad.getInstanceId()).append(":").append("ins_req").append(",");
            return true;
        }
        if (ShowFrequencyLimiter.getInstance().shouldBlockShow(ad)) {
            sb.append(ad.getInstanceId()).append(":").append("ins_show_frequency").append(",");
            return true;
        }
        return false;
    }

    public static List<OptAdInfoInner> selectTryLayerAds(Context context, AdPlacementData.AdPlacementRule rule, GroupData.AdGroupSetting setting, List<OptAdInfoInner> inventory, StringBuilder sb) {
        List<OptAdInfoInner> usableAds = new ArrayList<>();
        if (context == null || setting == null) {
            return usableAds;
        }
        if (setting.getTryLayerEnable() == 0) {
            return usableAds;
        }
        if (inventory == null || inventory.isEmpty() || inventory.get(0) == null) {
            return usableAds;
        }
        String placementId = rule.getAdExtraInfo().getPlacementId();
        // Every ad in the group is taken to share the first ad's platform, and that id is part of
        // each layer's storage key.
        int adnId = inventory.get(0).getPlatformId();
        // Each entry is the default starting position in inventory for that layer and must be a
        // valid index.
        List<Integer> deepestList = setting.getTryLayerIndices();
        int layerLength = deepestList.size();
        // 为广告[责任链]顺位排号
        for (int ix = 0; ix < inventory.size(); ix++) {
            // Positions are stored on the ads so the walk below can step from an ad to the one
            // after it.
            inventory.get(ix).setCsListIndex(ix);
        }
        // 构造试探层
        for (int deep = 0; deep < layerLength; deep++) {
            long lastInsId = loadInstanceId(context, placementId, adnId, deep);
            OptAdInfoInner breakAd = null;
            OptAdInfoInner ad = null;
            // -1 means no position is stored. A stored id no longer in inventory is handled the
            // same way.
            if (lastInsId >= 0) {
                for (OptAdInfoInner csAd : inventory) {
                    if (csAd.getInstanceId() == lastInsId) {
                        ad = csAd;
                        break;
                    }
                }
            }
            // 获取广告源的试探层广告
            if (ad == null) {
                // This falls back to the configured default position and records it, so later
                // events count against this ad.
                ad = inventory.get(deepestList.get(deep));
                resetCounters(context, placementId, adnId, deep, ad.getInstanceId());
            }
            // 逻辑限制越过[责任链]当前位置到更深的层级
            if (ad != null) {
                while (true) {
                    // 进入和退出循环条件
                    if (appendSkipReason(context, placementId, ad, sb)) {
                        // 增加深度，如果超过了最大深度，退出循环
                        if (ad.getCsListIndex() + 1 < inventory.size() - 1) {
                            ad = inventory.get(ad.getCsListIndex() + 1);
                            continue;
                        }
                        // 超过最大深度时 breakAd 仍为空
                    } else {
                        breakAd = ad;
                    }
                    break;
                }
                // 存储最终试探的广告
                if (breakAd != null && !usableAds.contains(breakAd)) {
                    usableAds.add(breakAd);
                }
            }
        }
        // 最后一条广告
        usableAds.add(inventory.get(inventory.size() - 1));
        return usableAds;
    }

    public static void promoteRemaining(Context context, AdPlacementData.AdPlacementRule rule, List<OptAdInfoInner> inventory, int srcIndex, int totalLayers, String placementId, Integer adnId, Integer layerIndex, long instanceId, UUID uuid) {
        // After a success, each deeper layer's stored instance is searched for after the previous
        // match, excluding the last ad, and upgradeAdIndex may move it one up. Its returned
        // position is not used. When a layer is not found, the next layer is searched from the
        // same position.
        int nextLayer = layerIndex + 1;
        int nextIndex = srcIndex + 1;
        while (nextLayer < totalLayers) {
            long lastInsId = loadInstanceId(context, placementId, adnId, nextLayer);
            for (int ix = nextIndex; ix < inventory.size() - 1; ix++) {
                if (lastInsId == inventory.get(ix).getInstanceId()) {
                    upgradeAdIndex(context, rule, inventory, ix, totalLayers, placementId, adnId, nextLayer, lastInsId, uuid);
                    nextIndex = ix + 1;
                    break;
                }
            }
            nextLayer++;
        }
    }

    public static void handleLayerEvent(Context context, boolean isSuccess, String placementId, Integer adnId, Integer layerIndex, long instanceId, UUID uuid) {
        // Only the first group whose first ad has platform adnId is handled. If try layers are
        // disabled there, the event is dropped without counting.
        AdPlacementData.AdPlacementRule rule = RemoteConfigManager.getInstance().getPlacementRule(context, placementId);
        if (rule == null) {
            return;
        }
        List<GroupData> groups = rule.getGroups();
        if (groups == null || groups.isEmpty()) {
            return;
        }
        int layerLength = groups.size();
        for (int groupIndex = 0; groupIndex < layerLength; groupIndex++) {
            GroupData group = groups.get(groupIndex);
            if (group == null
                    || group.getAdList() == null
                    || group.getAdList().isEmpty()
                    || group.getAdList().get(0) == null
                    || group.getAdList().get(0).getPlatformId() != adnId) {
                continue;
            }
            if (group.getAdGroupSetting() == null || group.getAdGroupSetting().getTryLayerEnable() == 0) {
                return;
            }
            int deepestSize = group.getAdGroupSetting().getTryLayerIndices() != null ? group.getAdGroupSetting().getTryLayerIndices().size() : 0;
            int srcIndex = 0;
            int inventorySize = group.getAdList().size();
            for (int ix = 0; ix < inventorySize; ix++) {
                // srcIndex stays 0 when instanceId is not in the group.
                if (group.getAdList().get(ix) != null && group.getAdList().get(ix).getInstanceId() == instanceId) {
                    srcIndex = ix;
                    break;
                }
            }
            // 统计请求
            int succeededCount = loadSucceededCount(context, placementId, adnId, layerIndex);
            int errorCount = loadFailedCount(context, placementId, adnId, layerIndex);
            if (isSuccess) {
                saveSucceededCount(context, placementId, adnId, layerIndex, ++succeededCount);
            } else {
                saveFailedCount(context, placementId, adnId, layerIndex, ++errorCount);
            }
            // 升降级计算
            int prevCount = errorCount + succeededCount;
            int limit = group.getAdGroupSetting().getRequestThreshold();
            int promote = group.getAdGroupSetting().getPromoteThreshold();
            int demote = group.getAdGroupSetting().getDemoteThreshold();
            // Ratios are taken against the request threshold, and a non-positive ratio falls back
            // to 0.8 or 0.3. With threshold 10, promote 8 and demote 3, after 10 requests 8
            // successes give 0.80 and move up, 2 give 0.20 and move down, and 5 move nothing.
            double promoteRatio = (double) promote / (double) limit;
            double demoteRatio = (double) demote / (double) limit;
            promoteRatio = promoteRatio <= 0 ? 0.8d : promoteRatio;
            demoteRatio = demoteRatio <= 0 ? 0.3d : demoteRatio;
            if (prevCount >= limit) {
                try {
                    // The success rate is rounded half-up to two decimals before comparing, so 2
                    // of 3 gives 0.67.
                    double ratio = new BigDecimal(succeededCount).divide(new BigDecimal(prevCount), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    if (ratio >= promoteRatio) {
                        AdLog.d("升降级", "[" + placementId + "] 发生升级事件，instanceId" + instanceId + " platformId：" + adnId + " placementId：" + placementId);
                        srcIndex = upgradeAdIndex(context, rule, group.getAdList(), srcIndex, deepestSize, placementId, adnId, layerIndex, instanceId, uuid);
                    } else if (ratio < demoteRatio) {
                        AdLog.d("升降级", "[" + placementId + "] 发生降级事件，instanceId" + instanceId + " platformId：" + adnId + " placementId：" + placementId);
                        downgradeAdIndex(context, rule, group.getAdList(), srcIndex, deepestSize, placementId, adnId, layerIndex, instanceId, uuid);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // This uses srcIndex after a possible upgrade, so deeper layers are searched below the
            // layer's new position.
            if (isSuccess) {
                promoteRemaining(context, rule, group.getAdList(), srcIndex, deepestSize, placementId, adnId, layerIndex, instanceId, uuid);
            }
            break;
        }
    }

    public static void rescanInstances(Context context, long instanceId, UUID uuid, boolean isSuccess) {
        // Every layer whose stored instance equals instanceId is found by scanning all Prefs keys
        // with the layer prefix, and each match gets its own handleLayerEvent call. A placement id
        // containing a comma splits into more than four parts and is skipped.
        Map<String, ?> datas = Prefs.getPreferences(context).getAll();
        if (datas != null) {
            Set<String> keys = datas.keySet();
            for (String key : keys) {
                if (key.startsWith(SAVE_KEY_PRE_INSTANCE_ID)) {
                    String[] ids = key.split(",");
                    if (ids.length == 4) {
                        String placementId = ids[1];
                        String adnId = ids[2];
                        String deep = ids[3];
                        long instanceId1 = Prefs.getLong(context, key, -1L);
                        if (instanceId == instanceId1) {
                            handleLayerEvent(context, isSuccess, placementId, Integer.parseInt(adnId), Integer.parseInt(deep), instanceId, uuid);
                        }
                    }
                }
            }
        }
    }

    /**层级实例id key前缀*/
    private static final String SAVE_KEY_PRE_INSTANCE_ID = "key_could_smith_instance_id";
    /**广告层级信息: 阐述该层级放置的广告实例id*/
    public static void saveInstanceId(Context context, String placementId, Integer adnId, Integer deep, long instanceId) {
        Prefs.putLong(context, instanceIdKey(placementId, adnId, deep), instanceId);
    }
    public static long loadInstanceId(Context context, String placementId, Integer adnId, Integer deep) {
        // This returns -1 when the layer has never been stored.
        return Prefs.getLong(context, instanceIdKey(placementId, adnId, deep), -1L);
    }
    /**
     * The comma-joined layout prefix,placementId,adnId,deep is what rescanInstances and
     * collectStaleKeys split on.
     */
    public static String instanceIdKey(String placementId, Integer adnId, Integer deep) {
        return SAVE_KEY_PRE_INSTANCE_ID + "," + placementId + "," + adnId + "," + deep;
    }

    /**试探层请求成功次数key前缀*/
    private static final String SAVE_KEY_PRE_SUCCEEDED_COUNT = "key_could_smith_ad_succeeded_count";
    /**当前层级，放置广告中请求成功的次数*/
    public static void saveSucceededCount(Context context, String placementId, Integer adnId, Integer deep, int count) {
        Prefs.putInt(context, succeededCountKey(placementId, adnId, deep), count);
    }
    public static int loadSucceededCount(Context context, String placementId, Integer adnId, Integer deep) {
        return Prefs.getInt(context, succeededCountKey(placementId, adnId, deep), 0);
    }
    public static String succeededCountKey(String placementId, Integer adnId, Integer deep) {
        return SAVE_KEY_PRE_SUCCEEDED_COUNT + "," + placementId + "," + adnId + "," + deep;
    }

    /**试探层请求失败次数key前缀*/
    private static final String SAVE_KEY_PRE_FAILED_COUNT = "key_could_smith_ad_failed_count";
    /**当前层级，放置广告中请求失败的次数*/
    public static void saveFailedCount(Context context, String placementId, Integer adnId, Integer deep, int count) {
        Prefs.putInt(context, failedCountKey(placementId, adnId, deep), count);
    }
    public static int loadFailedCount(Context context, String placementId, Integer adnId, Integer deep) {
        return Prefs.getInt(context, failedCountKey(placementId, adnId, deep), 0);
    }
    public static String failedCountKey(String placementId, Integer adnId, Integer deep) {
        return SAVE_KEY_PRE_FAILED_COUNT + "," + placementId + "," + adnId + "," + deep;
    }

    public static void resetCounters(Context context, String placementId, Integer adnId, Integer deep, long instanceId) {
        // 重置所有数值
        saveInstanceId(context, placementId, adnId, deep, instanceId);
        // resetCounters is called whenever a layer is assigned an instance, so its success rate
        // reflects only requests made since that ad took the layer.
        saveSucceededCount(context, placementId, adnId, deep, 0);
        saveFailedCount(context, placementId, adnId, deep, 0);
    }

    public static void collectStaleKeys(AdConfig config, String key, List<String> keyList) {
        // For a well-formed layer key whose placement no longer lists the platform in config, the
        // layer key and both counter keys are queued. Keys that do not split into four parts are
        // queued as they are. Non-numeric platform or layer parts throw NumberFormatException.
        if (key.startsWith(SAVE_KEY_PRE_INSTANCE_ID)) {
            String[] ids = key.split(",");
            if (ids.length == 4) {
                String placementId = ids[1];
                String adnId = ids[2];
                String deep = ids[3];
                if (!config.hasPlatform(placementId, adnId)) {
                    keyList.add(key);
                    keyList.add(succeededCountKey(placementId, Integer.parseInt(adnId), Integer.parseInt(deep)));
                    keyList.add(failedCountKey(placementId, Integer.parseInt(adnId), Integer.parseInt(deep)));
                }
            } else {
                keyList.add(key);
            }
        }
    }

}
