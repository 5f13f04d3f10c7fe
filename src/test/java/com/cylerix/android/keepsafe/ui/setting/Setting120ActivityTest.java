/*
 * Checks the settings page, its switch labels and the temperature-unit page under Robolectric,
 * reading results back from KeyValueStore. Each test builds a fresh settings activity after
 * TestSetup.kvStore() has prepared the store. The reminder and download switches are clicked, and
 * the stored flags are checked. The temperature page's Fahrenheit row is clicked, and
 * TemperatureFormatter is then expected to use that stored unit.
 */
package com.cylerix.android.keepsafe.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import java.util.ArrayList;
import org.robolectric.shadows.ShadowDialog;

import app.ads.interstitial.TemperatureFormatter;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.cylerix.android.keepsafe.TestSetup;

/** The settings page and its switches are labelled; a reminder switch turned off is stored as "no longer remind"; the chosen temperature unit is stored and used. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Setting120ActivityTest {

    @Test
    public void switchAndTemperatureUnitAreStored() {
        // The returned application is not used further; the call is needed for its setup of the
        // key-value store.
        Application app = TestSetup.kvStore();

        Setting120Activity settings = Robolectric.buildActivity(Setting120Activity.class).setup().get();
        assertTrue(reads(settings, "Settings"));
        CheckBox ram = settings.findViewById(R.id.cb_speed_up);
        assertEquals("Memory usage reminder", ram.getText().toString());
        // The box starts checked, so the click below unchecks it, and that is what should store
        // RAM_NO_LONGER_REMAIN as true.
        assertTrue(ram.isChecked());
        ram.performClick();
        assertTrue(KeyValueStore.getInstance().getBoolean("RAM_NO_LONGER_REMAIN", false));

        TemperatureActivity temperature = Robolectric.buildActivity(TemperatureActivity.class).setup().get();
        assertTrue(reads(temperature, "Celsius (℃)") && reads(temperature, "Fahrenheit (℉)"));
        // This must come before the format call, because TemperatureFormatter is expected to read
        // the unit stored here.
        temperature.findViewById(R.id.ll_f).performClick();
        assertEquals("Temperature_F", KeyValueStore.getInstance().getString("Temperature_setting", ""));
        // 30 ℃ gives 30 × 9 / 5 + 32 = 86, shown with one decimal and the ℉ sign once Fahrenheit
        // is stored.
        assertEquals("86.0℉", TemperatureFormatter.format(30.0));
    }

    @Test
    public void downloadScanDialogSaysWhatEachButtonDoes() {
        TestSetup.kvStore();
        Setting120Activity settings = Robolectric.buildActivity(Setting120Activity.class).setup().get();
        CheckBox download = settings.findViewById(R.id.cb_download);
        assertEquals("Scan downloaded files", download.getText().toString());
        download.performClick();
        // The click posts the confirmation dialog to the main looper; idling it makes
        // getLatestDialog return that dialog rather than null.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Scan downloaded files", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        TextView keepOn = dialog.findViewById(R.id.btn_confirm);
        assertEquals("Turn off", ((TextView) dialog.findViewById(R.id.btn_cancel)).getText().toString());
        assertEquals("Keep on", keepOn.getText().toString());
        keepOn.performClick();
        assertTrue(download.isChecked());
        // The default of true means this only passes if a false value was actually written.
        assertFalse(KeyValueStore.getInstance().getBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", true));
    }

    /**
     * Searches the whole decor view of the activity, so the text is found wherever it sits in the
     * layout; returns true when at least one view matches.
     */
    private static boolean reads(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
