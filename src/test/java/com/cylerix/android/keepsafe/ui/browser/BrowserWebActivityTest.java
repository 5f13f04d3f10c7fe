/*
 * Opens the web viewer through its static open helper. It then builds the activity from the intent
 * that helper started and checks which URL the WebView loaded.
 */
package com.cylerix.android.keepsafe.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The in-app web viewer loads the page it is opened with (the splash's terms link). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserWebActivityTest {

    @Before
    public void initApp() {
        // BaseApp gets the application before open or any activity build runs.
        com.pelrivik.android.base.BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void opensTheGivenPage() {
        Application app = RuntimeEnvironment.getApplication();
        // The URL is passed with a trailing newline, and the assert below expects it loaded
        // without one.
        BrowserWebActivity.open(app, "Terms", "https://www.example.com/terms\n");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Building from the started intent gives the activity exactly the extras that open put in.
        BrowserWebActivity activity = Robolectric.buildActivity(BrowserWebActivity.class, intent).setup().get();
        assertEquals("https://www.example.com/terms", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
