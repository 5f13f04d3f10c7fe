/*
 * Orders a placement's ad units into a request waterfall and keeps two cached tier choices per
 * placement and platform, slots 0 and 1 in AdCacheStore, in step with load results.
 * getAdListForRule merges the rule's groups per platform through buildAdList, runs platforms that
 * have a detection-enabled group through arrangeWaterfall, and sorts everything by weighted eCPM.
 * arrangeWaterfall anchors the tiers on the cached prices of a platform's first three units.
 * onLoadResult passes each outcome to handleLoadResult, which may shift a tier one step up or down
 * through tryUpgrade or tryDowngrade. Tier changes raise the static changed flag, which
 * consumeChangedFlag reads and clears.
 */
package ad.frequency;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import ad.event.AdEventManager;
import app.ads.config.RemoteConfigManager;
import app.config.AppContext;
import adsdk.mediation.core.base.event.EventReporter;
import app.tracking.AdCacheStore;

import com.jalvator.ads.ad.data.GroupData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optBean.net.AdPlacementData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every method is static; the tier states and prices it works on are read from and written to
 * AdCacheStore, and the only mutable field here is changed.
 */
public class WaterfallAlgorithm {
    /**
     * Prefix for the isLimited and onLoadResult log lines; the other log calls in this class use
     * the literal tag "algorithm" instead.
     */
    public static final String TAG = "e";
    /**
     * Raised by arrangeWaterfall, tryUpgrade and tryDowngrade at many of the points where they
     * store, clear or reset tier or price data. Not every such write raises it: the floor-based
     * seeding in arrangeWaterfall and the not-found clearing in the try methods leave it as it is.
     * Only consumeChangedFlag lowers it.
     */
    public static boolean changed = false;

