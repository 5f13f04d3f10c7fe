/*
 * Runs the SDK end to end under Robolectric. setUp installs a hand-built AdConfig in
 * RemoteConfigManager, starts the SDK against a local StubServer and gives it an activity. Each
 * format test then loads and shows through the public Opt* classes and checks the callback order
 * Events records. Loads run on worker threads while answers come through the paused main looper,
 * so await alternates real sleeps with idling that looper. The bid tests register extra platforms
 * in AdPlatformManager and call BidManager or BidDispatcher directly, checking prices keyed by
 * instance id.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;


import com.ironsource.mediationsdk.InterstitialActivity;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.adapter.pubnative.InitRunnable;
import com.jalvator.ads.adapter.pubnative.InitialisationCallback;
import com.jalvator.ads.adapter.pubnative.PubNativeAdPlatform;
import com.jalvator.ads.ad.data.GroupData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;
import com.jalvator.ads.optAdApi.OptAdSdk;
import com.jalvator.ads.optAdApi.ad.OptAppOpen;
import com.jalvator.ads.optAdApi.ad.OptBanner;
import com.jalvator.ads.optAdApi.ad.OptInterstitial;
import com.jalvator.ads.optAdApi.ad.OptReward;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptBannerType;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optBean.net.AdConfigData;
import com.jalvator.ads.optBean.net.AdConfigRsp;
import com.jalvator.ads.optBean.net.AdPlacementData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ad.config.AdConfig;
import ads.inmobi.InMobiBidAdapter;
import android.util.LongSparseArray;
import h.a0.a.bid.BidManager;
import h.a0.a.bid.BidResult;
import sdk.ads.core.base.config.AdBaseConfig;
import app.ads.config.RemoteConfigManager;
import com.cylerix.android.stubserver.StubServer;
import app.ads.config.AdPlatformManager;
import app.revenue.RevenueStore;
import sdk.ads.core.common.init.InitError;
import sdk.ads.core.common.init.InitListener;
import sdk.ads.core.lifecycle.ForegroundMonitor;
import sdk.ads.core.platform.factory.AdFactoryBase;

/**
 * Interstitial, rewarded, banner and app-open placements and client bidding through the public API: the config comes from the
 * layer's own config cache, the networks are the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdPlacementFlowTest {
    /**
     * Each id names one placement built in setUp; the tests load and show by these ids.
     */
    private static final String BANNER = "banner_test";
    private static final String OPEN = "open_test";
    private static final String OPEN_WATERFALL = "open_waterfall";
    private static final String INTERSTITIAL = "interstitial_test";
    private static final String REWARDED = "rewarded_test";

    /**
     * Static, so one server serves every test in the JVM; setUp starts it only while it is still
     * null.
     */
    private static StubServer stub;
    private Activity activity;

    /** The InMobi platform is not in the build; this one bids through the InMobi bid adapter. */
    public static class InMobiBidOnly extends AdFactoryBase {
        @Override
        public Class<? extends AdBaseConfig> getConfigClass() {
            return InMobiBuyer.class;
        }
    }

    /** InMobi's bid adapter with a buyer id, so its instances also take part in server-side bids. */
    public static class InMobiBuyer extends InMobiBidAdapter {
        @Override
        public String getBuyerUid(android.content.Context context) {
            return "inmobi-buyer";
        }
    }

    /**
     * Platform 13, whose init succeeds at once on the calling thread. PlatformRegistry builds its
     * factory from getShowAdapterClass, giving InMobiBidOnly, whose getConfig then builds an
     * InMobiBuyer.
     */
    static class InMobiBidPlatform extends AbstractAdPlatform {
        @Override
        public void initPlatform(InitListener listener) {
            listener.onInitSuccess(13);
        }

        @Override
        public int getAdPlatformId() {
            return 13;
        }

        @Override
        public Class<? extends AdFactoryBase> getShowAdapterClass() {
            return InMobiBidOnly.class;
        }
    }

    /** A bidding network whose SDK fails to start. */
    static class FailingBidPlatform extends InMobiBidPlatform {
        /**
         * Reports failure under id 16 but inherits the show adapter class, so a bidding config
         * still exists for it.
         */
        @Override
        public void initPlatform(InitListener listener) {
            listener.onInitFailure(16, sdk.ads.core.common.init.InitError.create("no network"));
        }

        @Override
        public int getAdPlatformId() {
            return 16;
        }
    }

    /**
     * Builds one placement with one rule (strategy mode 1, cache count 1) and one single-instance
     * group per ad id, each at eCPM 2.0. Instance ids are platform × 100 + ad type + 10 × layer,
     * so OPEN_WATERFALL (platform 4, type 5) gets 405 then 415. Group ids follow the layer: 0, 1.
     */
    private static AdPlacementData placement(String id, int adType, int platformId, String... adIds) {
        List<GroupData> groups = new ArrayList<>();
        for (String adId : adIds) { // one waterfall layer per ad id
            OptAdInfoInner ad = new OptAdInfoInner();
            ad.setAdId(adId);
            ad.setInstanceId(platformId * 100L + adType + 10L * groups.size());
            ad.setPlatformId(platformId);
            ad.setAdType(adType);
            ad.setEcpm(2.0);
            GroupData group = new GroupData();
            group.setGroupId(groups.size());
            group.setAdList(Collections.singletonList(ad));
            groups.add(group);
        }
        AdPlacementData.AdRuleSetting setting = new AdPlacementData.AdRuleSetting();
        setting.setStrategyMode(1);
        setting.setCacheCount(1);
        AdPlacementData.AdPlacementRule rule = new AdPlacementData.AdPlacementRule();
        rule.setRuleId(1);
        rule.setSetting(setting);
        rule.setGroups(groups);
        AdPlacementData placement = new AdPlacementData();
        placement.setPlacementId(id);
        placement.setAdType(adType);
        placement.setRules(Collections.singletonList(rule));
        return placement;
    }

    /**
     * Before each test, the config holds platform 7 (with an app key) and platform 4. It also
     * holds five placements: banner (type 1) and interstitial (type 2) on platform 7, and two
     * app-open placements (type 5) and a rewarded one (type 4) on platform 4. One app-open has a
     * single layer; the other has two, the first with an empty ad id.
     */
    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        if (stub == null) {
            stub = StubServer.start();
        }
        AdnData iron = new AdnData();
        iron.setAdnId(7);
        iron.setSdkKey("stub-app-key");
        AdnData admob = new AdnData(); // AdMob takes no key: the layer builds its platform by name
        admob.setAdnId(4);
        AdConfigData data = new AdConfigData();
        data.setAdns(new ArrayList<>(Arrays.asList(iron, admob)));
        data.setPlacements(new ArrayList<>(Arrays.asList(placement(BANNER, 1, 7, "iron_banner"), placement(OPEN, 5, 4, "admob_open"),
                placement(OPEN_WATERFALL, 5, 4, "", "admob_open_2"),
                placement(INTERSTITIAL, 2, 7, "iron_interstitial"), placement(REWARDED, 4, 4, "admob_rewarded"))));
        AdConfigRsp rsp = new AdConfigRsp();
        rsp.setAdConfigData(data);
        // The layer's config as its remote fetch builds it; the fetch itself goes to the stub
        // server, which has no ad config, so this one stays.
        RemoteConfigManager.getInstance().config = new AdConfig(rsp, false);
        // The ad URL points the SDK's remote requests at the local stub server.
        OptAdSdkConfig config = new OptAdSdkConfig.Builder().setAppId("1").setAppKey("k").setAdUrl(stub.url()).build();
        ForegroundMonitor.get(app); // as SafeApplication does at start
        // The monitor registers once per process; each test has a fresh Application.
        app.registerActivityLifecycleCallbacks(ForegroundMonitor.getInstance());
        OptAdSdk.initialize(app, config);
        // Started after initialize, so the layer's foreground monitor sees it come up.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OptAdSdk.setBaseActivity(activity);
    }

    /**
     * Advances the paused main looper by ms of virtual time, running every task due in that span,
     * delayed ones included.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** The layer loads on its own threads and answers on the main one: run both until done. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 20 ms real sleep plus 20 ms of looper time, about two seconds of
        // each. It returns quietly on timeout, so the assertion after each call is what reports a
        // failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
    }

    /**
     * Turns each callback into a string so tests can assert order. onAdLoadFirst and
     * onAdDelayReady leave no trace. A load end is stored as load: followed by its status.
     */
    static class Events implements OptAdLoadListener, OptAdRenderShowListener {
        final List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>(); // callbacks come from the layer's threads too

        @Override public void onAdLoadFirst(OptAdInfo adInfo) { }
        @Override public void onAdLoadEnd(OptStatus status, OptAdInfo adInfo, OptAdError error) { seen.add("load:" + status); }
        @Override public void onAdShowSuccess(OptAdInfo adInfo) { seen.add("shown"); }
        @Override public void onAdShowFailed(OptAdInfo adInfo, OptAdError error) { seen.add("showFailed:" + error.getCode()); }
        @Override public void onAdClicked(OptAdInfo adInfo) { seen.add("clicked"); }
        @Override public void onAdClose(OptAdInfo adInfo) { seen.add("closed"); }
        @Override public void onAdRefresh(OptAdInfo adInfo) { seen.add("refresh"); }
        @Override public void onAdDelayReady() { }
        @Override public void onAdReward(OptAdInfo adInfo, int rewardAmount) { seen.add("reward"); }
    }

    @Test
    public void bannerLoadsFromStandInAndRefreshesOnItsTimer() throws InterruptedException {
        Events events = new Events();
        OptBanner banner = new OptBanner(BANNER, OptBannerType.TYPE_BANNER_320_50);
        banner.loadAd(false, events);
        // Blocks until the banner's load is complete, or until await gives up.
        await(banner::isLoadComplete);
        assertTrue(events.seen.toString(), banner.isLoadComplete());
        assertNotNull(banner.isReady(BANNER));

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        banner.show(container, BANNER, events);
        idle(100);
        // The network's banner view becomes the container's first child. The sublist from the
        // first shown to the end holding only shown means nothing else was reported after the
        // show.
        assertTrue(container.getChildAt(0) instanceof IronSourceBannerLayout);
        assertEquals(Collections.singletonList("shown"), events.seen.subList(events.seen.indexOf("shown"), events.seen.size()));

        // 30 000 ms of looper time lets the banner's refresh timer fire without any real wait.
        idle(30_000);
        assertTrue(events.seen.toString(), events.seen.contains("refresh"));
        // The shown banner left the cache: a second show has nothing to put up.
        assertNull(banner.show(container, BANNER, events));
    }

    @Test
    public void appOpenLoadsShowsOnceClosesAndReportsRevenue() throws InterruptedException {
        Events events = new Events();
        OptAppOpen open = new OptAppOpen(OPEN);
        open.loadAd(false, events);
        await(open::isLoadComplete);
        assertTrue(events.seen.toString(), open.isLoadComplete());

        open.show(activity, OPEN, events);
        idle(100);
        // Within 100 ms of looper time and with no user action, both shown and closed have been
        // reported.
        assertTrue(events.seen.toString(), events.seen.contains("shown"));
        assertTrue(events.seen.toString(), events.seen.contains("closed"));
        // The impression's paid event carries no value, so the revenue comes from the configured
        // eCPM (2.0 per thousand) and is added to the day's revenue off the main thread.
        Application app = RuntimeEnvironment.getApplication();
        // Polls up to 40 times at 50 ms, about two seconds, for the background write; the expected
        // total is 2.0 / 1000 = 0.002.
        for (int i = 0; i < 40 && RevenueStore.getRevenue(app).doubleValue() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0.002, RevenueStore.getRevenue(app).doubleValue(), 1e-9);

        events.seen.clear();
        // The first show used the one cached ad. No looper time passes here, so showFailed must
        // already be the first event when show returns.
        open.show(activity, OPEN, events);
        assertTrue(events.seen.toString(), events.seen.get(0).startsWith("showFailed:"));
    }

    @Test
    public void interstitialLoadsShowsAndItsCloseCallbackRuns() throws InterruptedException {
        Events events = new Events();
        OptInterstitial interstitial = new OptInterstitial(INTERSTITIAL);
        interstitial.loadAd(false, events);
        await(interstitial::isLoadComplete);
        // isReady returns the cached ad's info, whose ad id is that of the placement's single
        // layer.
        assertEquals("iron_interstitial", interstitial.isReady(INTERSTITIAL).getAdId());

        interstitial.show(activity, INTERSTITIAL, events);
        idle(100);
        assertEquals(events.seen.toString(), "shown", events.seen.get(events.seen.size() - 1));
        // The stand-in's full-screen placeholder stays until the user leaves it (back).
        ActivityController<InterstitialActivity> ad = Robolectric.buildActivity(InterstitialActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Back, then a pause, stop and destroy of the full-screen activity built from the started
        // intent, ends the show. Only then may closed follow shown.
        ad.get().onBackPressed();
        ad.pause().stop().destroy();
        assertEquals(Arrays.asList("shown", "closed"), events.seen.subList(events.seen.indexOf("shown"), events.seen.size()));
    }

    @Test
    public void rewardedShowReportsTheRewardBeforeTheClose() throws InterruptedException {
        Events events = new Events();
        OptReward reward = new OptReward(REWARDED);
        reward.loadAd(false, events);
        await(reward::isLoadComplete);
        assertNotNull(events.seen.toString(), reward.isReady(REWARDED));

        reward.show(activity, REWARDED, events);
        idle(100);
        // The reward must fall between shown and closed, with nothing else after them.
        assertEquals(Arrays.asList("shown", "reward", "closed"), events.seen.subList(events.seen.indexOf("shown"), events.seen.size()));
    }

    @Test
    public void waterfallFallsToTheNextLayerWhenTheFirstHasNoFill() throws InterruptedException {
        Events events = new Events();
        OptAppOpen open = new OptAppOpen(OPEN_WATERFALL);
        open.loadAd(false, events);
        await(open::isLoadComplete);
        // The AdMob stand-in has no fill for an empty unit id: the second layer's ad is cached.
        assertEquals("admob_open_2", open.isReady(OPEN_WATERFALL).getAdId());
        // The empty first layer yields no load event of its own: the whole waterfall reports one
        // success.
        assertEquals(Collections.singletonList("load:STATUS_SUCCESS"), events.seen);
    }

    @Test
    public void clientBidAsksOnlyBiddingInstancesAndReturnsTheirPrice() throws InterruptedException {
        // Registers platform 13, so the bid request finds a factory with a bidding config for it.
        AdPlatformManager.getInstance().addPlatform(new InMobiBidPlatform());
        OptAdInfoInner bidding = new OptAdInfoInner();
        bidding.setAdId("1001");
        bidding.setInstanceId(1301);
        bidding.setPlatformId(13);
        bidding.setAdType(2);
        // Bid type 2 makes this instance a bidder. The second instance keeps the default type and
        // is left out of the answer.
        bidding.setBidType(2);
        OptAdInfoInner waterfall = new OptAdInfoInner();
        waterfall.setAdId("1002");
        waterfall.setInstanceId(1302);
        waterfall.setPlatformId(13);
        waterfall.setAdType(2);
        List<LongSparseArray<BidResult>> answers = new ArrayList<>();
        BidManager.getInstance().requestBids(activity, "bid_test", Arrays.asList(bidding, waterfall), answers::add);
        await(() -> !answers.isEmpty());
        // One answer with a single entry, 1301 priced at 1.0; 1302 has no entry.
        assertEquals(1, answers.get(0).size());
        assertEquals(1.0, answers.get(0).get(1301).getPrice(), 1e-9);
    }

    @Test
    public void clientBidKeepsThePriceOfOneNetworkWhenAnotherFailsToStart() throws InterruptedException {
        AdPlatformManager.getInstance().addPlatform(new InMobiBidPlatform());
        // Platform 16's init fails, so only platform 13's instance can return a price.
        AdPlatformManager.getInstance().addPlatform(new FailingBidPlatform());
        OptAdInfoInner working = new OptAdInfoInner();
        working.setAdId("1003");
        working.setInstanceId(1303);
        working.setPlatformId(13);
        working.setAdType(2);
        working.setBidType(2);
        OptAdInfoInner failing = new OptAdInfoInner();
        failing.setAdId("1601");
        failing.setInstanceId(1601);
        failing.setPlatformId(16);
        failing.setAdType(2);
        failing.setBidType(2);
        List<LongSparseArray<BidResult>> answers = new java.util.concurrent.CopyOnWriteArrayList<>();
        BidManager.getInstance().requestBids(activity, "bid_test", Arrays.asList(working, failing), answers::add);
        await(() -> !answers.isEmpty());
        // A further 100 ms of looper time after the first answer checks that no second callback
        // arrives and that the answer kept 1303's price.
        idle(100);
        assertEquals(1, answers.size());
        assertNotNull(answers.get(0));
        assertEquals(1, answers.get(0).size());
        assertEquals(1.0, answers.get(0).get(1303).getPrice(), 1e-9);
    }

    @Test
    public void serverAndClientBidsOfOnePlacementAreJoinedByInstance() throws InterruptedException {
        AdPlatformManager.getInstance().addPlatform(new InMobiBidPlatform());
        OptAdInfoInner s2s = new OptAdInfoInner();
        s2s.setAdId("2001");
        s2s.setInstanceId(1311);
        s2s.setPlatformId(13);
        s2s.setAdType(1); // a 320x50 banner slot
        // Bid type 1 is the server-priced kind, while c2s with type 2 is priced on the device, as
        // the assertions below show.
        s2s.setBidType(1);
        OptAdInfoInner c2s = new OptAdInfoInner();
        c2s.setAdId("2002");
        c2s.setInstanceId(1312);
        c2s.setPlatformId(13);
        c2s.setAdType(2);
        c2s.setBidType(2);
        // The rule carries only this extra info, with the placement id; it has no groups or
        // setting.
        lib.ads.core.stat.extra.AdExtraInfo extra = new lib.ads.core.stat.extra.AdExtraInfo();
        extra.setPlacementId("bid_dispatch");
        AdPlacementData.AdPlacementRule rule = new AdPlacementData.AdPlacementRule();
        rule.setAdExtraInfo(extra);
        List<LongSparseArray<BidResult>> answers = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The layer's API client keeps the ad URL of the first start in this JVM: rebuild it on this stub.
        app.ads.remote.AdApiHolder.reset();
        // The callback fires once, with both kinds of bid joined in a single array keyed by
        // instance id.
        h.a0.a.bid.BidDispatcher.dispatchBids(rule, Arrays.asList(s2s, c2s), new h.a0.a.bid.DispatchCallback() {
            @Override
            public void onBids(LongSparseArray<BidResult> bids) {
                answers.add(bids);
            }
        });
        await(() -> !answers.isEmpty());
        assertEquals(1, answers.size());
        // The bid server priced the banner slot, the network the client-side one.
        assertEquals(0.16, answers.get(0).get(1311).getPrice(), 1e-9);
        assertEquals(1.0, answers.get(0).get(1312).getPrice(), 1e-9);
    }

    @Test
    public void pubNativeInitialisationThatFailsIsReportedAsAFailure() {
        final List<String> results = new ArrayList<>();
        InitListener listener = new InitListener() {
            @Override
            public void onInitSuccess(int platformId) {
                results.add("success:" + platformId);
            }

            @Override
            public void onInitFailure(int platformId, InitError error) {
                results.add("failure:" + platformId);
            }
        };
        // The same platform object and token are used both times, and the outcome follows only the
        // flag given to onInitialisationFinished. false reports failure and true reports success,
        // both under platform id 2.
        PubNativeAdPlatform platform = new PubNativeAdPlatform("wrong-token");
        new InitialisationCallback(new InitRunnable(platform, listener)).onInitialisationFinished(false);
        new InitialisationCallback(new InitRunnable(platform, listener)).onInitialisationFinished(true);
        assertEquals(Arrays.asList("failure:2", "success:2"), results);
    }
}
