package com.cloud.hisavana.sdk.api.adx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** HiSavana's banner view (J83) over the network stand-in: load, then shown only on showAd. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TBannerViewTest {

    @Test
    public void bannerLoadsAndShowsOnlyWhenAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TBannerView banner = new TBannerView(activity, "hs_banner_1");
        assertEquals(-1, banner.getAdStatus());
        banner.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banner.isReady());
        assertEquals(0, banner.getAdStatus());
        assertEquals(View.GONE, banner.getChildAt(0).getVisibility());
        banner.showAd();
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
        banner.destroy();
        assertFalse(banner.isReady());
    }
}
