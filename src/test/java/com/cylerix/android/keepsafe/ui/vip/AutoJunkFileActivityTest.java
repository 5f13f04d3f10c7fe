/*
 * Opens the auto junk clean screen as a non-VIP user and turns its switch on. The test then checks
 * that the next started activity is the VIP page, and that both the switch and the stored
 * auto_junk_file flag are off.
 */
package com.cylerix.android.keepsafe.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import com.cylerix.android.keepsafe.ui.vip.vip260.Vip260Activity;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.SPHelper;

import app.storage.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Auto junk clean is VIP-gated: a non-VIP user turning it on is sent to the VIP page and it stays off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoJunkFileActivityTest {

    @Test
    public void nonVipSwitchOpensTheVipPage() {
        Application app = RuntimeEnvironment.getApplication();
        com.pelrivik.android.base.BaseApp.getInstance().init(app);
        // The flag is set before init so SPHelper is set up with it already in place.
        SPHelper.mmkvDisabled = true;
        SPHelper.getInstance().init(app);
        AutoJunkFileActivity activity = Robolectric.buildActivity(AutoJunkFileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CompoundButton set = activity.findViewById(R.id.cb_set);
        assertNotNull(set);

        // setChecked fires the switch's listener just as a tap would; for a non-VIP user the
        // listener starts the VIP page and unchecks the switch.
        set.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Vip260Activity.class.getName(), next.getComponent().getClassName());
        assertFalse(set.isChecked());
        // Checks the store as well as the view, so a stored true value would fail the test even if
        // the switch looked off.
        assertFalse(KeyValueStore.getInstance().getBoolean("auto_junk_file", false));
    }
}
