/*
 * Turns a remote config response into lookup maps: placements by id, ADN entries by platform id,
 * placement ids by ad id, enabled platforms and event ids to report. The constructor walks
 * placements, then rules, then groups, then ads. Each rule gets one AdExtraInfo, and each ad is
 * stamped with its placement id, type, strategy mode, index, banner size and CPM weight. Each rule
 * also gets its instance ids joined into one string. The finished ad-id map goes to AdIdIndex.
 * Later, findRule picks a placement's rule for a network and caches the result.
 */
package ad.config;

import androidx.annotation.Nullable;

import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.ad.data.GroupData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optBean.net.AdConfigData;
import com.jalvator.ads.optBean.net.AdConfigRsp;
import com.jalvator.ads.optBean.net.AdPlacementData;
import com.jalvator.ads.optBean.net.AdPlacementData.AdPlacementMatcher;
import com.jalvator.ads.optBean.net.AdPlacementData.AdPlacementRule;

import lib.ads.core.ad.AdIdIndex;
import lib.ads.core.stat.extra.AdExtraInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告配置类，将广告配置信息整理为便于查询的映射
 *
 */
public class AdConfig {

    /**
     * 缓存 AdPlacementRule
     */
    public final Map<String, AdPlacementRule> ruleCache = new HashMap<>();

    /**
     * 广告配置中的广告位
     */
    public final Map<String, AdPlacementData> placements = new HashMap<>();

    /**
     * 广告ID与广告位ID的映射
     */
    public final Map<String, List<String>> placementIdsByAd = new HashMap<>();

    /**
     * 平台ID与ADN对象的映射
     */
    public final HashMap<Integer, AdnData> adnById = new HashMap<>();

    /**
     * 平台启用映射
     */
    public final HashMap<Integer, Boolean> platformEnabled = new HashMap<>();

    /**
     * 需要上报的事件ID
     */
    public final List<Integer> reportEventIds = new ArrayList<>();

    /**
     * 全局配置
     */
    public GlobalConfig globalConfig;

    /**
     * 国家
     */
    public String country = "";

    /**
     * 请求ID
     */
    public String requestId = "";

    /**
     * testmode
     */
    public int testMode;

    /**
     * 配置中的uarx
     */
    public List<Double> uarx;

