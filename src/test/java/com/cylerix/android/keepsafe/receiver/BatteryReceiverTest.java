/*
 * Subscribes a list to the shared RxBus for BatteryCommand and calls the receiver's onReceive
 * directly with a hand-built battery intent. It then checks the single command that was posted.
 */
package com.cylerix.android.keepsafe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.cylerix.android.keepsafe.command.BatteryCommand;
import com.pelrivik.android.base.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/** A battery broadcast reaches the app's bus as a BatteryCommand with level, charging, temperature and voltage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryReceiverTest {

    @Test
    public void batteryChangePostsTheReadings() {
        Application app = RuntimeEnvironment.getApplication();
        List<BatteryCommand> seen = new ArrayList<>();
        // The subscription must exist before onReceive runs, or the command would not be captured.
        Disposable d = RxBus.getInstance().toObservable(BatteryCommand.class).subscribe(seen::add);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900);
        new BatteryReceiver().onReceive(app, battery);
        // Disposing removes this subscriber from the bus singleton, so battery posts from later
        // tests do not reach this list.
        d.dispose();
        // One broadcast must yield exactly one command.
        assertEquals(1, seen.size());
        BatteryCommand command = seen.get(0);
        // The percentage is level over scale: 45 * 100 / 50 = 90.
        assertEquals(90, command.getPercent());
        assertTrue(command.isCharging);
        // BatteryManager reports temperature in tenths of a degree, and the command keeps the raw
        // value unchanged.
        assertEquals(312, command.getTemperature());
        assertEquals(3900, command.getVoltage());
    }
}
