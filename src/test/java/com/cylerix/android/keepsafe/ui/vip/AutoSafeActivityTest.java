package com.cylerix.android.keepsafe.ui.vip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.cylerix.android.keepsecure.R;

import app.storage.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J33: a non-VIP user turning the daily auto check on is sent to VIP and the switch stays off. */
@RunWith(RobolectricTestRunner.class)
public class AutoSafeActivityTest {
    @Test
    public void nonVipCannotSwitchAutoSafeOn() {
        AutoSafeActivity activity = Robolectric.buildActivity(AutoSafeActivity.class).setup().get();
        CheckBox box = activity.findViewById(R.id.cb_set);
        box.setChecked(true);
        assertFalse(box.isChecked());
        assertFalse(KeyValueStore.getInstance().getBoolean("auto_safe", false));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
