/*
 * Builds each overlay view directly on the application context, with no activity. It pushes values
 * through the views' setters and idles the main looper so posted updates take effect. It then
 * reads the TextViews by id and the root background as a ColorDrawable.
 */
package com.cylerix.android.keepsafe.speed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import app.base.AppContextHolder;
import com.cylerix.android.keepsafe.widget.AccelerateView;
import com.cylerix.android.keepsafe.widget.BatteryOptimizingView;
import com.cylerix.android.keepsafe.widget.CPUCoolingView;
import com.cylerix.android.keepsecure.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The overlays shown while boost, cooling and battery saving run: progress text and colour. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeedOverlaysTest {
    /**
     * Assigned fresh in setUp before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The context holder is set before any view is built.
        AppContextHolder.getInstance().init(app);
    }

    @Test
    public void boostOverlayShowsProgressAndFadesToTheEndColour() {
        AccelerateView view = new AccelerateView(app);
        view.setPercentage("Closing Maps", "2/5");
        // A fraction of 0 must give the start colour and a fraction of 1 the end colour. This
        // shows the fraction moves the background from one colour to the other.
        view.setBackgroundFraction(0f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Closing Maps", ((TextView) view.findViewById(R.id.tvAccelerateStatus)).getText().toString());
        assertEquals("2/5", ((TextView) view.findViewById(R.id.tvNum)).getText().toString());
        // The cast fails unless the root background is a plain ColorDrawable.
        assertEquals(ContextCompat.getColor(app, R.color.gradient_blue_start),
                ((ColorDrawable) view.findViewById(R.id.vgRoot).getBackground()).getColor());

        view.setBackgroundFraction(1f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ContextCompat.getColor(app, R.color.bg_accelerate_cleaning_end),
                ((ColorDrawable) view.findViewById(R.id.vgRoot).getBackground()).getColor());
    }

    @Test
    public void coolingAndBatteryOverlaysShowTheirCounts() {
        CPUCoolingView cooling = new CPUCoolingView(app);
        // The temperature arrives already formatted and must be shown unchanged.
        cooling.setTemp("41℃");
        BatteryOptimizingView battery = new BatteryOptimizingView(app);
        // The counts are passed as ints and must appear as "3" and "7". The drawable argument is
        // not checked here.
        battery.setData(3, 7, new ColorDrawable(0xFF00FF00));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("41℃", ((TextView) cooling.findViewById(R.id.tvCpuTemp)).getText().toString());
        assertEquals("3", ((TextView) battery.findViewById(R.id.tvCleanedNum)).getText().toString());
        assertEquals("7", ((TextView) battery.findViewById(R.id.tvTotalNum)).getText().toString());
    }
}
