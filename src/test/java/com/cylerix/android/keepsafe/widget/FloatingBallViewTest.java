/*
 * Exercises the floating ball through its service, its dialog and its settings screen. Setup
 * points the key-value store at the test application and grants the overlay permission. The
 * service reads the three ball switches from that store. Teardown removes those keys and dismisses
 * the ball through the FloatWindow singleton, so that a ball or a switch from one test does not
 * carry into the next. The first test waits for the service to publish the ball and then clicks
 * through it. The animation test pauses the Choreographer so that frames follow the virtual clock.
 * The settings test reads the switches back after the confirm dialog.
 */
package com.cylerix.android.keepsafe.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.cylerix.android.keepsafe.service.KeepLiveService;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import app.device.DisplayInfo;
import app.storage.KeyValueStore;
import org.robolectric.Robolectric;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Floating ball: with the overlay permission granted and the ball switched on, KeepLiveService puts
 * the ball over the screen, a tap opens its dialog, and the CPU button opens MainActivity in mode 7
 * and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatingBallViewTest {

    @Before
    public void setUp() {
        // screens() returns the application under test, and the store is then bound to it so that
        // getInstance() reads and writes this test's data.
        Application app = com.cylerix.android.keepsafe.TestSetup.screens();
        KeyValueStore.getInstance().setContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    @org.junit.After
    public void restoreSwitches() {
        // The keys are removed, not set to false, so each test starts from the store's own
        // defaults.
        for (String key : new String[] {"init_float_ball", "open_float_ball_switch", "open_float_ball_only_desk"}) {
            KeyValueStore.getInstance().removeKey(key);
        }
        FloatWindow.INSTANCE.dismissFloatingBall(RuntimeEnvironment.getApplication());
    }

    @Test
    public void ballTapOpensTheDialogWhoseCpuButtonOpensMode7() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The window manager's shadow records every view added through it. The later contains()
        // check uses this to prove the ball was attached to a window, not just built.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        // the ball comes from KeepLiveService's stored switches (set by its settings screen): on, everywhere
        KeyValueStore.getInstance().putBoolean("init_float_ball", true);
        KeyValueStore.getInstance().putBoolean("open_float_ball_switch", true);
        KeyValueStore.getInstance().putBoolean("open_float_ball_only_desk", false);
        // Only onCreate runs and no start command is sent, so the ball must come from the
        // service's creation path.
        Robolectric.buildService(KeepLiveService.class).create();
        // The ball appears asynchronously, so the test polls until FloatWindow reports it instead
        // of reading it at once.
        com.cylerix.android.keepsafe.TestSetup.waitFor(() -> FloatWindow.INSTANCE.getFloatingBallView() != null, 40, 100, 200);
        FloatingBallView ball = FloatWindow.INSTANCE.getFloatingBallView();
        assertNotNull(ball);
        assertTrue(windows.getViews().contains(ball));

        ball.performClick();
        // Idling the main looper runs the work that the click posted, after which FloatWindow must
        // hold the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        FloatingBallDialogView dialog = FloatWindow.INSTANCE.getFloatingBallDialogView();
        assertNotNull(dialog);
        assertEquals("%", ((android.widget.TextView) dialog.findViewById(R.id.tvProgressUnit)).getText().toString()); // the memory figure's unit
        dialog.findViewById(R.id.btnCPUCooling).performClick();
        // The intent is read from the application's shadow because the dialog starts MainActivity
        // without an activity of its own.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the check instead of matching.
        assertEquals(7, next.getIntExtra("intent_param_mode", -1));
        assertNull(FloatWindow.INSTANCE.getFloatingBallDialogView());
    }

    /** The dialog's speed-up: the rocket rises (500 ms), holds (1300 ms), then launches and fades (250 ms). */
    @Test
    public void speedUpRocketRisesHoldsThenLaunches() {
        FloatingBallDialogView dialog = new FloatingBallDialogView(RuntimeEnvironment.getApplication());
        dialog.show();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // frames follow the clock that idleFor moves
        try {
            dialog.findViewById(R.id.rl_clean).performClick();
            android.view.View rocket = dialog.findViewById(R.id.ivFloatPercentageRocket);
            // 350 ms falls inside the 500 ms rise, so the rocket's translation is partway, between
            // 0 and 40 dp.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(350));
            assertTrue(rocket.getTranslationY() > 0 && rocket.getTranslationY() < DisplayInfo.dp2px(40f)); // on its way up
            // The clock now reads 350 + 1450 = 1800 ms, the very end of the 500 + 1300 ms rise and
            // hold, so the launch has not yet hidden the rocket.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1450));
            assertEquals(android.view.View.VISIBLE, rocket.getVisibility()); // still holding at 1.8 s
            // At 2400 ms, the 250 ms launch that began at 1800 ms is over, with 350 ms to spare.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            assertEquals(android.view.View.GONE, rocket.getVisibility());
        } finally {
            // Runs even if an assertion fails, so later tests get normal frame timing and no
            // dialog is left showing.
            org.robolectric.shadows.ShadowChoreographer.setPaused(false);
            dialog.dismiss();
        }
    }

    /** The ball's settings page: its switch asks before turning the ball off; "Turn off" stores the ball and only-desktop off. */
    @Test
    public void settingsSwitchTurnsTheBallOffAfterAsking() {
        KeyValueStore.getInstance().putBoolean("init_float_ball", true);
        com.cylerix.android.keepsafe.ui.floatingball.FloatingBallSettingsActivity settings =
                Robolectric.buildActivity(com.cylerix.android.keepsafe.ui.floatingball.FloatingBallSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.ivBallShow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity does not expose the confirm dialog, so the test takes the most recently
        // shown dialog from ShadowDialog.
        android.widget.TextView turnOff = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnClose);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_turn_off), turnOff.getText().toString());
        turnOff.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Defaults of true make both checks pass only if false was actually stored.
        assertFalse(KeyValueStore.getInstance().getBoolean("open_float_ball_switch", true));
        assertFalse(KeyValueStore.getInstance().getBoolean("open_float_ball_only_desk", true));
    }
}
