/*
 * Opens the KeepLock guide screen, taps its open button and checks that a VIEW intent to the Play
 * Store details page of the KeepLock package was recorded.
 */
package com.cylerix.android.keepsafe.ui.simple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** "Open" on the KeepLock page goes to the store page of the KeepLock package when it is not installed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeepLockGuideActivityTest {
    @Test
    public void openLeadsToTheStorePage() {
        BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
        KeepLockGuideActivity activity = Robolectric.buildActivity(KeepLockGuideActivity.class).setup().get();
        activity.findViewById(R.id.btn_open).performClick();
        // Robolectric records the intent without launching anything; the KeepLock package is not
        // installed in the test package manager, so the store branch is taken.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pelrivik.android.keeplock", next.getDataString());
    }
}
