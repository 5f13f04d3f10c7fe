/*
 * Runs the rating prompt on a host activity backed by a fresh key-value store. rate() shows
 * RatePopDialog, taps a star with real touch events and presses Submit. It returns the
 * RateThanksDialog that opened, if any. The thanks dialog's mode and the intent started by its
 * save button show which path was taken, and SHOW_TIMES records the outcome.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import androidx.fragment.app.FragmentActivity;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsecure.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.cylerix.android.keepsafe.TestSetup;

/** A tap on the drawn stars rates; five stars lead to the store page, fewer to feedback; the choice is stored so the prompt does not come back. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class RatePopDialogTest {
    private FragmentActivity host;

    @Before
    public void setUp() {
        Application app = TestSetup.kvStore();
        // SHOW_TIMES is reset so every test starts from a prompt that has not been answered.
        KeyValueStore.getInstance().putInt("SHOW_TIMES", 0);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private RateThanksDialog rate(float stars) {
        RatePopDialog pop = new RatePopDialog();
        pop.setHostActivity(host);
        pop.show(host.getSupportFragmentManager(), "rate");
        // Idling the main looper lets the dialog build its view before findViewById.
        shadowOf(Looper.getMainLooper()).idle();
        if (stars > 0) {
            tapStar(pop.getView().findViewById(R.id.simpleRatingBar), (int) stars);
        }
        android.widget.TextView submit = pop.getView().findViewById(R.id.btn_confirm);
        assertEquals("Submit", submit.getText().toString());
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no thanks dialog was added under its class-name tag, as with zero stars.
        return (RateThanksDialog) host.getSupportFragmentManager().findFragmentByTag(RateThanksDialog.class.getName());
    }

    /** A tap on the n-th of the bar's drawn stars. */
    public static void tapStar(SimpleRatingBar bar, int n) {
        // The bar has no laid-out parent here, so it is measured with unspecified specs and laid
        // out at its own size to get a width for the touch math.
        bar.measure(0, 0);
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        // Centre of the n-th fifth of the width; for n = 3 and a width of 500, x = 500 * 2.5 / 5 =
        // 250.
        float x = bar.getWidth() * (n - 0.5f) / 5;
        // A down and an up at the same point, halfway down the bar, form a single tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // The bar must report exactly n, which proves the tap hit the intended star.
        assertEquals(n, bar.getRating(), 0f);
    }

    @Test
    public void zeroStarsDoNothing() {
        assertNull(rate(0f));
        // Submitting without a rating stores nothing, so the prompt is still due.
        assertEquals(0, KeyValueStore.getInstance().getInt("SHOW_TIMES"));
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        RateThanksDialog thanks = rate(5f);
        // Mode 0 is the store path; after five stars SHOW_TIMES holds 5.
        assertEquals(0, thanks.getMode());
        assertEquals(5, KeyValueStore.getInstance().getInt("SHOW_TIMES"));
        thanks.getView().findViewById(R.id.txv_save).performClick();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent's data ends with id= followed by the app's own package name.
        assertTrue(store.getDataString().endsWith("id=" + host.getPackageName()));
    }

    @Test
    public void fewerStarsOpenFeedback() {
        RateThanksDialog thanks = rate(3f);
        assertNotNull(thanks);
        // Mode 1 is the feedback path, whose save button starts the feedback activity.
        assertEquals(1, thanks.getMode());
        thanks.getView().findViewById(R.id.txv_save).performClick();
        assertEquals("com.cylerix.android.keepsafe.ui.setting.FeedbackActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
