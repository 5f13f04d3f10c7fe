package com.cylerix.android.keepsafe.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;

import app.ads.interstitial.TemperatureFormatter;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.cylerix.android.keepsafe.TestSetup;

/** J56: a reminder switch turned off is stored as "no longer remind"; the chosen temperature unit is stored and used. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Setting120ActivityTest {

    @Test
    public void switchAndTemperatureUnitAreStored() {
        Application app = TestSetup.kvStore();

        Setting120Activity settings = Robolectric.buildActivity(Setting120Activity.class).setup().get();
        CheckBox ram = settings.findViewById(R.id.cb_speed_up);
        assertTrue(ram.isChecked());
        ram.performClick();
        assertTrue(KeyValueStore.getInstance().getBoolean("RAM_NO_LONGER_REMAIN", false));

        TemperatureActivity temperature = Robolectric.buildActivity(TemperatureActivity.class).setup().get();
        temperature.findViewById(R.id.ll_f).performClick();
        assertEquals("Temperature_F", KeyValueStore.getInstance().getString("Temperature_setting", ""));
        assertEquals("86.0", TemperatureFormatter.format(30.0));
    }
}
