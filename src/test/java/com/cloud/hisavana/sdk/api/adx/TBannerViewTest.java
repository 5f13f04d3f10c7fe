/*
 * Exercises TBannerView in a plain Activity. loadAd completes once the main looper idles, and the
 * banner's first child stays GONE until showAd. A click on the child starts TAdExposureActivity,
 * whose WebView loads a landing address carrying the banner's placement id. The last test gives
 * the landing page's WebViewClient an untrusted-certificate error and presses the positive button
 * of the dialog it shows. It expects the handler to be cancelled, never proceeded, and the page to
 * stay open.
 */
package com.cloud.hisavana.sdk.api.adx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.common.activity.TAdExposureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/** HiSavana's banner view over the network stand-in: load, then shown only on showAd; a click opens the landing page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TBannerViewTest {

    @Test
    public void bannerLoadsAndShowsOnlyWhenAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TBannerView banner = new TBannerView(activity, "hs_banner_1");
        // -1 before any load; 0 once loaded.
        assertEquals(-1, banner.getAdStatus());
        banner.loadAd();
        // Loading finishes through tasks posted to the main looper, so idle() must run before
        // isReady.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banner.isReady());
        assertEquals(0, banner.getAdStatus());
        // Loaded but not yet shown, so the ad child is hidden.
        assertEquals(View.GONE, banner.getChildAt(0).getVisibility());
        banner.showAd();
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
        banner.destroy();
        // After destroy the banner no longer reports ready.
        assertFalse(banner.isReady());
    }

    @Test
    public void clickOpensTheLandingPageOnTheAdsClickUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TBannerView banner = new TBannerView(activity, "hs_banner_2");
        banner.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        banner.showAd();
        banner.getChildAt(0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TAdExposureActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is built into a real activity, so the test can inspect what it loads.
        TAdExposureActivity landing = Robolectric.buildActivity(TAdExposureActivity.class, started).setup().get();
        assertFalse(landing.isFinishing());
        android.webkit.WebView web = landing.findViewById(R.id.wv_webview);
        // The landing address ends with the placement id passed to this banner's constructor.
        assertEquals("https://landing.example/ad?placement=hs_banner_2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void continueOnAnUntrustedCertificateCancelsTheLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TBannerView banner = new TBannerView(activity, "hs_banner_3");
        banner.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        banner.showAd();
        banner.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        TAdExposureActivity landing = Robolectric.buildActivity(TAdExposureActivity.class, started).setup().get();
        android.webkit.WebView web = landing.findViewById(R.id.wv_webview);

        // One-element arrays let the anonymous handler record its calls, since captured locals
        // must be effectively final.
        final boolean[] proceeded = {false};
        final boolean[] cancelled = {false};
        // Subclassed only to record whether the page chose proceed or cancel.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // An unknown issuer's certificate, valid from now until now, wrapped in an SSL_UNTRUSTED
        // error for the page's current URL.
        SslCertificate certificate = new SslCertificate("landing.example", "unknown issuer", new Date(), new Date());
        // The error goes straight to the WebView's client, the same path a failed handshake would
        // take.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, shadowOf(web).getLastLoadedUrl()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the continue choice, yet the handler must still be cancelled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(proceeded[0]);
        assertTrue(cancelled[0]);
        // Cancelling the load leaves the landing page open.
        assertFalse(landing.isFinishing());
    }
}
