/*
 * Checks the unlock screens against a stored number PIN of 123456. The overlay is added as a
 * window, and its number pad is driven through keyRects in the same way as the pad tests. The
 * pad's drawables and dot spacing are checked, then a wrong and a right entry. Other tests cover
 * the app icon for the incoming-call lock, which has no stored app row. UnLockActivity is also
 * covered: it takes an intent handed to it while open, and with the cover setting on it shows no
 * cover after a rotation in keep-lock mode. Shared stores are set per test, and the cover flag is
 * reset afterwards.
 */
package com.cylerix.android.keepsafe.lock.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import com.cylerix.android.keepsafe.TestSetup;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.lock.data.model.PassWordModel;
import com.cylerix.android.keepsafe.lock.data.model.TopAppInfo;
import com.cylerix.android.keepsafe.lock.ui.UnLockActivity;
import com.cylerix.android.keepsafe.lock.view.UnlockView;
import com.cylerix.android.keepsafe.ui.snapshot.SnapShotActivity;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The lock overlay LockService puts over a locked app draws its keys and apart-standing PIN dots,
 * refuses a wrong PIN and lets the right one through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnlockViewTest {

    /**
     * Same key mapping as the pad tests; the 200 ms idle lets the pad finish checking each entry.
     */
    private static void type(NumberUnLockView pad, String pin) {
        for (char c : pin.toCharArray()) {
            Rect key = pad.keyRects.get(c == '0' ? 10 : c - '1');
            pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, key.centerX(), key.centerY(), 0));
            pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, key.centerX(), key.centerY(), 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The lock's stores set up with the number PIN 123456 as the current lock. */
    private static Application storePin123456() {
        // BaseApp, the key-value store and the DAO layer are set up in that order before the PIN
        // is written, since the overlay and activity read from them.
        Application app = RuntimeEnvironment.getApplication();
        BaseApp.getInstance().init(app);
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(app);
        DaoManager.getInstance().init(app);
        PassWordModel password = new PassWordModel();
        password.setNumberPassWord(Arrays.asList(1, 2, 3, 4, 5, 6));
        KeyValueStore.getInstance().putObject("sp_gesture_lock", password);
        // Stores the lock-mode value 6 under current_lock_model_key; one test also writes the same
        // value to SPHelper.
        KeyValueStore.getInstance().putInt("current_lock_model_key", 6);
        return app;
    }

    @Test
    public void wrongPinIsRefusedAndRightPinUnlocks() {
        Application app = storePin123456();

        UnlockView view = new UnlockView(app);
        TopAppInfo top = new TopAppInfo();
        top.setPackageName("org.example.notes");
        view.setLockAppInfo(top);
        // addWindow puts the overlay on the window manager; the idle lets it attach and lay out
        // before views are looked up.
        view.addWindow();
        shadowOf(Looper.getMainLooper()).idle();
        NumberUnLockView pad = view.findViewById(R.id.number_unlock_view);
        // each key has its image and its pressed image, and the six PIN dots sit apart
        for (int key = 0; key < 12; key++) {
            assertNotNull(pad.keyDrawables.get(key));
            assertNotNull(pad.pressedKeyDrawables.get(key));
        }
        // The gap between the first two dot centres must be wider than one dot image, so the dots
        // do not touch.
        assertTrue(pad.normalDrawable.getIntrinsicWidth() < pad.inputPoints.get(1).x - pad.inputPoints.get(0).x);

        type(pad, "654321");
        // A wrong PIN leaves the overlay locked and still attached.
        assertFalse(view.isUnlocked());
        assertTrue(view.isAttachedToWindow());

        type(pad, "123456");
        assertTrue(view.isUnlocked());
    }

    @Test
    public void callLockWithNoStoredRowShowsTheCallIcon() throws InterruptedException {
        // The stores are set up with no PIN and no app rows.
        Application app = RuntimeEnvironment.getApplication();
        BaseApp.getInstance().init(app);
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(app);
        DaoManager.getInstance().init(app);

        UnlockView view = new UnlockView(app);
        TopAppInfo top = new TopAppInfo();
        top.setPackageName("com.android.answering"); // the incoming-call lock has no app row
        view.setLockAppInfo(top);
        view.addWindow();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = view.findViewById(R.id.app_icon);
        // The check is repeated until the icon has a drawable, since it may be set after addWindow
        // returns.
        TestSetup.waitFor(() -> icon.getDrawable() != null, 20, 50, 100);
        assertNotNull(icon.getDrawable());
    }

    /** The unlock screen takes the intent it is handed while open: opened from the intruder-selfie entry, the right PIN leads there. */
    @Test
    public void unlockScreenFollowsTheIntentItIsHandedWhileOpen() {
        Application app = storePin123456();
        com.pelrivik.android.base.utils.SPHelper.getInstance().storeInt("current_lock_model_key", 6);

        org.robolectric.android.controller.ActivityController<UnLockActivity> screen =
                org.robolectric.Robolectric.buildActivity(UnLockActivity.class, new Intent(app, UnLockActivity.class)).setup();
        Intent fromSnapshot = new Intent(app, UnLockActivity.class)
                .putExtra("is_self_open", true).putExtra("lock_from", "entry_snapshot");
        // newIntent delivers the intent to the open activity; assertSame shows it replaced its
        // intent with this exact object.
        screen.newIntent(fromSnapshot);
        assertSame(fromSnapshot, screen.get().getIntent());

        type(screen.get().findViewById(R.id.number_unlock_view), "123456");
        // After the right PIN, the first started activity is the snapshot screen named by the
        // lock_from extra.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SnapShotActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Keep-lock mode has no app on top: turning the screen with the cover setting on shows no cover naming "null". */
    @Test
    public void keepLockScreenTurnedWithCoverOnShowsNoCover() {
        Application app = storePin123456();
        // The cover setting is turned on for this test only; the finally block turns it off so
        // later tests do not see it.
        KeyValueStore.getInstance().putBoolean("setup_pretend", true);
        try {
            UnLockActivity screen = org.robolectric.Robolectric.buildActivity(UnLockActivity.class,
                    new Intent(app, UnLockActivity.class)).setup().get();
            // The current configuration is copied and only its orientation changed, then passed
            // straight to onConfigurationChanged.
            Configuration turned = new Configuration(screen.getResources().getConfiguration());
            turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
            screen.onConfigurationChanged(turned);
            // With no app on top, no cover content is added at all.
            assertNull(screen.findViewById(R.id.pretend_content));
        } finally {
            KeyValueStore.getInstance().putBoolean("setup_pretend", false);
        }
    }
}
