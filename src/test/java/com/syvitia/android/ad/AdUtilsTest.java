package com.syvitia.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.model.SimpleGoogleAdmob;
import com.syvitia.android.ad.view.nativetemplates.TemplateView;
import com.syvitia.android.ad.view.show.ShowAdViewNative;
import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The older self-served ad layer loads an AdMob interstitial unit from its config and shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdUtilsTest {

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

    /** With no network unit left, the layer's own ad from the config's backup list opens on its own full-screen page. */
    @Test
    public void selfServedInterstitialOpensItsOwnPage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true); // a screen the manifest does not declare is refused, as on a phone
        SharedprefApi.saveSplashResponse(app, "{\"124\":{\"type\":2,\"name\":\"inter\",\"thirdAdInfo\":[]}}");
        SharedprefApi.putString(app, "2", "[{\"unitId\":124,\"type\":2,\"title\":\"Own ad\"}]"); // the backup list for type 2
        IGGAds.getInstance().init(app, "token", "ad-app", "guest", "en", "android-id", null, null);

        AdUtils.getInstance().showInterstitial(app, 124, new SimpleGoogleAdmob());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdUtils.getInstance().isAdLoaded(124));

        assertTrue(AdUtils.getInstance().showInterstitialByName(124, "Home_Insert"));
        android.content.Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(com.syvitia.android.ad.view.show.AdActivity.class.getName(), page.getComponent().getClassName());
        com.syvitia.android.ad.view.show.AdActivity shown = Robolectric.buildActivity(com.syvitia.android.ad.view.show.AdActivity.class, page).setup().get();
        assertFalse(shown.isFinishing()); // it holds the layer's own interstitial
        assertFalse(AdUtils.getInstance().isAdLoaded(124));
    }

    /** A loaded AdMob native ad shows in the layer's own template when the host sets no colours. */
    @Test
    public void nativeAdShowsInTheLayersTemplate() {
        Application app = RuntimeEnvironment.getApplication();
        // Unit 125: a native ad (type 3) served by one AdMob unit (key 2).
        SharedprefApi.saveSplashResponse(app,
                "{\"125\":{\"type\":3,\"name\":\"native\",\"thirdAdInfo\":[{\"key\":2,\"code\":\"ca-app-pub-2\",\"sort\":1}]}}");
        IGGAds.getInstance().init(app, "token", "ad-app", "guest", "en", "android-id", null, null);

        AdUtils.getInstance().showNativeAd(app, 125, new SimpleGoogleAdmob());
        shadowOf(Looper.getMainLooper()).idle();
        ShowAdViewNative loaded = AdUtils.getInstance().takeNativeAd(125);
        FrameLayout container = new FrameLayout(app);
        loaded.showNativeAd(container, 1, R.layout.view_native, R.layout.layout_self_ad, 0, "Home_Native");

        TemplateView template = container.findViewById(R.id.my_template_small);
        assertEquals(View.VISIBLE, template.getVisibility());
        assertEquals("Ad", ((TextView) template.getNativeAdView().getHeadlineView()).getText().toString());
    }
}
