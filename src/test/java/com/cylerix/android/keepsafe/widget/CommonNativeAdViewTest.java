package com.cylerix.android.keepsafe.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The native ad templates of the result pages: which asset views each registers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonNativeAdViewTest {

    @Test
    public void templatesRegisterTheirAssetViewsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonNativeAdView big = new CommonNativeAdView(activity, null);
        UnifiedNativeAdView adView = big.getAdView();
        assertNotNull(adView.getMediaView());
        assertNotNull(adView.getIconView());
        assertNotNull(adView.getCallToActionView());
        assertSame(adView, big.getAdView());

        // The second template has no icon, the small banner template no media view.
        assertNull(new CommonNativeNoIconAdView(activity, null).getAdView().getIconView());
        assertNull(new CommonNativeBannerAdView(activity, null).getAdView().getMediaView());
    }
}
