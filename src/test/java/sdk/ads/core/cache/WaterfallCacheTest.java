/*
 * Checks the ad SDK's ordering and timing rules with controlled inputs. The waterfall sort and the
 * frequency pruning run on plain lists. The cache test overrides now() to read the test's clock
 * field and moves time by adding milliseconds to it. The last test replaces the
 * RemoteConfigManager singleton's config and restores it in a finally block.
 */
package sdk.ads.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import ad.config.AdConfig;
import ad.frequency.ShowFrequencyLimiter;
import ad.frequency.TryLayerManager;
import ad.wrapper.BaseAd;
import app.ads.config.RemoteConfigManager;
import app.config.AppContext;
import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.data.ShowFrequencyInterval;
import com.jalvator.ads.optBean.net.AdConfigData;
import com.jalvator.ads.optBean.net.AdConfigRsp;
import com.jalvator.ads.optActualAd.ad.ActualAd;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Waterfall order, cache order and expiry, and the pruning of the show-frequency window. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WaterfallCacheTest {

    /**
     * Starting time read by the cache through now(); each test step moves it forward.
     */
    private long clock = 1_000_000L;

    /**
     * A null weight leaves the eCPM unweighted.
     */
    private static OptAdInfoInner info(double ecpm, Double weight) {
        OptAdInfoInner info = new OptAdInfoInner();
        info.setEcpm(ecpm);
        info.setCpmValueWeights(weight);
        return info;
    }

    /**
     * The anonymous BaseAd's createAd returns null, so no real network ad is built. The eCPM is
     * set both on the info and on the wrapper.
     */
    private static BaseAd<ActualAd> ad(double ecpm) {
        BaseAd<ActualAd> ad = new BaseAd<ActualAd>(RuntimeEnvironment.getApplication(), 0, "p", "s",
                info(ecpm, null), null, null) {
            @Override
            public ActualAd createAd(OptAdInfoInner adInfo) {
                return null;
            }
        };
        ad.setEcpm(ecpm);
        return ad;
    }

    @Test
    public void waterfallIsOrderedByWeightedEcpm() {
        OptAdInfoInner low = info(1.0, null);
        OptAdInfoInner weighted = info(1.0, 3.0);
        OptAdInfoInner high = info(2.0, null);
        List<OptAdInfoInner> list = new ArrayList<>(Arrays.asList(low, high, weighted));
        TryLayerManager.sortByWeightEcpm(list);
        // Descending order: 1.0 with weight 3.0 must rank above 2.0 unweighted, and 1.0 unweighted
        // comes last.
        assertEquals(Arrays.asList(weighted, high, low), list);
    }

    @Test
    public void cacheServesBestAdAndDropsExpiredOnes() {
        // Ads live for 1000 ms, measured against the overridden clock.
        CacheManager<BaseAd<ActualAd>> cache = new CacheManager<BaseAd<ActualAd>>(1000L) {
            @Override
            protected long now() {
                return clock;
            }
        };
        BaseAd<ActualAd> cheap = ad(1.0);
        BaseAd<ActualAd> rich = ad(5.0);
        cache.addAd("p", cheap);
        clock += 600;
        cache.addAd("p", rich);
        // The richer ad is served even though it was added later.
        assertSame(rich, cache.getAd("p"));
        // Two ads are still live: cheap is 600 ms old and rich is 0 ms old.
        assertEquals(2, cache.getStatus("p"));

        clock += 500; // cheap is 1100 ms old, rich 500 ms
        // Cheap is past 1000 ms, so only rich remains.
        assertEquals(1, cache.getStatus("p"));
        clock += 500;
        // Rich is now exactly 1000 ms old and already counts as expired.
        assertNull(cache.getAd("p"));
    }

    @Test
    public void frequencyWindowDropsOnlyOldShows() {
        List<Long> shows = new ArrayList<>(Arrays.asList(930L, 940L, 990L));
        // With now 1000 and a window of 60, 930 is 70 old and is dropped, while 940 is exactly 60
        // old and is kept.
        new ShowFrequencyLimiter().pruneExpired(shows, 1000L, 60);
        assertEquals(Arrays.asList(940L, 990L), shows);
    }

    @Test
    public void networkWithoutCapsIsNotBlockedByTheCapsOfTheNetworkCheckedBefore() {
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // The singleton's config is saved here so the finally block can restore it for other
        // tests.
        AdConfig saved = RemoteConfigManager.getInstance().config;
        try {
            ShowFrequencyInterval noShows = new ShowFrequencyInterval();
            noShows.setInterval(3600);
            // A limit of 0 allows no shows in the 3600 window for network 4.
            noShows.setLimit(0);
            noShows.setBlockDuration(600);
            AdnData capped = new AdnData();
            capped.setAdnId(4);
            capped.setShowFrequencyIntervalMap(Collections.singletonMap("global", noShows));
            AdConfigData data = new AdConfigData();
            data.setAdns(Collections.singletonList(capped));
            AdConfigRsp rsp = new AdConfigRsp();
            rsp.setAdConfigData(data);
            RemoteConfigManager.getInstance().config = new AdConfig(rsp, false);

            OptAdInfoInner cappedAd = info(1.0, null);
            cappedAd.setPlatformId(4);
            OptAdInfoInner freeAd = info(1.0, null);
            freeAd.setPlatformId(13); // no config for this network
            ShowFrequencyLimiter limiter = new ShowFrequencyLimiter();
            // The result is ignored; this check of network 4 runs first so that any state it
            // leaves could affect the check of the next network.
            limiter.shouldBlockShow(cappedAd);
            limiter.recordShow(freeAd);
            // Network 13 has one recorded show and no caps, so it must not be blocked.
            assertFalse(limiter.shouldBlockShow(freeAd));
        } finally {
            RemoteConfigManager.getInstance().config = saved;
        }
    }
}
