/*
 * Tests the About page's labels, links and update dot, and the labels of the sidebar rows. Each
 * click's intent is read from Robolectric's record of started activities. The policy and terms
 * rows open the in-app browser activity with the address in the "extrs_url" extra, and the
 * follow-us row sends an ACTION_VIEW intent. The update dot follows the show_update_tip flag in
 * KeyValueStore: it is read when the activity resumes.
 */
package com.cylerix.android.keepsafe.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsecure.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.cylerix.android.keepsafe.TestSetup;

/** The About page (reached from More) shows the version and opens the legal pages and the follow-us link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutActivityTest {

    @Before
    public void setUp() {
        // TestSetup.kvStore runs before each test, ahead of the KeyValueStore writes in
        // updateDotFollowsTheStoredTip.
        Application app = TestSetup.kvStore();
    }

    @Test
    public void linksOpenPolicyTermsAndFollowPage() {
        // setup() takes the activity through create, start and resume, so its views are filled in
        // before they are read.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // the manifest's version name; rows are labelled
        assertEquals("v5.5.2", ((android.widget.TextView) about.findViewById(R.id.tvVersionName)).getText().toString());
        assertEquals(about.getString(R.string.PrivatePolicy), ((android.widget.TextView) about.findViewById(R.id.tv_policy)).getText().toString());

        about.findViewById(R.id.tv_policy).performClick();
        // getNextStartedActivity takes the recorded intents one at a time, so each click's intent
        // is read right after that click.
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals("com.cylerix.android.keepsafe.ui.browser.BrowserWebActivity", policy.getComponent().getClassName());
        // Only a substring of the address is checked, so the test holds for any host that serves a
        // privacy-policy path.
        assertTrue(policy.getStringExtra("extrs_url").contains("privacy-policy"));

        about.findViewById(R.id.tv_service).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getStringExtra("extrs_url").contains("terms-service"));

        about.findViewById(R.id.tv_follow_us).performClick();
        Intent follow = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        // Only the scheme and path prefix of the follow link are checked; the page id after them
        // may change.
        assertTrue(follow.getDataString().startsWith("fb://page/"));

        // the sidebar (home tv_menu) labels its share / rate / follow rows
        SettingActivity sidebar = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(sidebar.getString(R.string.Sidebar_FollowUs), ((android.widget.TextView) sidebar.findViewById(R.id.tvFacebook)).getText().toString());
        assertEquals(sidebar.getString(R.string.Sidebar_Rate), ((android.widget.TextView) sidebar.findViewById(R.id.tvEvaluation)).getText().toString());
    }

    @Test
    public void updateDotFollowsTheStoredTip() {
        // The flag is set before the activity is built, so the dot is already visible after the
        // first resume.
        KeyValueStore.getInstance().putBoolean("show_update_tip", true);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.ivReddot).getVisibility());
        KeyValueStore.getInstance().putBoolean("show_update_tip", false);
        // Calling onResume directly makes the page read the flag again; the dot becomes GONE, not
        // INVISIBLE.
        about.onResume();
        assertEquals(View.GONE, about.findViewById(R.id.ivReddot).getVisibility());
    }
}