    /**
     * A null response or null config data returns at once, leaving every map empty, country and
     * requestId as "", testMode 0 and globalConfig null.
     */
    public AdConfig(@Nullable AdConfigRsp config, boolean testMode) {
        if (config == null || config.getAdConfigData() == null)
            return;
        // 重置之前的映射
        placementIdsByAd.clear();
        platformEnabled.clear();
        // Stored as 1 or 0 and copied into every rule's AdExtraInfo below.
        this.testMode = testMode ? 1 : 0;

        AdConfigData adConfigData = config.getAdConfigData();
        globalConfig = adConfigData.getGlobalConfig();

        config.isTest();

        // 保存国家与请求ID
        this.country = config.getCountry();
        // Country and request id must be set before the placement loop, because each rule's
        // AdExtraInfo copies them.
        this.requestId = config.getRequestId();

        // 保存需要上报的事件ID
        if (config.getReportEventIds() != null && !config.getReportEventIds().isEmpty())
            reportEventIds.addAll(config.getReportEventIds());

        // 保存所有广告平台
        List<AdnData> adns = adConfigData.getAdns();
        // ADN entries are stored before any placement is walked, because the CPM weight lookup for
        // each ad reads adnById. If two ADNs share an id, the later one wins.
        if (adns != null) {
            for (AdnData adn : adns) {
                adnById.put(adn.getAdnId(), adn);
            }
        }

        // 保存所有广告位并检查参数配置
        List<AdPlacementData> placementdatas = adConfigData.getPlacements();
        if (placementdatas != null) {
            // A placement whose id repeats replaces the earlier entry in placements, but its rules
            // are still walked, so ads from both stay mapped to that id.
            for (AdPlacementData placement : placementdatas) {
                // 补充额外广告信息 广告位信息
                String placementId = placement.getPlacementId();
                placements.put(placementId, placement);
                int placementAdType = placement.getAdType();

                // 补充额外广告信息 聚合信息
                List<AdPlacementRule> rules = placement.getRules();
                if (rules == null)
                    continue;
                for (AdPlacementRule rule : rules) {
                    // There is one AdExtraInfo per rule, and the same object is set on the rule
                    // and on every ad of that rule.
                    AdExtraInfo adExtraInfo = new AdExtraInfo();
                    adExtraInfo.setCountry(country);
                    adExtraInfo.setRequestId(requestId);
                    adExtraInfo.setTestMode(this.testMode);
                    adExtraInfo.setPlacementId(placementId);
                    adExtraInfo.setAdType(placementAdType);
                    adExtraInfo.setRuleId(rule.getRuleId());
                    adExtraInfo.setAbtId(rule.getAbtId());
                    rule.setAdExtraInfo(adExtraInfo);

                    // 保存所有广告ID映射
                    List<GroupData> groups = rule.getGroups();
                    // A rule with no groups keeps its AdExtraInfo, but its instance ids are left
                    // untouched.
                    if (groups == null || groups.isEmpty()) {
                        continue;
                    }

                    StringBuilder build = new StringBuilder();

                    for (GroupData group : groups) {
                        List<OptAdInfoInner> ads = group.getAdList();
                        if (ads == null || ads.isEmpty()) {
                            continue;
                        }

                        // The index restarts at 0 for each group, so it is the ad's position
                        // within its group's list.
                        int index = 0;
                        for (OptAdInfoInner ad : ads) {
                            String adId = ad.getAdId();
                            // Placement ids per ad are kept without duplicates, in order of first
                            // appearance. For example, ad "a" listed under P1 twice and then under
                            // P2 gives ["P1","P2"].
                            List<String> placementIds = placementIdsByAd.get(adId);
                            if (placementIds == null) {
                                placementIds = new ArrayList<>();
                                placementIdsByAd.put(adId, placementIds);
                            }
                            if (!placementIds.contains(placementId)) {
                                placementIds.add(placementId);
                            }

                            // 为InstanceId拼接
                            build.append(",");
                            build.append(ad.getInstanceId());

                            // 广告ID与广告位ID映射
                            ad.setPlacementId(placementId);

                            // 广告ID与广告位类型映射
                            ad.setPlacementAdType(placement.getAdType());
                            // 设置广告位的策略模式
                            ad.setPlacementStrategyMode(rule.getSetting().getStrategyMode());
                            // 设置额外广告信息
                            ad.setAdExtraInfo(adExtraInfo);
                            // 设置广告渠道索引
                            ad.setIndex(index++);
                            // 设置BANNER尺寸
                            if (placementAdType == 1) {
                                ad.setBannerSize(1001);
                            } else if (placementAdType == 8) {
                                ad.setBannerSize(1002);
                            } else if (placementAdType == 7) {
                                ad.setBannerSize(1002);
                            }

                            // The default weight is 1.0. It is kept when the ADN is missing, has no
                            // weight map, or both lookups give null or 0.
                            ad.setCpmValueWeights(1.0);
                            // 广告开关，adConfig内的adList表示开启的广告平台
                            platformEnabled.put(ad.getPlatformId(), true);

                            // 预估CPM广告价值权重
                            AdnData adn = adnById.get(ad.getPlatformId());
                            Map<String, Double> cpmValueWeights = adn != null ? adn.getCpmValueWeights() : null;
                            if (cpmValueWeights == null) {
                                continue;
                            }
                            // 根据广告类型获取cpm价值权重
                            Double weight = cpmValueWeights.get(String.valueOf(ad.getAdType()));
                            if (weight != null && weight != 0) {
                                ad.setCpmValueWeights(weight);
                            } else { // 如果对应adType为空则使用0的权重，0表示所有类型权重
                                weight = cpmValueWeights.get("0");
                                if (weight != null && weight != 0) {
                                    ad.setCpmValueWeights(weight);
                                }
                            }
                        }
                    }
                    // The builder stays empty when no group had ads, so the rule gets "" in that
                    // case.
                    if (build.length() <= 1) {
                        rule.setInstanceIds("");
                        continue;
                    }
                    rule.setInstanceIds(build.substring(1, build.length()));
                }
            }
        }
        // Taken as-is from the response and may be null.
        uarx = config.getUarx();

        // The map is handed over only after every placement is walked, so AdIdIndex receives the
        // full ad-to-placement mapping.
        AdIdIndex.setAdPlacementIds(placementIdsByAd);
    }

