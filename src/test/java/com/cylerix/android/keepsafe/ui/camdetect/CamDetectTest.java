/*
 * Checks the hidden-camera detector end to end. The guide's open button must start
 * ManualScanActivity. That screen is then built from the same intent, with a magnetic sensor added
 * to the shadow sensor manager, and readings sent through feed must update the value, its colour
 * and the tip. The wave view is drawn onto an off-screen bitmap before each tip check. The
 * stronger reading must also leave a 200 ms vibration.
 */
package com.cylerix.android.keepsafe.ui.camdetect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.cylerix.android.keepsecure.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowVibrator;

/** The guide opens the detector; magnetometer readings show the field and flag a strong one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CamDetectTest {

    @Before
    public void initApp() {
        com.pelrivik.android.base.BaseApp.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /**
     * Builds one magnetometer event on the default magnetic sensor and sends it to the registered
     * listeners. It then idles the main looper, so the screen's updates are done when feed
     * returns. The timestamp is a fixed 1.
     */
    private static void feed(SensorManager sm, float x, float y, float z) {
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[]{x, y, z}).setTimestamp(1L).build();
        shadowOf(sm).sendSensorEventToListeners(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guideOpensDetectorWhichShowsFieldAndFlagsStrongSignal() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_open).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(ManualScanActivity.class.getName(), next.getComponent().getClassName());

        Application app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the screen is built, so the screen has one to listen to and
        // getDefaultSensor in feed finds it.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        ManualScanActivity scan = Robolectric.buildActivity(ManualScanActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView value = scan.findViewById(R.id.tv_signal_value);
        TextView tip = scan.findViewById(R.id.tv_signal_tip);

        // The field is the vector length, sqrt(30² + 40² + 0²) = 50, shown with one decimal and
        // the μT unit.
        feed(sm, 30f, 40f, 0f);
        assertEquals("50.0\u03bcT", value.getText().toString());
        // Drawing into a 100×100 bitmap runs the wave view's draw pass without a window; the tip
        // is read only after it.
        scan.waveView.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(app.getString(R.string.Camerasearch_singal_not), tip.getText().toString());

        // sqrt(120² + 0² + 50²) = 130, and this stronger reading must switch the tip to the
        // strong-signal string.
        feed(sm, 120f, 0f, 50f);
        assertEquals("130.0\u03bcT", value.getText().toString());
        // For the strong reading the value's text colour must be exactly this ARGB value.
        assertEquals(0xFFFF8400, value.getCurrentTextColor());
        scan.waveView.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(app.getString(R.string.Camerasearch_singal_yes), tip.getText().toString());
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // getMilliseconds gives the length of the last vibration requested.
        assertEquals(200L, vibrator.getMilliseconds());
    }
}
