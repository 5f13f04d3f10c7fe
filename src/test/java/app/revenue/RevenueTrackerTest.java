/*
 * Checks the daily revenue sum and the topx level. The test swaps in a remote AdConfig with
 * thresholds 5, 2 and 1, then clears today's revenue and level. It reports two paid events and
 * waits for the sum, which is computed off the test thread, before reading the level. The shared
 * RemoteConfigManager config and the stored values are restored in finally.
 */
package app.revenue;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jalvator.ads.optBean.net.AdConfigData;
import com.jalvator.ads.optBean.net.AdConfigRsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import ad.config.AdConfig;
import app.ads.config.RemoteConfigManager;
import app.config.AppContext;
import sdk.ads.core.base.bid.AdBidListener;

/** Paid ad events add up to the day's revenue, and each top-x threshold crossed raises the saved level once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RevenueTrackerTest {

    /**
     * Polls every 20 ms, up to 100 times (about 2 s), until the stored revenue reaches expected.
     * It then sleeps 50 ms more and returns without failing, even if the target was never reached;
     * the assertions catch that.
     */
    private static void awaitRevenue(Application app, double expected) throws InterruptedException {
        for (int i = 0; i < 100 && RevenueStore.getRevenue(app).doubleValue() < expected; i++) {
            Thread.sleep(20); // summed on the layer's bid thread
        }
        Thread.sleep(50);
    }

    @Test
    public void paidEventsSumUpAndRaiseTheTopxLevel() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(app); // the tracker stores on the SDK's application
        // Kept so the finally block can put the singleton's config back for other tests.
        AdConfig saved = RemoteConfigManager.getInstance().config;
        try {
            AdConfigRsp rsp = new AdConfigRsp();
            rsp.setAdConfigData(new AdConfigData());
            rsp.setUarx(Arrays.asList(5.0, 2.0, 1.0)); // thresholds in USD, highest first
            RemoteConfigManager.getInstance().config = new AdConfig(rsp, false);
            // Start from a known state: day reset, revenue cleared, level 0.
            RevenueTracker.resetIfNewDay(app);
            RevenueStore.clearRevenue(app);
            RevenueTracker.saveTopxLevel(app, 0);

            RevenueTracker.trackRevenue(new AdBidListener(500, "USD", 1, "a", 2)); // eCPM 500: 0.5 USD
            awaitRevenue(app, 0.5);
            // 0.5 USD is below the lowest threshold of 1, so the level stays 0.
            assertEquals(0, RevenueTracker.getTopxLevel(app));

            // eCPM 2000 adds 2.0 USD, bringing the total to 2.5.
            RevenueTracker.trackRevenue(new AdBidListener(2000, "USD", 1, "a", 2));
            awaitRevenue(app, 2.5);
            assertEquals(2.5, RevenueStore.getRevenue(app).doubleValue(), 1e-9);
            assertEquals(2, RevenueTracker.getTopxLevel(app)); // passed 1 and 2, not 5
        } finally {
            RemoteConfigManager.getInstance().config = saved;
            RevenueStore.clearRevenue(app);
            RevenueTracker.saveTopxLevel(app, 0);
        }
    }
}
