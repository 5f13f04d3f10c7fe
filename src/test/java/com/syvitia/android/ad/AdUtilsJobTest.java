package com.syvitia.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.model.SimpleGoogleAdmob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J82: the older self-served ad layer loads an AdMob interstitial unit from its config and shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdUtilsJobTest {

    @Test
    public void interstitialLoadsFromUnitConfigThenShowsAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // Unit 123: an interstitial (type 2) served by one AdMob unit (key 2).
        SharedprefApi.saveSplashResponse(app,
                "{\"123\":{\"type\":2,\"name\":\"inter\",\"thirdAdInfo\":[{\"key\":2,\"code\":\"ca-app-pub-1\",\"sort\":1}]}}");
        IGGAds.getInstance().init(app, "token", "ad-app", "guest", "en", "android-id", null, null);

        final List<String> events = new ArrayList<>();
        AdUtils.getInstance().showInterstitial(app, 123, new SimpleGoogleAdmob() {
            @Override
            public void loadAdSuccess(int adType, int positionId) {
                events.add("loaded " + adType + " " + positionId);
            }

            @Override
            public void close(int adType, int positionId) {
                events.add("closed " + adType + " " + positionId);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdUtils.getInstance().isAdLoaded(123));

        assertTrue(AdUtils.getInstance().showInterstitialByName(123, "Home_Insert"));
        shadowOf(Looper.getMainLooper()).idle();
        // The ad's full-screen placeholder is on top; the user leaves it with back.
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ad.get().onBackPressed();
        ad.pause().stop().destroy();

        assertEquals("loaded 2 123", events.get(0));
        assertTrue(events.contains("closed 2 123"));
        assertFalse(AdUtils.getInstance().isAdLoaded(123));
    }
}
