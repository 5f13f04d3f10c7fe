package com.cylerix.android.keepsafe.ui.charge;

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

/** Charge style (J27): on a phone that must allow background pop-ups first, choosing a style asks for that permission by name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChargeStyleActivityTest {
    @Test
    public void choosingAStyleWithoutBackgroundPopUpsAsksForThemByName() {
        Application app = TestSetup.kvStore();
        ShadowBuild.setManufacturer("vivo");
        ChargeStyleActivity activity = Robolectric.buildActivity(ChargeStyleActivity.class).setup().get();
        activity.findViewById(R.id.style2_choose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PermissonSingleDialog dialog = activity.permissionDialog2;
        String description = ((TextView) dialog.getView().findViewById(R.id.tvDesc)).getText().toString();
        assertTrue(description, description.contains(app.getString(R.string.PhoneBoost_HouTaiPermission)));
    }
}
