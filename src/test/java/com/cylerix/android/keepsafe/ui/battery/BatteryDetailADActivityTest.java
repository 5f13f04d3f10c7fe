/*
 * Opens the battery result screen with an app count of 3 and checks the closed-apps line. It then
 * posts a BatteryCommand on the EventBus and waits for the temperature and voltage to appear.
 * setUp registers the application with NotificationCleanerTest, BaseApp, SPHelper and the
 * key-value store before any activity is built.
 */
package com.cylerix.android.keepsafe.ui.battery;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.command.BatteryCommand;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanerTest;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.EventBus;
import com.pelrivik.android.base.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Battery saver result: the closed-app count, then the battery readings the bus brings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryDetailADActivityTest {
    /**
     * Set in setUp and reused by the test, so both work on the same application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        NotificationCleanerTest.holdApplication(app);
        BaseApp.getInstance().init(app);
        SPHelper.getInstance().init(app);
        KeyValueStore.getInstance().setContext(app);
    }

    @Test
    public void showsClosedAppsAndBatteryReadings() throws Exception {
        BatteryDetailADActivity activity = Robolectric.buildActivity(BatteryDetailADActivity.class,
                new Intent(app, BatteryDetailADActivity.class).putExtra("intent_param_appnum", 3)).setup().get();
        TextView closed = activity.findViewById(R.id.tv_time);
        assertEquals(View.VISIBLE, closed.getVisibility());
        // The count is formatted into the string as the text "3", matching the int extra of 3.
        assertEquals(app.getString(R.string.PowerSaving_Closed, "3"), closed.getText().toString());

        // 55 and false go to the constructor; temperature and voltage are set as fields
        // afterwards.
        BatteryCommand command = new BatteryCommand(55, false);
        // The asserts expect 325 to read 32.5 (tenths of a degree) and 4180 to read 4.2
        // (millivolts rounded to one decimal).
        command.temperature = 325;
        command.voltage = 4180;
        EventBus.getInstance().post(command);
        TextView temperature = activity.findViewById(R.id.tv_temperature);
        // Polls at most 100 times, 20 ms apart (about two seconds), until text appears. Sleeping
        // lets other threads progress, and idling runs anything they posted to the main looper.
        for (int i = 0; i < 100 && temperature.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("32.5", temperature.getText().toString());
        assertEquals("4.2", ((TextView) activity.findViewById(R.id.tv_voltage)).getText().toString());
    }
}
