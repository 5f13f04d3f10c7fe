/*
 * Covers both ways the explain page starts the alarm screen. A click on Open must start
 * AlertActivity directly. A camera denial reported with request code 1 must start nothing by
 * itself. Instead it must show an UpDownCommonDialog, tagged with the activity's simple class
 * name, and that dialog's cancel button then starts AlertActivity.
 */
package com.cylerix.android.keepsafe.ui.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanerTest;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.SPHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Virtual alarm from the explain page: Open starts the alarm; after a camera denial the dialog's lower button starts it without the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertExplainActivityTest {

    @Before
    public void setUp() throws Exception {
        com.cylerix.android.keepsafe.TestSetup.held();
    }

    @Test
    public void openStartsTheAlarm() {
        AlertExplainActivity activity = Robolectric.buildActivity(AlertExplainActivity.class).setup().get();
        activity.findViewById(R.id.btn_open).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void afterADenialTheLowerButtonStartsTheAlarmWithoutCamera() {
        AlertExplainActivity activity = Robolectric.buildActivity(AlertExplainActivity.class).setup().get();
        // Calls the denial callback directly, as the permission flow would, with request code 1
        // and only CAMERA denied.
        activity.onPermissionDenied(1, new ArrayList<>(Collections.singletonList(android.Manifest.permission.CAMERA)));
        // Idling lets the dialog's fragment transaction run, so the dialog can be found by its tag
        // below.
        ShadowLooper.idleMainLooper();
        // A denial alone must not open the alarm screen; only the dialog's button may.
        assertNull(shadowOf(activity).getNextStartedActivity());
        com.cylerix.android.keepsafe.widget.UpDownCommonDialog dialog = (com.cylerix.android.keepsafe.widget.UpDownCommonDialog)
                activity.getSupportFragmentManager().findFragmentByTag(AlertExplainActivity.class.getSimpleName());
        // requireView throws if the dialog has no view, so this line also proves the dialog was
        // shown.
        dialog.requireView().findViewById(R.id.btn_cancel).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), next.getComponent().getClassName());
    }
}