    /**
     * 读取并清除变化标志
     */
    public static boolean consumeChangedFlag() {
        // The flag is cleared as it is read, so each raise is reported to one caller exactly once,
        // however many changes happened in between.
        if (changed) {
            changed = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查找当前单元和下一个单元
     */
    public static Pair<OptAdInfoInner, OptAdInfoInner> findCurrentAndNext(PlacementLoadState state,
            List<OptAdInfoInner> realList) {
        // Matches the instance id stored in the state, read back through getTimestamp, against
        // each unit in list order. Null units are skipped, so a pair that is returned always has a
        // non-null first element.
        if (state == null || realList == null || realList.isEmpty()) {
            return null;
        }
        long timestamp = state.getTimestamp();
        int index = -1;
        for (int i = 0; i < realList.size(); i++) {
            OptAdInfoInner data = realList.get(i);
            if (data == null) {
                continue;
            }
            if (data.getInstanceId() == timestamp) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return null;
        }
        // The second element is the unit right after the match in the list's order, or null when
        // the match is last. In arrangeWaterfall that order is descending weighted eCPM, so the
        // second element is the next cheaper candidate. Example: ids [A, B, C] with the state on B
        // give (B, C); with the state on C they give (C, null).
        OptAdInfoInner first = realList.get(index);
        OptAdInfoInner second = null;
        index++;
        if (index < realList.size()) {
            second = realList.get(index);
        }
        return new Pair<>(first, second);
    }

    /**
     * 获取广告列表
     */
    public static List<OptAdInfoInner> getAdListForRule(Context context, AdPlacementData.AdPlacementRule rule,
            StringBuilder denyBuilder) {
        // A null rule or an absent or empty group list yields Collections.emptyList, which is
        // immutable, so callers must not add to the returned list.
        if (rule == null || rule.getGroups() == null || rule.getGroups().isEmpty()) {
            if (rule != null) {
                rule.getGroups();
            }
            return Collections.emptyList();
        }
        List<OptAdInfoInner> allAdList = buildAdList(rule);
        // sortByWeightEcpm sorts allAdList in place and returns that same list, so realAdList and
        // allAdList are one object. Collections.sort is stable, so units with equal weighted eCPM
        // keep the order that buildAdList and arrangeWaterfall gave them.
        List<OptAdInfoInner> realAdList = sortByWeightEcpm(allAdList);
        String prefix = "";
        if (realAdList != null && !realAdList.isEmpty()) {
            // The first unit's placement id only labels the log line below.
            prefix = realAdList.get(0).getPlacementId();
        }
        AdLog.d("algorithm", "[新CS][" + prefix + "] 最终返回列表：" + InMobiUtil.toDebugString(realAdList));
        return realAdList;
    }

    /**
     * 尝试升级等级
     */
    public static void tryUpgrade(UUID uuid, OptAdInfoInner nowAdData, int nowIndex) {
        // Moves tier nowIndex (0 for the first tier, 1 for the second) from nowAdData to the
        // candidate ranked one step higher by weighted eCPM, stores a new state for it and reports
        // change type 1. handleLoadResult calls this when the tier's state reports isBad.
        if (nowAdData == null) {
            return;
        }
        String placementId = nowAdData.getPlacementId();
        int platformId = nowAdData.getPlatformId();
        String tag = "algorithm";

        // The rule is fetched again from RemoteConfigManager, so the ranking follows the current
        // config; when no rule is found nothing changes.
        Context context = AppContext.getInstance().getContext();
        AdPlacementData.AdPlacementRule rule = RemoteConfigManager.getInstance().getPlacementRule(
                context, placementId);
        if (null == rule) {
            return;
        }

        // getAdListForPlatform returns an empty list unless a group of this platform has detection
        // enabled, so tiers on such platforms never move.
        List<OptAdInfoInner> realList = getAdListForPlatform(rule, platformId);  // 顺序列表
        // 前三个是 Admob 高中低，之后的单元才参与升降级
        if (realList.size() <= 3) {
            return;
        }
        // subList is a view, so sorting it reorders positions 3 onward of realList in place.
        // realList is built fresh by getAdListForPlatform, so the reordering is not seen outside
        // this call.
        List<OptAdInfoInner> sortList = realList.subList(3, realList.size());
        sortByWeightEcpm(sortList);
        AdLog.d(tag, "[新CS][升降级][" + placementId + "] 待选择列表：" + InMobiUtil.toDebugString(sortList));
        // 选择列表
        int nowIndexInList = -1;
        // Position 0 of sortList has the highest weighted eCPM; an upgrade moves the tier to
        // position nowIndexInList - 1.
        for (int i = 0; i < sortList.size(); i++) {
            OptAdInfoInner data = sortList.get(i);
            if (data != null && nowAdData.getInstanceId() == data.getInstanceId()) {
                nowIndexInList = i;
                break;
            }
        }
        if (nowIndexInList == -1) {  // 没有查找到广告单元
            AdLog.d(tag, "[新CS][升降级][" + placementId + "] 待选择列表中未找到广告单元，清空数据，返回");
            // A unit that no longer appears among the candidates loses its tier: the slot is set
            // to null, and the changed flag is not raised for this.
            AdCacheStore.setCloudSmithInstance(placementId, platformId, nowIndex, null);
            return;
        }
        if (nowIndexInList == 0) { // 已经是第一个
            AdLog.d(tag, "[新CS][升降级][" + placementId + "] 是第一级，升无可升，返回");
            return;
        }
        OptAdInfoInner nextAdData = sortList.get(nowIndexInList - 1);
        if (nextAdData == null) {
            AdLog.d(tag, "[新CS][升降级][" + placementId + "] 上一级为空，返回");
            return;
        }

        PlacementLoadState mediumAdLoadState = null;
        // A tier may not move onto the unit the other tier holds. Example: candidates [A, B, C]
        // with tier 0 on C and tier 1 on B; upgrading tier 0 would land on B, so the call returns
        // without storing anything. The tier 1 state read here is kept for the follow-up step at
        // the end.
        if (nowIndex == 0) {
            mediumAdLoadState = AdCacheStore.getCloudSmithInstance(placementId, platformId, 1);
            if (mediumAdLoadState != null && nextAdData.getInstanceId() == mediumAdLoadState.getTimestamp()) {
                AdLog.d(tag, "[新CS][升降级][" + placementId + "] 上一级被占，返回");
                return;
            }
        } else if (nowIndex == 1) {
            PlacementLoadState highAdLoadState = AdCacheStore.getCloudSmithInstance(placementId, platformId, 0);
            if (highAdLoadState != null && nextAdData.getInstanceId() == highAdLoadState.getTimestamp()) {
                AdLog.d(tag, "[新CS][升降级][" + placementId + "] 上一级被占，返回");
                return;
            }
        }

        //升级
        PlacementLoadState loadState = new PlacementLoadState();
        AdLog.d(tag, "[新CS][升降级][" + placementId + "] 升到上一级：" + nextAdData.getInstanceId());
        // A new PlacementLoadState replaces the stored one, so the new unit starts from a fresh
        // state object instead of the old unit's record. Only tier 0 gets setFlagged(true);
        // arrangeWaterfall checks that flag to insert the unit ranked just below tier 0 as a
        // protection entry.
        loadState.setTimestamp(placementId, platformId, nextAdData.getInstanceId());
        if (nowIndex == 0) {
            loadState.setFlagged(true);
        }
        AdCacheStore.setCloudSmithInstance(placementId, platformId, nowIndex, loadState);

        // 上报数据
        EventReporter.reportLayerChange(rule.getRuleId(), rule.getAdExtraInfo().getGroupId(), placementId,
                nowAdData, uuid, nextAdData, 1);
        // Raised only after the move was stored and reported; the early returns above leave the
        // flag untouched.
        changed = true;

        // 判断第二档是否也要升级
        if (nowIndex == 0 && mediumAdLoadState != null) {  // 第二档状态
            nextAdData = findByInstance(mediumAdLoadState, sortList);
            if (nextAdData != null) {
                if (nowAdData.getRealEcpm() > nextAdData.getRealEcpm()) {// 第1档价格比第2档高
                    AdLog.d(tag, "[新CS][升降级][" + placementId + "] 是第一档，第二档直接升");
                    // 这里递归调用只会递归一次，nowIndex为1时不会再递归
                    tryUpgrade(uuid, nextAdData, 1);
                }
            }
        }
    }

    // 查询当前单元
    public static OptAdInfoInner findByInstance(PlacementLoadState state, List<OptAdInfoInner> realList) {
        // Linear search by the instance id held in the state; returns the first match or null.
        // There is no null check on entries, so a null entry reached before a match throws
        // NullPointerException.
        if (state == null || realList == null || realList.isEmpty()) {
            return null;
        }
        long timestamp = state.getTimestamp();
        for (OptAdInfoInner data : realList) {
            if (timestamp == data.getInstanceId()) {
                return data;
            }
        }
        return null;
    }

    // 查找floor价格的广告
    public static OptAdInfoInner findFloorAd(double floorEcpm, List<OptAdInfoInner> realList) {
        // Walks the list until the first unit whose real eCPM is below floorEcpm and returns the
        // last unit seen at or above the floor, which is the cheapest unit that still meets it
        // when prices fall along the list. Callers pass a list sorted by weighted eCPM, but the
        // comparison here uses real eCPM. If even the first unit is below the floor, the first
        // unit is returned, so a non-empty list never yields null. Example: real eCPMs [5, 3, 1.5]
        // with floor 2 give the unit at 3; [1.0, 0.5] with floor 2 give the unit at 1.0.
        if (realList == null || realList.isEmpty()) {
            return null;
        }
        OptAdInfoInner nextihcAd = realList.get(0);
        for (OptAdInfoInner adData : realList) {
            if (adData.getRealEcpm() < floorEcpm) {
                break;
            }
            nextihcAd = adData;
        }
        return nextihcAd;
    }

    // 按照加权ecpm排序adList
    public static List<OptAdInfoInner> sortByWeightEcpm(List<OptAdInfoInner> data) {
        if (data == null) {
            return null;
        }
        // Sorts in descending weighted eCPM: a positive rhs - lhs difference places lhs after rhs.
        // Null elements count as 0 and sink below any positive value, and a NaN difference
        // compares as equal. The same list is sorted in place and returned, so callers may ignore
        // the return value, as tryUpgrade does.
        Collections.sort(data, new Comparator<OptAdInfoInner>() {
            @Override
            public int compare(OptAdInfoInner lhs, OptAdInfoInner rhs) {
                double lhsWeightEcpm = lhs != null ? lhs.getWeightEcpm() : 0;
                double rhsWeightEcpm = rhs != null ? rhs.getWeightEcpm() : 0;
                double diff = rhsWeightEcpm - lhsWeightEcpm;
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                }
                return 0;
            }
        });
        return data;
    }

    /**
     * 单个instance广告被限制
     */
    public static boolean isLimited(Context context, String placementId, OptAdInfoInner rItem,
            StringBuilder denyBuilder) {
        /**
         * 平台请求的限制
         */
        if (ConsumptionHelper.checkConsumption(context, rItem)) {
            // The four limits are checked in this order and the first match ends the call, so each
            // call appends at most one entry to denyBuilder, in the form instanceId:reason
            // followed by a comma. denyBuilder must be non-null whenever a limit applies.
            AdLog.d(TAG + "  doCloudSmith 平台被限制 : " + rItem.getInstanceId());
            denyBuilder.append(rItem.getInstanceId()).append(":").append("platform_req,");
            return true;
        }
        /**
         * 单个instance广告请求失败时间限制
         */
        if (AdLoadFailLimiter.isInRetryWindow(context, rItem)) {
            AdLog.d(TAG + "  doCloudSmith 单个instance请求失败的限制 : " + rItem.getInstanceId());
            denyBuilder.append(rItem.getInstanceId()).append(":").append("ins_fail,");
            return true;
        }
        /**
         * 单个instance广告请求次数限制
         */
        if (!RequestLimiter.canLoad(context, placementId, rItem)) {
            // Here the check is inverted: canLoad returning false means the unit is limited.
            AdLog.d(TAG + "  doCloudSmith 单个instance请求次数的限制 : " + rItem.getInstanceId());
            denyBuilder.append(rItem.getInstanceId()).append(":").append("ins_req,");
            return true;
        }
        /**
         * 展示频率过高的限制
         */
        if (ShowFrequencyLimiter.getInstance().shouldBlockShow(rItem)) {
            AdLog.d(TAG + "  doCloudSmith 展示频率过高的限制 : " + rItem.getInstanceId());
            denyBuilder.append(rItem.getInstanceId()).append(":").append("ins_show_frequency,");
            return true;
        }
        // When no limit applies, denyBuilder is left unchanged.
        return false;
    }

    /**
     * 构建广告列表
     */
    public static List<OptAdInfoInner> buildAdList(AdPlacementData.AdPlacementRule rule) {
        // 排列后的结果，直接返回
        List<OptAdInfoInner> result = new ArrayList<>();
        // 开启检测的平台id集合
        List<Integer> hasDetectionPlatformId = new ArrayList<>();
        // 保存list的容器,key是平台id，value是对应的OptAdInfoInner的List
        Map<Integer, List<OptAdInfoInner>> allAdList = new HashMap<>();


        //遍历组
        if (rule.getGroups() != null && !rule.getGroups().isEmpty()) {
            // Each group is filed under the platform of its first ad only, and groups with a null
            // or empty ad list are skipped. The map's lists are new ArrayLists filled with the
            // groups' ads, so later removals do not change the rule's own lists, though the unit
            // objects themselves are shared.
            for (int i = 0; i < rule.getGroups().size(); i++) {
                // 获取组节点
                GroupData group = rule.getGroups().get(i);
                if (group.getAdList() != null && !group.getAdList().isEmpty()) {
                    int platformId = group.getAdList().get(0).getPlatformId();
                    // 该组是否开启检测
                    boolean isSort = isDetectionEnabled(group);
                    // A single detection-enabled group sends its whole platform list through
                    // arrangeWaterfall, including that platform's groups without detection. Ads of
                    // a detection group are prepended, so later detection groups end up ahead of
                    // earlier ones. Example: for one platform, G1 [a, b] without detection
                    // followed by G2 [c, d] with it gives [c, d, a, b]; with detection on both the
                    // result is the same.
                    if (isSort) {
                        hasDetectionPlatformId.add(platformId);
                    }
                    if (!allAdList.containsKey(platformId) || allAdList.get(platformId) == null) {
                        ArrayList<OptAdInfoInner> list = new ArrayList<>(group.getAdList());
                        allAdList.put(platformId, list);
                    } else {
                        if (isSort) {
                            allAdList.get(platformId).addAll(0, group.getAdList());
                        } else {
                            allAdList.get(platformId).addAll(group.getAdList());
                        }
                    }
                }
            }
        }
        // 到这里 allAdList 按平台保存广告列表，开启检测的组插入到列表前面

        for (Iterator it = allAdList.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, List<OptAdInfoInner>> entry = (Map.Entry<Integer, List<OptAdInfoInner>>) it.next();
            int platformid = entry.getKey();
            List<OptAdInfoInner> adList = entry.getValue();
            boolean detection = false;
            if (hasDetectionPlatformId.contains(platformid)) {
                //针对此平台做处理
                detection = true;
            }
            if (detection) {
                // 排列处理
                result.addAll(arrangeWaterfall(adList, true));
            } else {
                //直接添加
                result.addAll(adList);
            }
        }
        return result;
    }

    /**
     * 判断是否开启检测
     */
    public static boolean isDetectionEnabled(GroupData group) {
        // Only the exact value 1 enables detection; a null group or a null setting counts as
        // disabled.
        if (null == group || null == group.getAdGroupSetting()) {
            return false;
        }
        if (group.getAdGroupSetting().getEnableDetection() == 1) {
            return true;
        }
        return false;
    }

    // 根据平台ID获取排好的列表
    public static List<OptAdInfoInner> getAdListForPlatform(AdPlacementData.AdPlacementRule rule, int requestPlatformId) {
        // 排列后的结果，直接返回
        List<OptAdInfoInner> result = new ArrayList<>();
        // 开启检测的平台id集合
        List<Integer> hasDetectionPlatformId = new ArrayList<>();
        // 保存list的容器,key是平台id，value是对应的OptAdInfoInner的List
        Map<Integer, List<OptAdInfoInner>> allAdList = new HashMap<>();


        //遍历组
        if (rule.getGroups() != null && !rule.getGroups().isEmpty()) {
            // Same merge as buildAdList, limited to requestPlatformId and without
            // arrangeWaterfall, so the first three entries are simply the first three of the
            // merged configured order.
            for (int i = 0; i < rule.getGroups().size(); i++) {
                // 获取组节点
                GroupData group = rule.getGroups().get(i);
                if (group.getAdList() != null && !group.getAdList().isEmpty()) {
                    int platformId = group.getAdList().get(0).getPlatformId();
                    if(requestPlatformId != platformId){
                        continue;
                    }
                    // 该组是否开启检测
                    boolean isSort = isDetectionEnabled(group);
                    if (isSort) {
                        hasDetectionPlatformId.add(platformId);
                    }
                    if (!allAdList.containsKey(platformId) || allAdList.get(platformId) == null) {
                        ArrayList<OptAdInfoInner> list = new ArrayList<>(group.getAdList());
                        allAdList.put(platformId, list);
                    } else {
                        if (isSort) {
                            allAdList.get(platformId).addAll(0, group.getAdList());
                        } else {
                            allAdList.get(platformId).addAll(group.getAdList());
                        }
                    }
                }
            }
        }
        // 到这里 allAdList 保存的是该平台的广告列表，开启检测的组插入到列表前面
        if(!hasDetectionPlatformId.isEmpty()){
            // Reached only when some group of this platform has detection enabled; otherwise the
            // result stays empty, which tryUpgrade and tryDowngrade treat as too short to act on.
            if(allAdList.get(requestPlatformId) != null){
                result.addAll(allAdList.get(requestPlatformId));
            }
        }
        return result;
    }

    //处理开启检测的广告位列表
    public static List<OptAdInfoInner> arrangeWaterfall(List<OptAdInfoInner> rawAdList, boolean isAlreadyAvailable) {
        // 排列后的结果
        List<OptAdInfoInner> result = new ArrayList<>();
        // Both stay at their initial values when the list has no units; otherwise they are taken
        // from a unit and used as the key for every AdCacheStore tier read and write below.
        String placementId = "";
        int platformId = 0;
        // The tier logic needs at least four units: the first three are the fixed leading units
        // whose cached prices anchor the tiers, and the rest are candidates for the two tiers.
        // Otherwise the input is returned in its given order.
        if (isAlreadyAvailable && rawAdList.size() > 3) { // size 大于 3，走排列逻辑
            // 默认前三个是 Admob 广告
            OptAdInfoInner admobIhcAd = rawAdList.get(0);
            OptAdInfoInner admobImcAd = rawAdList.get(1);
            OptAdInfoInner admobIlcAd = rawAdList.get(2);
            try {
                // A cached price above 1e-12 counts as present; zero or a negative value means
                // that unit has no known price. The whole calculation runs inside a try, so any
                // failure falls back to the three leading units with all cached data reset.
                double ihcEcpm = AdCacheStore.getAdmobPrice(admobIhcAd.getInstanceId());
                double imcEcpm = AdCacheStore.getAdmobPrice(admobImcAd.getInstanceId());
                double ilcEcpm = AdCacheStore.getAdmobPrice(admobIlcAd.getInstanceId());

                placementId = admobIhcAd.getPlacementId();
                platformId = admobIhcAd.getPlatformId();

                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] =====================");
                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] "
                        + "Admob高：" + admobIhcAd.getInstanceId()
                        + " Admob高价格：" + ihcEcpm);
                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] "
                        + "Admob中：" + admobImcAd.getInstanceId()
                        + " Admob中价格：" + imcEcpm);
                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] "
                        + "Admob低：" + admobIlcAd.getInstanceId()
                        + " Admob低价格：" + ilcEcpm);

                // realList is a view on rawAdList starting at position 3, so the in-place sort and
                // every later remove also change rawAdList. Removing a unit once it is picked
                // keeps the later lookups from choosing or adding it a second time.
                List<OptAdInfoInner> realList = rawAdList.subList(3, rawAdList.size());
                //后面的单元按照加权ecpm降序排序
                sortByWeightEcpm(realList);

                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 待选择列表：" + InMobiUtil.toDebugString(realList));

                // Slot 0 holds the first tier and slot 1 the second; each state stores the chosen
                // unit's instance id, read back through getTimestamp.
                PlacementLoadState highAdLoadState = AdCacheStore.getCloudSmithInstance(placementId, platformId, 0);
                PlacementLoadState mediumAdLoadState = AdCacheStore.getCloudSmithInstance(placementId, platformId, 1);

                // Seeding needs ilcEcpm; without it, missing tiers stay missing here. Seeded
                // states are only stored, not added to the result, and the case chosen below then
                // treats them as already decided. Because realList is non-empty at this point,
                // findFloorAd always returns a unit here, even when every candidate is below the
                // floor.
                if (ilcEcpm > 1e-12) {
                    // Admob没有中价，并且未确定第二档：通过floor寻找第二档
                    if (imcEcpm <= 1e-12 && mediumAdLoadState == null) {
                        // Example: ilcEcpm 1.0 gives a floor of 2.0, so tier 1 becomes the
                        // cheapest candidate priced at 2.0 or more.
                        double floorEcpm = ilcEcpm * 2;
                        OptAdInfoInner mediumAdData = findFloorAd(floorEcpm, realList);
                        if (mediumAdData != null) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 通过floor找到第二档，找到：" + mediumAdData.getInstanceId());
                            mediumAdLoadState = new PlacementLoadState();
                            mediumAdLoadState.setTimestamp(placementId, platformId, mediumAdData.getInstanceId());
                            AdCacheStore.setCloudSmithInstance(placementId, platformId, 1, mediumAdLoadState);
                        }
                    }
                    // Admob没有高价，并且未确定第一档：通过中价或floor寻找第一档
                    if (ihcEcpm <= 1e-12 && highAdLoadState == null) {
                        double fallEcpm;
                        // Example: imcEcpm 1.5 gives a floor of 3.0; with no imcEcpm and ilcEcpm
                        // 1.0 the floor is 4.0.
                        if (imcEcpm > 1e-12) {  // 有中档
                            fallEcpm = imcEcpm * 2;  //找一个2倍中档的广告
                        } else {
                            fallEcpm = ilcEcpm * 4;  // 4倍低档
                        }
                        OptAdInfoInner highAdData = findFloorAd(fallEcpm, realList);
                        if (highAdData != null) {  // 找到了，开始设置缓存
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 通过medium or floor找到第一档，找到：" + highAdData.getInstanceId());
                            highAdLoadState = new PlacementLoadState();
                            highAdLoadState.setTimestamp(placementId, platformId, highAdData.getInstanceId());
                            AdCacheStore.setCloudSmithInstance(placementId, platformId, 0, highAdLoadState);
                        }
                    }
                }


                // Each leading unit gets a predicted eCPM through setAndRestorePredictEcpm: its
                // own cached price when present, otherwise a value derived from another leading
                // unit. For admobIhcAd: imcEcpm 3.0 gives 4.0, or failing that ilcEcpm 1.5 gives
                // 3.0. When none of the three prices is present, no prediction is set.
                if (ihcEcpm > 1e-12) {
                    admobIhcAd.setAndRestorePredictEcpm(ihcEcpm);
                } else {
                    if (imcEcpm > 1e-12) {
                        admobIhcAd.setAndRestorePredictEcpm(imcEcpm + imcEcpm / 3);
                    } else {
                        if (ilcEcpm > 1e-12) {
                            admobIhcAd.setAndRestorePredictEcpm(ilcEcpm * 2);
                        }
                    }
                }
                // Fallbacks for admobImcAd: ihcEcpm 6.0 gives 4.0, or failing that ilcEcpm 3.0
                // gives 4.0.
                if (imcEcpm > 1e-12) {
                    admobImcAd.setAndRestorePredictEcpm(imcEcpm);
                } else {
                    if (ihcEcpm > 1e-12) {
                        admobImcAd.setAndRestorePredictEcpm(ihcEcpm - ihcEcpm / 3);
                    } else {
                        if (ilcEcpm > 1e-12) {
                            admobImcAd.setAndRestorePredictEcpm(ilcEcpm / 3 + ilcEcpm);
                        }
                    }
                }
                // Fallbacks for admobIlcAd: imcEcpm 3.0 gives 2.0, or failing that ihcEcpm 6.0
                // gives 3.0.
                if (ilcEcpm > 1e-12) {
                    admobIlcAd.setAndRestorePredictEcpm(ilcEcpm);
                } else {
                    if (imcEcpm > 1e-12) {
                        admobIlcAd.setAndRestorePredictEcpm(imcEcpm - imcEcpm / 3);
                    } else {
                        if (ihcEcpm > 1e-12) {
                            admobIlcAd.setAndRestorePredictEcpm(ihcEcpm / 2);
                        }
                    }
                }

                // Four cases follow, depending on which slots are set. Each builds the result in
                // the order: first tier (a candidate or admobIhcAd), an optional protection
                // candidate, second tier (a candidate, admobImcAd, or both), and always admobIlcAd
                // as the last entry.
                if (highAdLoadState != null && mediumAdLoadState != null) { // 第一档第二档都确定
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 已经确定第一档第二档");
                    // A null pair means the cached first tier is no longer among the candidates.
                    // Tier 0 is cleared and Admob high takes its place; the second tier is still
                    // handled below.
                    Pair<OptAdInfoInner, OptAdInfoInner> ilbPair = findCurrentAndNext(highAdLoadState, realList);
                    if (ilbPair == null) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到第一档与保护档组合，添加Admob高，还原第一档");
                        AdCacheStore.setCloudSmithInstance(placementId, platformId, 0, null);
                        result.add(admobIhcAd);
                        changed = true;
                    } else if (ilbPair.first != null) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加第一档：" + ilbPair.first.getInstanceId());
                        realList.remove(ilbPair.first);
                        result.add(ilbPair.first);
                        // 如果第一档的价格比floor价格还低，清空数据，从admob 高中低开始请求
                        if (ilbPair.first.getRealEcpm() < ilcEcpm) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第一档价格比floor还低，还原，从高中低开始请求");
                            // The reset affects only cached data for later calls: the unit already
                            // added stays in this call's result, and the rest of this case still
                            // runs with the states read earlier.
                            AdCacheStore.setAdmobPrice(admobIhcAd.getInstanceId(), 0);
                            AdCacheStore.setAdmobPrice(admobImcAd.getInstanceId(), 0);
                            AdCacheStore.setAdmobPrice(admobIlcAd.getInstanceId(), 0);
                            AdCacheStore.setCloudSmithInstance(placementId, platformId, 0, null);
                            AdCacheStore.setCloudSmithInstance(placementId, platformId, 1, null);
                            changed = true;
                        }
                    } else {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到第一档，添加Admob高，还原第一档");
                        //清空数据
                        AdCacheStore.setCloudSmithInstance(placementId, platformId, 0, null);
                        result.add(admobIhcAd);
                        changed = true;
                    }

                    // Looked up after the first tier was removed from realList, so if both slots
                    // name the same unit it is not found here and slot 1 is cleared below.
                    OptAdInfoInner mediumAdData = findByInstance(mediumAdLoadState, realList);
                    // The protection candidate is the one ranked just after tier 0 in realList as
                    // it stood before tier 0 was removed. It is skipped when it is the second-tier
                    // unit, which is added just below anyway. Example: candidates [A, B, C] with a
                    // flagged tier 0 on A and tier 1 on C put A, B, C ahead of the trailing
                    // leading units.
                    if (ilbPair != null && highAdLoadState.isFlagged()) { // 第一档需要保护
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第一档需要保护");
                        OptAdInfoInner lowAdData = ilbPair.second;
                        if (lowAdData != null) {
                            if (mediumAdData == null || mediumAdData.getInstanceId() != lowAdData.getInstanceId()) {
                                realList.remove(lowAdData);
                                result.add(lowAdData);
                                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加保护档：" + lowAdData.getInstanceId());
                            } else {
                                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 保护档与第二档重合，不添加");
                            }
                        } else {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到保护档");
                        }
                    }
                    // 找第二档
                    if (mediumAdData != null) {
                        realList.remove(mediumAdData);
                        result.add(mediumAdData);
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加第二档：" + mediumAdData.getInstanceId());
                        // Admob没有高价时，按第二档价格估算Admob高的价格
                        if (ihcEcpm <= 1e-12) {
                            admobIhcAd.setAndRestorePredictEcpm(mediumAdData.getRealEcpm() + mediumAdData.getRealEcpm() / 3);
                        }
                        // admobImcAd is added only when the second tier beats imcEcpm; with no
                        // medium price (0), any positive second tier qualifies. Otherwise
                        // admobImcAd is left out of this call's result.
                        if (mediumAdData.getRealEcpm() > imcEcpm) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第二档价格比Admob中高，添加Admob中");
                            result.add(admobImcAd);
                        }

                        // A second tier priced under ilcEcpm gets the same reset as the first
                        // tier: all three cached prices and both slots are cleared for the next
                        // call.
                        if (mediumAdData.getRealEcpm() < ilcEcpm) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第二档价格比floor还低，还原，从高中低开始请求");
                            AdCacheStore.setAdmobPrice(admobIhcAd.getInstanceId(), 0);
                            AdCacheStore.setAdmobPrice(admobImcAd.getInstanceId(), 0);
                            AdCacheStore.setAdmobPrice(admobIlcAd.getInstanceId(), 0);
                            AdCacheStore.setCloudSmithInstance(placementId, platformId, 0, null);
                            AdCacheStore.setCloudSmithInstance(placementId, platformId, 1, null);
                            changed = true;
                        }

                    } else { // 找不到第二个单元
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到第二档，添加Admob中，还原第二档");
                        //清空数据
                        AdCacheStore.setCloudSmithInstance(placementId, platformId, 1, null);
                        // Without a second-tier unit, admobImcAd takes its place in the waterfall.
                        result.add(admobImcAd);
                        changed = true;
                    }
                    //admob 低
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加Admob低兜底");
                    result.add(admobIlcAd);
                    return result;
                } else if (highAdLoadState == null && mediumAdLoadState != null) {  // 第一档未确定，第二档已确定
                    // With no ihcEcpm this case can only be reached when ilcEcpm is also missing,
                    // since the seeding above always fills slot 0 otherwise. With ihcEcpm present,
                    // the first tier becomes the cheapest candidate priced at or above it, and is
                    // stored and flagged as a change.
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 已经确定第二档，第一档未确定");
                    if (ihcEcpm > 1e-12) {           //Admob的高价
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有高价，开始寻找第一档");
                        // Example: ihcEcpm 4.0 with candidates priced [6, 5, 3] picks the unit at
                        // 5.
                        OptAdInfoInner highAdData = findFloorAd(ihcEcpm, realList);
                        if (highAdData != null) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 找到第一档，添加：" + highAdData.getInstanceId());
                            realList.remove(highAdData);
                            result.add(highAdData);
                            highAdLoadState = new PlacementLoadState();
                            highAdLoadState.setTimestamp(placementId, platformId, highAdData.getInstanceId());
                            AdCacheStore.setCloudSmithInstance(placementId, platformId, 0, highAdLoadState);
                            changed = true;
                        } else {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有高价，未寻找第一档，添加Admob高");
                            result.add(admobIhcAd);
                        }
                    } else {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob无高价，添加Admob高");
                        result.add(admobIhcAd);
                    }
                    // From here the second tier is handled as in the both-set case, except that no
                    // protection candidate is considered.
                    OptAdInfoInner mediumAdData = findByInstance(mediumAdLoadState, realList);
                    if (mediumAdData != null) {
                        realList.remove(mediumAdData);
                        result.add(mediumAdData);
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加第二档：" + mediumAdData.getInstanceId());
                        // Admob没有高价时，按第二档价格估算Admob高的价格
                        if (ihcEcpm <= 1e-12) {
                            admobIhcAd.setAndRestorePredictEcpm(mediumAdData.getRealEcpm() + mediumAdData.getRealEcpm() / 3);
                        }

                        // 如果中档 大于 admob中档，添加admob中档
                        if (mediumAdData.getRealEcpm() > imcEcpm) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第二档价格高于Admob中，添加Admob中");
                            result.add(admobImcAd);
                        }
                        // 如果中档 小于 floor，说明有问题，还原
                        if (mediumAdData.getRealEcpm() < ilcEcpm) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第二档价格比floor还低，还原，从高中低开始请求");
                            AdCacheStore.setAdmobPrice(admobIhcAd.getInstanceId(), 0);
                            AdCacheStore.setAdmobPrice(admobImcAd.getInstanceId(), 0);
                            AdCacheStore.setAdmobPrice(admobIlcAd.getInstanceId(), 0);
                            AdCacheStore.setCloudSmithInstance(placementId, platformId, 0, null);
                            AdCacheStore.setCloudSmithInstance(placementId, platformId, 1, null);
                            changed = true;
                        }
                    } else { // 找不到第二个单元
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到第二档，添加Admob中，还原第二档");
                        //清空数据
                        AdCacheStore.setCloudSmithInstance(placementId, platformId, 1, null);
                        result.add(admobImcAd);
                        changed = true;
                    }
                    //admob 低
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加Admob低兜底");
                    result.add(admobIlcAd);
                    return result;
                } else if (highAdLoadState == null) { // 第一档，第二档都未确定

                    // Reaching this case after the seeding means ilcEcpm is missing, or both
                    // ihcEcpm and imcEcpm are present. changed is raised on entry, whether or not
                    // any slot is stored below.
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第一档，第二档都未确定");
                    changed = true;
                    // 判断第一档
                    // Admob有高价 开始寻找第一档
                    if (ihcEcpm > 1e-12) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有高价，开始寻找第一档");
                        OptAdInfoInner highAdData = findFloorAd(ihcEcpm, realList);
                        if (highAdData != null) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 找到第一档，添加：" + highAdData.getInstanceId());
                            realList.remove(highAdData);
                            result.add(highAdData);
                            highAdLoadState = new PlacementLoadState();
                            highAdLoadState.setTimestamp(placementId, platformId, highAdData.getInstanceId());
                            AdCacheStore.setCloudSmithInstance(placementId, platformId, 0, highAdLoadState);
                        } else {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有高价，未寻找第一档，添加Admob高");
                            result.add(admobIhcAd);
                        }
                    } else {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob无高价，添加Admob高");
                        result.add(admobIhcAd);
                    }
                    //判断第二档
                    // Admob 有中价 开始寻找第二档
                    if (imcEcpm > 1e-12) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有中价，开始寻找第二档");
                        // Searched after tier 0 was removed, so the two tiers name different
                        // units. Example: ihcEcpm 4.0 and imcEcpm 2.0 with candidates [6, 5, 3,
                        // 1]: tier 0 takes 5, leaving [6, 3, 1], and tier 1 takes 3.
                        OptAdInfoInner mediumAdData = findFloorAd(imcEcpm, realList);
                        if (mediumAdData != null) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 找到第二档，添加：" + mediumAdData.getInstanceId());
                            realList.remove(mediumAdData);
                            result.add(mediumAdData);
                            if (ihcEcpm <= 1e-12) {
                                // Example: a second tier at 3.0 gives admobIhcAd a prediction of
                                // 4.0.
                                admobIhcAd.setAndRestorePredictEcpm(mediumAdData.getRealEcpm() + mediumAdData.getRealEcpm() / 3);
                            }
                            PlacementLoadState mediumLoadState = new PlacementLoadState();
                            mediumLoadState.setTimestamp(placementId, platformId, mediumAdData.getInstanceId());
                            AdCacheStore.setCloudSmithInstance(placementId, platformId, 1, mediumLoadState);
                        } else {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有中价，未找到第二档");
                        }
                    }
                    // Admob 添加中低档
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加Admob中兜底");
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加Admob低兜底");
                    // Unlike the cases with a known second tier, admobImcAd is always appended
                    // here, after any second-tier unit.
                    result.add(admobImcAd);
                    result.add(admobIlcAd);
                    return result;
                } else { // 第一档已确定，第二档未确定
                    // The first tier is handled as in the both-set case, but the protection
                    // candidate is added without a coincidence check because no second tier is
                    // cached yet. The second tier is then chosen by imcEcpm from the remaining
                    // candidates, which no longer include tier 0 or the protection candidate.
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 已经确定第一档，第二档未确定");
                    //判断第一档
                    Pair<OptAdInfoInner, OptAdInfoInner> ilbPair = findCurrentAndNext(highAdLoadState, realList);
                    if (ilbPair != null) {
                        if (ilbPair.first != null) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加第一档：" + ilbPair.first.getInstanceId());
                            realList.remove(ilbPair.first);
                            result.add(ilbPair.first);
                            if (ilbPair.first.getRealEcpm() < ilcEcpm) {
                                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第一档价格比floor还低，还原，从高中低开始请求");
                                AdCacheStore.setAdmobPrice(admobIhcAd.getInstanceId(), 0);
                                AdCacheStore.setAdmobPrice(admobImcAd.getInstanceId(), 0);
                                AdCacheStore.setAdmobPrice(admobIlcAd.getInstanceId(), 0);
                                AdCacheStore.setCloudSmithInstance(placementId, platformId, 0, null);
                                AdCacheStore.setCloudSmithInstance(placementId, platformId, 1, null);
                                changed = true;
                            }
                        } else {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到第一档，添加Admob高，还原第一档");
                            //清空数据
                            AdCacheStore.setCloudSmithInstance(placementId, platformId, 0, null);
                            result.add(admobIhcAd);
                            changed = true;
                        }
                        if (highAdLoadState.isFlagged()) { // 第一档需要保护
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第一档需要保护");
                            OptAdInfoInner lowAdData = ilbPair.second;
                            if (lowAdData != null) {
                                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "]] 添加保护档：" + lowAdData.getInstanceId());
                                realList.remove(lowAdData);
                                result.add(lowAdData);
                            } else {
                                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到保护档");
                            }
                        }
                    } else {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到第一档与保护档组合，添加Admob高，还原第一档");
                        //清空数据
                        AdCacheStore.setCloudSmithInstance(placementId, platformId, 0, null);
                        result.add(admobIhcAd);
                        changed = true;
                    }
                    // Without imcEcpm slot 1 stays empty in this call; the floor-based seeding
                    // above fills it on a later call when ilcEcpm is known.
                    if (imcEcpm > 1e-12) {           //Admob中的价格
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有中价，开始寻找第二档");
                        OptAdInfoInner mediumAdData = findFloorAd(imcEcpm, realList);
                        if (mediumAdData != null) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 找到第二档，添加：" + mediumAdData.getInstanceId());
                            realList.remove(mediumAdData);
                            result.add(mediumAdData);
                            if (ihcEcpm <= 1e-12) {
                                admobIhcAd.setAndRestorePredictEcpm(mediumAdData.getRealEcpm() + mediumAdData.getRealEcpm() / 3);
                            }

                            PlacementLoadState mediumLoadState = new PlacementLoadState();
                            mediumLoadState.setTimestamp(placementId, platformId, mediumAdData.getInstanceId());
                            AdCacheStore.setCloudSmithInstance(placementId, platformId, 1, mediumLoadState);
                            changed = true;
                        } else {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有中价，未找到第二档");
                        }
                    }
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加Admob中兜底");
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加Admob低兜底");
                    result.add(admobImcAd);
                    result.add(admobIlcAd);
                    return result;
                }
            } catch (Throwable e) {
                // Catches any Throwable, including errors. The three leading units are appended
                // after anything the try had already added to result, then all three cached prices
                // and both slots are reset, so the next call starts from the leading units alone.
                result.add(admobIhcAd);
                result.add(admobImcAd);
                result.add(admobIlcAd);

                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 出现异常，还原，并添加高中低");
                AdCacheStore.setAdmobPrice(admobIhcAd.getInstanceId(), 0);
                AdCacheStore.setAdmobPrice(admobImcAd.getInstanceId(), 0);
                AdCacheStore.setAdmobPrice(admobIlcAd.getInstanceId(), 0);
                AdCacheStore.setCloudSmithInstance(placementId, platformId, 0, null);
                AdCacheStore.setCloudSmithInstance(placementId, platformId, 1, null);
                changed = true;

                // The failure message is passed to the registered listener, if there is one, as
                // event CS_INNER_ERROR under the key errorMsg; getMessage may return null.
                if (AdEventManager.getInstance().getEventListener() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMsg", e.getMessage());
                    AdEventManager.getInstance().getEventListener().onEvent("CS_INNER_ERROR", bundle);
                }
            }
        } else { // 未开启排列或 size 不大于 3，直接返回全部配置
            // With the arrangement disabled or three units or fewer, every unit is returned in its
            // configured order, and an empty input gives an empty result.
            if (rawAdList.size() > 0) {
                placementId = rawAdList.get(0).getPlacementId();
                platformId = rawAdList.get(0).getPlatformId();
            }
            result.addAll(rawAdList);
            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] =====================");
            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 配置小于三个，拉全配置");
        }
        return result;
    }


    /**
     * 通知广告加载结果：包含成功和失败的
     */
    public static void onLoadResult(Context context, OptAdInfoInner rItem, UUID groupId, boolean isSucceeded) {
        // Only a load of the unit held in slot 0 or slot 1 affects tier state; results for any
        // other unit are only logged. Slot 0 is checked first, so if both slots hold the same
        // instance only the first tier is updated.
        if (rItem == null) return;

        long instance = rItem.getInstanceId();
        int platformId = rItem.getPlatformId();
        String placementId = rItem.getPlacementId();
        AdLog.d(TAG + "notifyLoadResult instanceId : " + instance + " | isSucceeded : " + isSucceeded);

        PlacementLoadState highLoadState = AdCacheStore.getCloudSmithInstance(
                placementId, platformId, 0);
        PlacementLoadState mediumLoadState = AdCacheStore.getCloudSmithInstance(
                placementId, platformId, 1);

        // 第一档加载结果
        if (highLoadState != null && highLoadState.getTimestamp() == instance) {
            AdLog.d("algorithm", "[新CS][" + placementId + "] -----------------");
            AdLog.d("algorithm", "[新CS][" + placementId + "] 第一档加载结束，检查升降级情况");
            handleLoadResult(context, isSucceeded, groupId, rItem, highLoadState, 0);
        } else if (mediumLoadState != null && mediumLoadState.getTimestamp() == instance) {  // 第二档加载结果
            AdLog.d("algorithm", "[新CS][" + placementId + "] -----------------");
            AdLog.d("algorithm", "[新CS][" + placementId + "] 第二档加载结束，检查升降级情况");
            handleLoadResult(context, isSucceeded, groupId, rItem, mediumLoadState, 1);
        }
    }

    // 处理加载结果
    public static void handleLoadResult(Context context, boolean isSucceeded,
            UUID groupId, OptAdInfoInner nowAdData, PlacementLoadState loadState,
            int nowIndex) {
        if (loadState == null || nowAdData == null) {
            return;
        }
        // The tier number shown in logs, counting from 1.
        int level = nowIndex + 1;
        String placementId = nowAdData.getPlacementId();
        // 更新状态
        if (isSucceeded) {
            // recordSuccess and recordFailure update the state object in place; getCount and
            // getScore are read right after, for logging only.
            loadState.recordSuccess();
            AdLog.d("algorithm", "[新CS][" + placementId + "] 第" + level + "档 请求成功，当前请求次数："
                    + loadState.getCount() + " 最近4次成功率：" + loadState.getScore());
        } else {
            loadState.recordFailure();
            AdLog.d("algorithm", "[新CS][" + placementId + "] 第" + level + "档"
                    + "请求失败，当前请求次数：" + loadState.getCount() + " 最近4次成功率：" + loadState.getScore());
        }

        //降级里面优先级更低
        if (loadState.isBad()) {  // 不好，升级
            // isBad is checked before isGood, so a state reporting both moves up. A bad tier moves
            // to a higher-priced candidate and a good one to a lower-priced candidate; when the
            // move succeeds, a new state replaces this one in AdCacheStore.
            AdLog.d("algorithm", "[新CS][" + placementId + "] 第" + level + "档 发生升级");
            tryUpgrade(groupId, nowAdData, nowIndex);
        } else if (loadState.isGood()) {  // 好，降级
            AdLog.d("algorithm", "[新CS][" + placementId + "] 第" + level + "档 发生降级");
            tryDowngrade(groupId, nowAdData, nowIndex);
        } else {
            // With no move, the updated state is written back to its slot so the recorded outcome
            // is kept.
            AdCacheStore.setCloudSmithInstance(nowAdData.getPlacementId(),
                    nowAdData.getPlatformId(), nowIndex, loadState);
        }
    }

    // 尝试降级
    public static void tryDowngrade(UUID groupId, OptAdInfoInner nowAdData, int nowIndex) {
        // Mirrors tryUpgrade in the other direction: moves tier nowIndex to the candidate ranked
        // one step lower by weighted eCPM and reports change type 2. It does not call setFlagged
        // and does not move the other tier.
        if (nowAdData == null) {
            return;
        }
        String placementId = nowAdData.getPlacementId();
        int platformId = nowAdData.getPlatformId();

        Context context = AppContext.getInstance().getContext();
        AdPlacementData.AdPlacementRule rule = RemoteConfigManager.getInstance().getPlacementRule(
                context, placementId);
        if (null == rule) {
            return;
        }
        List<OptAdInfoInner> realList = getAdListForPlatform(rule, platformId);
        // 前三个是 Admob 高中低，之后的单元才参与升降级
        if (realList.size() <= 3) {
            return;
        }
        List<OptAdInfoInner> sortList = realList.subList(3, realList.size());  // 参与ecpm排序的列表
        sortByWeightEcpm(sortList);  // 降序排列
        AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 待选择列表：" + InMobiUtil.toDebugString(sortList));

        int nowIndexInList = -1;
        for (int i = 0; i < sortList.size(); i++) {
            OptAdInfoInner data = sortList.get(i);
            if (data != null && data.getInstanceId() == nowAdData.getInstanceId()) {
                nowIndexInList = i;
                break;
            }
        }
        if (nowIndexInList == -1) {  // 没有查找到广告单元
            AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 待选择列表中未找到广告单元，清空数据，返回");
            AdCacheStore.setCloudSmithInstance(placementId, platformId, nowIndex, null);
            return;
        }
        // The last candidate has nothing below it. Example: with four units, three leading plus
        // one candidate, that candidate is also last, so no downgrade can happen.
        if (nowIndexInList >= sortList.size() - 1) {
            AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 是最后级，降无可降，返回");
            return;
        }
        OptAdInfoInner nextAdData = sortList.get(nowIndexInList + 1);
        if (nextAdData == null) {
            AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 下一级为空，返回");
            return;
        }

        // As with upgrades, a tier may not move onto the other tier's unit. Example: candidates
        // [A, B, C] with tier 0 on A and tier 1 on B; downgrading tier 0 would land on B, so
        // nothing is stored.
        if (nowIndex == 0) {
            PlacementLoadState mediumAdLoadState = AdCacheStore.getCloudSmithInstance(placementId, platformId, 1);
            if (mediumAdLoadState != null && nextAdData.getInstanceId() == mediumAdLoadState.getTimestamp()) {
                AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 下一级被占，返回");
                return;
            }
        } else if (nowIndex == 1) {
            PlacementLoadState highAdLoadState = AdCacheStore.getCloudSmithInstance(placementId, platformId, 0);
            if (highAdLoadState != null && nextAdData.getInstanceId() == highAdLoadState.getTimestamp()) {
                AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 下一级被占，返回");
                return;
            }
        }
        // A new state replaces the stored one, and setFlagged is not called here, unlike an
        // upgrade of tier 0.
        PlacementLoadState loadState = new PlacementLoadState();
        AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 降到下一级：" + nextAdData.getInstanceId());
        loadState.setTimestamp(placementId, platformId, nextAdData.getInstanceId());
        AdCacheStore.setCloudSmithInstance(placementId, platformId, nowIndex, loadState);
        // 上报数据
        EventReporter.reportLayerChange(rule.getRuleId(), rule.getAdExtraInfo().getGroupId(), placementId,
                nowAdData, groupId, nextAdData, 2);
        // Raised only after the move was stored and reported; every early return above leaves the
        // flag as it was.
        changed = true;
    }

}
