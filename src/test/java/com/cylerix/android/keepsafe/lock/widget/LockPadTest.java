/*
 * Drives the number pad and the pattern pad with synthetic touches and records each state their
 * callback reports. In setting mode a code is saved under sp_gesture_lock only after a matching
 * second entry; in unlock mode the pad checks against that stored code. The states list and the
 * limits counter are fields, so every callback adds to them until cleared. Setup gives the
 * key-value store a context before any pad is built.
 */
package com.cylerix.android.keepsafe.lock.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.lock.data.model.PassWordModel;
import com.cylerix.android.keepsafe.lock.ui.LockCallBack;
import com.pelrivik.android.base.BaseApp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Rules of the lock pads: a PIN is set only when the same six digits come twice, and on
 * the unlock screen a wrong PIN is refused (every third miss asks for the intruder photo) while the
 * right one unlocks; a pattern needs four cells and the same second stroke.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockPadTest {
    /**
     * Every state the callback reports, in order; cleared by hand between the set and unlock
     * phases.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * Counts onComplete calls; in unlock mode it goes up after every third wrong PIN.
     */
    private int limits;

    /**
     * The app and the key-value store are set up before each test, because the pads read and write
     * the stored code.
     */
    @Before
    public void setUp() {
        BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * The pad is put into a real activity and the main looper is idled so it is laid out and
     * keyRects are filled before touches are sent.
     */
    private NumberUnLockView pad(boolean settingMode) {
        NumberUnLockView view = new NumberUnLockView(RuntimeEnvironment.getApplication(), null);
        view.setSettingMode(settingMode);
        view.setCallBack(new LockCallBack() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }

            @Override
            public void onComplete() {
                limits++;
            }
        });
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Digits 1-9 are keys 0-8 and 0 is key 10. */
    private void type(NumberUnLockView view, String pin) {
        for (char c : pin.toCharArray()) {
            // Key index example: '7' gives 7 - 1 = 6 and '1' gives 0; index 9 is never used here.
            Rect key = view.keyRects.get(c == '0' ? 10 : c - '1');
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, key.centerX(), key.centerY(), 0));
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, key.centerX(), key.centerY(), 0));
        }
        // Lets delayed work posted by the pad run, so the state for each six-digit entry is
        // reported before the next one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void pinIsSetOnlyWhenConfirmedAndThenGuardsTheLock() {
        NumberUnLockView setup = pad(true);
        type(setup, "123456");
        type(setup, "123457");
        type(setup, "123456");
        // 1 for the first entry, 3 for the mismatched 123457, then 2 when 123456 matches the first
        // entry, which was kept after the mismatch.
        assertEquals(Arrays.asList(1, 3, 2), states);
        PassWordModel saved = KeyValueStore.getInstance().getObject("sp_gesture_lock", PassWordModel.class);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), saved.getNumberPassWord());

        states.clear();
        // A new pad in unlock mode checks against the PIN just saved by the setup pad.
        NumberUnLockView lock = pad(false);
        type(lock, "654321");
        type(lock, "000000");
        // Two misses are not enough to trigger onComplete.
        assertEquals(0, limits);
        type(lock, "111111");
        // The third miss calls onComplete once.
        assertEquals(1, limits);
        type(lock, "123456");
        // Each wrong PIN reports -1 and the right one reports 0.
        assertEquals(Arrays.asList(-1, -1, -1, 0), states);
    }

    /** Draws a stroke through the given cells (0-8, row by row). */
    private void draw(GestureUnLockView view, int... cells) {
        // The first cell starts the stroke with a down event, each later cell is a move, and the
        // up event at the last cell ends it.
        for (int i = 0; i < cells.length; i++) {
            Point p = view.cellCenters.get(cells[i]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.onTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
        }
        Point last = view.cellCenters.get(cells[cells.length - 1]);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, last.x, last.y, 0));
    }

    @Test
    public void patternNeedsFourCellsAndTheSameConfirmation() {
        GestureUnLockView setup = new GestureUnLockView(RuntimeEnvironment.getApplication(), null);
        setup.setSetupMode(true);
        setup.setCallBack(new LockCallBack() {
            @Override
            public void onStateChanged(int state) {
                // State 9 is left out so only the outcome of each stroke is compared.
                if (state != 9) {
                    states.add(state);
                }
            }

            @Override
            public void onComplete() {
                limits++;
            }
        });
        // A raw 900 is a measure spec of mode UNSPECIFIED with size 900; the layout call then
        // gives the 900 by 900 bounds from which cellCenters are computed.
        setup.measure(900, 900);
        setup.layout(0, 0, 900, 900);
        draw(setup, 0, 1, 2);
        draw(setup, 0, 1, 2, 5);
        draw(setup, 0, 1, 2, 5, 8);
        draw(setup, 0, 1, 2, 5);
        // Three cells give 4 (too short), four give 1 (first stroke kept), five give 3 (mismatch),
        // and four again give 2 (saved).
        assertEquals(Arrays.asList(4, 1, 3, 2), states);
        PassWordModel saved = KeyValueStore.getInstance().getObject("sp_gesture_lock", PassWordModel.class);
        // The saved pattern is the confirmed stroke, cells 0, 1, 2 and 5.
        assertEquals(Arrays.asList(0, 1, 2, 5), saved.getGesturePassWord());
    }
}
