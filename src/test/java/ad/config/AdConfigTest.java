/*
 * Builds AdConfig from an AdConfigRsp assembled in code, then checks two things. First, the rule
 * findRule picks for a placement and network. Second, what construction writes back into the
 * instance objects: the joined instance ids, the placement id, the index in the group, the
 * strategy mode and the cpm weight. The tests keep references to the very objects handed in, so
 * they can assert identity and read those written fields. Edge cases cover a network absent from
 * the adns list and a placement with no rules.
 */
package ad.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.GroupData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optBean.net.AdConfigData;
import com.jalvator.ads.optBean.net.AdConfigRsp;
import com.jalvator.ads.optBean.net.AdPlacementData;
import com.jalvator.ads.optBean.net.AdPlacementData.AdPlacementMatcher;
import com.jalvator.ads.optBean.net.AdPlacementData.AdPlacementRule;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** Rule choice by network, and what the config fills into each waterfall instance. */
public class AdConfigTest {

    /**
     * Builds an instance whose ad id is "ad" followed by the instance id. For example, ad(11, 4,
     * 2) gives ad11 on platform 4 with ad type 2.
     */
    private static OptAdInfoInner ad(long instanceId, int platformId, int adType) {
        OptAdInfoInner ad = new OptAdInfoInner();
        ad.setAdId("ad" + instanceId);
        ad.setInstanceId(instanceId);
        ad.setPlatformId(platformId);
        ad.setAdType(adType);
        return ad;
    }

    /**
     * Puts all the given ads in one group under a single rule with strategy mode 2. A null matcher
     * leaves the matcher list null, and that is how the catch-all rule below is formed.
     */
    private static AdPlacementRule rule(long ruleId, AdPlacementMatcher matcher, OptAdInfoInner... ads) {
        AdPlacementRule rule = new AdPlacementRule();
        rule.setRuleId(ruleId);
        rule.setMatchers(matcher == null ? null : Collections.singletonList(matcher));
        AdPlacementData.AdRuleSetting setting = new AdPlacementData.AdRuleSetting();
        setting.setStrategyMode(2);
        rule.setSetting(setting);
        GroupData group = new GroupData();
        group.setAdList(Arrays.asList(ads));
        rule.setGroups(Collections.singletonList(group));
        return rule;
    }

    /**
     * Builds a matcher on the network dimension. The wifi rule uses op eq with a single value. The
     * mobile rule uses op in with a null value and a list. Called with no extra arguments, values
     * is an empty list, not null.
     */
    private static AdPlacementMatcher network(String op, String value, String... values) {
        AdPlacementMatcher matcher = new AdPlacementMatcher();
        matcher.setDimension("network");
        matcher.setOp(op);
        matcher.setValue(value);
        matcher.setValues(Arrays.asList(values));
        return matcher;
    }

    /**
     * Set by config(), so each test can compare these exact objects with what AdConfig returns or
     * wrote into them.
     */
    private AdPlacementRule wifi, mobile, fallback;
    private OptAdInfoInner a11, a12, a21;

    /**
     * Placement p1 holds three rules in this order: wifi (instance 11 on platform 4, 12 on
     * platform 13), mobile (21) and a catch-all (31). Platform 4 has weights only under key "0"
     * (0.5). Platform 13 has "2" at 2.0 and "0" at 0.5. Each call builds fresh objects, so tests
     * do not share state.
     */
    private AdConfig config() {
        a11 = ad(11, 4, 2);
        a12 = ad(12, 13, 2);
        a21 = ad(21, 4, 2);
        wifi = rule(1, network("eq", "wifi"), a11, a12);
        mobile = rule(2, network("in", null, "4g", "5g"), a21);
        fallback = rule(3, null, ad(31, 4, 2));
        AdPlacementData placement = new AdPlacementData();
        placement.setPlacementId("p1");
        placement.setAdType(2);
        placement.setRules(Arrays.asList(wifi, mobile, fallback));

        AdnData admob = new AdnData();
        admob.setAdnId(4);
        Map<String, Double> weights = new HashMap<>();
        weights.put("0", 0.5);
        admob.setCpmValueWeights(weights);
        AdnData inmobi = new AdnData();
        inmobi.setAdnId(13);
        Map<String, Double> inmobiWeights = new HashMap<>();
        inmobiWeights.put("2", 2.0);
        inmobiWeights.put("0", 0.5);
        inmobi.setCpmValueWeights(inmobiWeights);

        AdConfigData data = new AdConfigData();
        data.setAdns(Arrays.asList(admob, inmobi));
        data.setPlacements(Collections.singletonList(placement));
        AdConfigRsp rsp = new AdConfigRsp();
        rsp.setAdConfigData(data);
        return new AdConfig(rsp, false);
    }

    @Test
    public void firstRuleMatchingTheNetworkWinsElseTheCatchAll() {
        // wifi matches the eq rule and 5g is in the mobile list. 3g matches neither and falls to
        // the rule without matchers. An unknown placement yields null, not a fallback.
        AdConfig config = config();
        assertSame(wifi, config.findRule("p1", "wifi"));
        assertSame(mobile, config.findRule("p1", "5g"));
        assertSame(fallback, config.findRule("p1", "3g"));
        assertNull(config.findRule("other", "wifi"));
    }

    @Test
    public void instancesGetPlacementDataAndWeights() {
        AdConfig config = config();
        // Instance ids are joined with commas in group order. a12 sits second in its group, so its
        // index is 1, and it takes the placement id and the rule's strategy mode 2.
        assertEquals("11,12", wifi.getInstanceIds());
        assertEquals("p1", a12.getPlacementId());
        assertEquals(1, a12.getIndex());
        assertEquals(2, a12.getPlacementStrategyMode());
        // a12 is platform 13, type 2, and finds key "2", so its weight is 2.0. a11's platform 4
        // has no "2" key, and a11 gets the "0" entry, 0.5.
        assertEquals(0.5, a11.getCpmValueWeights(), 0);
        assertEquals(2.0, a12.getCpmValueWeights(), 0);
        // The enabled map is keyed by platform id, and platform 13, which only a12 uses, is marked
        // TRUE.
        assertEquals(Boolean.TRUE, config.getPlatformEnabled().get(13));
    }

    @Test
    public void instanceOfAnUnlistedNetworkKeepsWeightOne() {
        // No adns list is set at all, so platform 99 has no weights, and the instance keeps a
        // weight of 1.0.
        OptAdInfoInner orphan = ad(41, 99, 2);
        AdPlacementData placement = new AdPlacementData();
        placement.setPlacementId("p2");
        placement.setRules(Collections.singletonList(rule(4, null, orphan)));
        AdConfigData data = new AdConfigData();
        data.setPlacements(Collections.singletonList(placement));
        AdConfigRsp rsp = new AdConfigRsp();
        rsp.setAdConfigData(data);
        new AdConfig(rsp, false);
        assertEquals(1.0, orphan.getCpmValueWeights(), 0);
    }

    @Test
    public void placementWithoutRulesHasNoRuleAndNoPlatform() {
        // With no rules, findRule has nothing to return, even for a common network. hasPlatform
        // also reports false; it takes the platform id as a string.
        AdPlacementData placement = new AdPlacementData();
        placement.setPlacementId("p3");
        AdConfigData data = new AdConfigData();
        data.setPlacements(Collections.singletonList(placement));
        AdConfigRsp rsp = new AdConfigRsp();
        rsp.setAdConfigData(data);
        AdConfig config = new AdConfig(rsp, false);
        assertNull(config.findRule("p3", "wifi"));
        assertFalse(config.hasPlatform("p3", "4"));
    }
}
