/*
 * Sets the device manufacturer to vivo, opens the charge style screen and chooses the second
 * style. The first dialog must name the background pop-up permission in its description. Clicking
 * its go button must then show a confirm dialog with not-sure and turned-on buttons, labelled in
 * words, and a close icon. TestSetup.kvStore supplies the application used for the string lookups.
 */
package com.cylerix.android.keepsafe.ui.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog;
import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Charge style: on a phone that must allow background pop-ups first, choosing a style asks for that permission by name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChargeStyleActivityTest {
    @Test
    public void choosingAStyleWithoutBackgroundPopUpsAsksForThemByName() {
        Application app = TestSetup.kvStore();
        // Set before the activity is built so the screen sees vivo from creation; Robolectric
        // resets ShadowBuild between tests.
        ShadowBuild.setManufacturer("vivo");
        ChargeStyleActivity activity = Robolectric.buildActivity(ChargeStyleActivity.class).setup().get();
        activity.findViewById(R.id.style2_choose).performClick();
        // Idling runs the click's posted work, so permissionDialog2 exists and has a view to read.
        shadowOf(Looper.getMainLooper()).idle();
        PermissonSingleDialog dialog = activity.permissionDialog2;
        String description = ((TextView) dialog.getView().findViewById(R.id.tvDesc)).getText().toString();
        // The description doubles as the assertion message, so a failure shows the actual text.
        assertTrue(description, description.contains(app.getString(R.string.PhoneBoost_HouTaiPermission)));
        // a vivo phone can't be polled: after the settings, the user is asked whether it is on, with answers in words
        dialog.getView().findViewById(R.id.btnGo).performClick();
        // Idling lets the confirm dialog be shown before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View ask = activity.confirmDialog.getView();
        assertEquals(app.getString(R.string.s12_permission_not_sure), ((TextView) ask.findViewById(R.id.btnNotSure)).getText().toString());
        assertEquals(app.getString(R.string.s12_permission_turned_on), ((TextView) ask.findViewById(R.id.btnConfirm)).getText().toString());
        assertNotNull(((android.widget.ImageView) ask.findViewById(R.id.ivClose)).getDrawable());
    }
}
