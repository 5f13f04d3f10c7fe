/*
 * Starts ActionActivity with a page URL extra and checks three behaviours on the same activity, in
 * order. First it checks the URL the WebView loaded and that the title bar is visible. Then it
 * reports a main-frame load error through the WebView client the activity installed and checks
 * that the reload button shows. Last it calls goBack on the "login" JavaScript interface and
 * checks that the activity finishes, so this step must stay at the end.
 */
package com.cloud.tmc.vuid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.cloud.tmc.vuid.callback.JsBridge;
import com.cloud.tmc.vuid.ui.view.StatusLayout;
import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import app.base.AppContextHolder;

/** The VUID task page loads its URL, shows the retry layout on a failed load and answers goBack. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionActivityTest {
    /**
     * The same string is checked as the last loaded URL and returned as the failing request's URL,
     * so the reported error belongs to the page the activity loaded.
     */
    private static final String URL = "https://vuid.example/task?isNativeHeader=true";

    @Test
    public void loadsTheUrlShowsRetryOnErrorAndClosesOnGoBack() {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionActivity.class).putExtra("web_url", URL);
        // setup() runs create, start and resume and makes the activity visible, so the WebView has
        // already been asked to load the URL when the asserts run.
        ActionActivity activity = Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.wv_pay);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_title).getVisibility());

        // The request marks itself as the main frame. The error argument is passed as null.
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame(), null);
        // Moves the main looper's clock ahead by 300 ms so that any work posted or delayed by the
        // error handler runs before the views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        StatusLayout status = activity.findViewById(R.id.layout_content);
        assertTrue(status.isContentVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_reload).getVisibility());

        ((JsBridge) shadowOf(web).getJavascriptInterface("login")).goBack();
        // Runs whatever goBack posted to the main thread before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Implements every abstract method of WebResourceRequest with fixed values. The ones that
     * matter here are the page URL and isForMainFrame returning true.
     */
    private static WebResourceRequest mainFrame() {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(URL); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
