/*
 * Tests the flashlight screen against Robolectric's CameraManager shadow. One test registers
 * camera "0" with a flash and expects the torch to come on when the screen opens, and to go off
 * when the Off button is clicked. The other test registers no camera and expects the light image
 * to stay hidden. Both tests reset RemoteViewManager.wifiGuideShown first and then check whether
 * opening the screen set it.
 */
package com.cylerix.android.keepsafe.ui.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsafe.util.RemoteViewManager;
import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import com.cylerix.android.keepsafe.TestSetup;

/** Flashlight: opening the screen turns the torch on through CameraManager; Off turns it off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TorchActivityTest {

    @Test
    public void opensLitAndOffSwitchesTheTorchOff() throws Exception {
        Application app = TestSetup.kvStore();
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Without FLASH_INFO_AVAILABLE set to true, the screen would find no camera with a flash
        // and would not turn the torch on.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        // Cleared first, so the later assertion proves this run set the flag and not an earlier
        // test.
        RemoteViewManager.wifiGuideShown = false;

        TorchActivity activity = Robolectric.buildActivity(TorchActivity.class).setup().get();
        // setup() runs the activity through resume, so the torch is already on at this point.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // The page hides the title bar alone; its own On/Off switches stay on screen.
        assertEquals(View.GONE, activity.titleLayout.getVisibility());
        TextView off = activity.findViewById(R.id.offbtn);
        assertTrue(off.isShown() && ((TextView) activity.findViewById(R.id.onbtn)).isShown());
        assertEquals("OFF", off.getText().toString());
        assertTrue(RemoteViewManager.wifiGuideShown);

        activity.findViewById(R.id.offbtn).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        // After Off, the light image is hidden but stays in the layout (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_light).getVisibility());
    }

    @Test
    public void withoutACameraTheScreenShowsTheTorchOff() {
        TestSetup.kvStore();
        RemoteViewManager.wifiGuideShown = false;

        TorchActivity activity = Robolectric.buildActivity(TorchActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_light).getVisibility());
        // Without a camera the flag is never set, unlike the lit case above.
        assertFalse(RemoteViewManager.wifiGuideShown);
    }
}