    public Map<String, AdPlacementData> getPlacements() {
        return placements;
    }

    /**
     * 是否有某个广告位的某个广告平台
     *
     * @param placementId 广告位id
     * @param platform    广告平台
     * @return boolean
     */
    public boolean hasPlatform(String placementId, String platform) {
        // Only the first ad of each group is checked. Its platform id is compared as a string, so
        // platform "4" matches platform id 4.
        boolean isSupport = false;
        AdPlacementData placement = placements.get(placementId);
        if (placement != null && placement.getRules() != null) {
            // A placement without a rules list gives false, as in the constructor. The break below
            // leaves only the group loop, but the result is already true.
            for (AdPlacementRule adPlacementRule : placement.getRules()) {
                List<GroupData> groups = adPlacementRule.getGroups();
                if (groups != null) {
                    for (GroupData groupData : groups) {
                        if (groupData.getAdList() != null && groupData.getAdList().size() > 0) {
                            if (String.valueOf(groupData.getAdList().get(0).getPlatformId()).equals(platform)) {
                                isSupport = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return isSupport;
    }

    public HashMap<Integer, AdnData> getAdns() {
        return adnById;
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public int getTestMode() {
        return testMode;
    }

    public List<Double> getUarx() {
        return uarx;
    }

    /**
     * Only found rules are cached; a null result is worked out again on every call. The key is the
     * plain concatenation of the two strings, and a null network adds the text "null".
     */
    public AdPlacementRule findRule(String placementId, String network) {
        // 使用唯一键进行缓存管理，以区分同一placementId只有network不同的情况
        String ruleKey = placementId + network;

        // 尝试从ruleCache中获取规则
        AdPlacementRule cachedRule = ruleCache.get(ruleKey);
        if (cachedRule != null) {
            return cachedRule;
        }

        AdPlacementData placement = placements.get(placementId);
        if (placement == null) {
            return null;
        }

        List<AdPlacementRule> rules = placement.getRules();
        if (rules == null) {
            return null;
        }

        AdPlacementRule matchedRule = null;
        // Rules are tried in list order, and the first match wins. A rule with null or empty
        // matchers accepts anything, so a catch-all placed early hides every rule after it.
        for (AdPlacementRule rule : rules) {
            List<AdPlacementMatcher> matchers = rule.getMatchers();
            if (matchers == null) {
                // matchers为空的规则作为兜底规则，找到后跳出循环
                matchedRule = rule;
                break;
            }

            if (matchers.isEmpty()) {
                matchedRule = rule;
                break;
            } else {
                // 任意一个matcher匹配即命中该规则
                boolean matchAny = false;
                for (AdPlacementMatcher matcher : matchers) {
                    // 目前只处理广告网络维度的规则匹配
                    if ("network".equals(matcher.getDimension()) && network != null) {
                        if ("eq".equals(matcher.getOp()) && network.equals(matcher.getValue())) {
                            matchAny = true;
                            break;
                        }
                        // "in" needs a non-null values list holding an entry equal to the network;
                        // the comparison is exact and case-sensitive.
                        if ("in".equals(matcher.getOp()) && matcher.getValues() != null
                                && matcher.getValues().contains(network)) {
                            matchAny = true;
                            break;
                        }
                    }
                }

                if (matchAny) {
                    matchedRule = rule;
                    break;
                }
            }
        }

        if (matchedRule != null) {
            ruleCache.put(ruleKey, matchedRule);
        }

        return matchedRule;
    }


    public HashMap<Integer, Boolean> getPlatformEnabled() {
        return platformEnabled;
    }


    /**
     * Event ids are appended from each response and never cleared here, so a list holding
     * duplicates still answers correctly.
     */
    public boolean hasReportEvent(int eventId) {
        return reportEventIds.contains(eventId);
    }
}
