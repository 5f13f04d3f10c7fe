/*
 * Drives the virtual alarm screen through its whole flow. The countdown view's now button is
 * clicked and the main looper drained; after that the alarm must be marked started, the countdown
 * hidden and the ring image set. Clicking the exit button must then finish the activity, and the
 * controller is destroyed to close the lifecycle.
 */
package com.cylerix.android.keepsafe.ui.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanerTest;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Virtual alarm: "now" skips the countdown and the siren screen with its exit button takes over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertActivityTest {

    @Before
    public void setUp() throws Exception {
        com.cylerix.android.keepsafe.TestSetup.held();
    }

    @Test
    public void nowStartsTheAlarmAndExitCloses() {
        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class).setup();
        AlertActivity activity = controller.get();
        AlertView countdown = activity.findViewById(R.id.view_alert);
        android.widget.Button now = countdown.findViewById(R.id.btn_now);
        // The label is compared with the resource, not a literal, so a changed translation doesn't
        // break the test.
        assertEquals(activity.getString(R.string.alert_now), now.getText().toString());
        now.performClick();
        // Work the click posted to the main looper runs only once the looper is idled, and the
        // checks below depend on it.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getAlertStarted());
        assertEquals(View.GONE, countdown.getVisibility());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.img_ring)).getDrawable());

        View exit = activity.findViewById(R.id.btn_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        assertTrue(activity.isFinishing());
        // destroy() ends the lifecycle that setup() began, after finishing was requested.
        controller.destroy();
    }
}
