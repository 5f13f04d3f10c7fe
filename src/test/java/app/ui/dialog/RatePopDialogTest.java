package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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

/** J61: five stars lead to the store page, fewer to feedback; the choice is stored so the prompt does not come back. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class RatePopDialogTest {
    private FragmentActivity host;

    @Before
    public void setUp() {
        Application app = TestSetup.kvStore();
        KeyValueStore.getInstance().putInt("SHOW_TIMES", 0);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private RateThanksDialog rate(float stars) {
        RatePopDialog pop = new RatePopDialog();
        pop.setHostActivity(host);
        pop.show(host.getSupportFragmentManager(), "rate");
        shadowOf(Looper.getMainLooper()).idle();
        ((SimpleRatingBar) pop.getView().findViewById(R.id.simpleRatingBar)).setRating(stars);
        pop.getView().findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (RateThanksDialog) host.getSupportFragmentManager().findFragmentByTag(RateThanksDialog.class.getName());
    }

    @Test
    public void zeroStarsDoNothing() {
        assertNull(rate(0f));
        assertEquals(0, KeyValueStore.getInstance().getInt("SHOW_TIMES"));
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        RateThanksDialog thanks = rate(5f);
        assertEquals(0, thanks.getMode());
        assertEquals(5, KeyValueStore.getInstance().getInt("SHOW_TIMES"));
        thanks.getView().findViewById(R.id.txv_save).performClick();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + host.getPackageName()));
    }

    @Test
    public void fewerStarsOpenFeedback() {
        RateThanksDialog thanks = rate(3f);
        assertNotNull(thanks);
        assertEquals(1, thanks.getMode());
        thanks.getView().findViewById(R.id.txv_save).performClick();
        assertEquals("com.cylerix.android.keepsafe.ui.setting.FeedbackActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
