/*
 * Checks the rate card's two exits against the key-value store and a listener. The listener logs
 * each callback as a string into calls, so a test can assert the exact count and order of
 * callbacks. Each test first calls later(), which moves the main looper 600 ms ahead and clears
 * the tap guard. The guard compares wall-clock times that the looper's virtual clock does not
 * move.
 */
package com.cylerix.android.keepsafe.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsecure.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.cylerix.android.keepsafe.TestSetup;

/** The rate-me card takes one rating, records it, and records a close. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GradeViewTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty log.
     */
    private final List<String> calls = new ArrayList<>();
    private GradeView view;

    @Before
    public void setUp() {
        Application app = TestSetup.kvStore();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        view = new GradeView(activity);
        view.setMOnGradeListener(new GradeView.OnGradeListener() {
            @Override
            public void onRatingSelected(float rating) {
                calls.add("rating " + rating);
            }

            @Override
            public void onFeedbackSubmitted(String content, Float rating) {
                calls.add("feedback " + content + " " + rating);
            }
        });
    }

    private void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSetup.forgetLastTap(); // the tap guard compares wall-clock times: each step counts as slow
    }

    @Test
    public void onlyTheFirstRatingCounts() {
        later();
        SimpleRatingBar bar = view.findViewById(R.id.ratingbar);
        // Selects three stars the way a touch would, which both notifies the listener and stores
        // grade_rating.
        app.ui.dialog.RatePopDialogTest.tapStar(bar, 3);
        assertTrue(KeyValueStore.getInstance().getBoolean("grade_rating", false));
        later();
        // A second rating set in code must not reach the listener, since only the first rating
        // counts.
        bar.setRating(5f);
        // The list's toString of a single float 3 entry is "[rating 3.0]", so the rating arrived
        // exactly once.
        assertEquals("[rating 3.0]", calls.toString());
        assertFalse(view.shouldShow());
    }

    @Test
    public void closeCountsAndStampsTheClose() {
        later();
        // the close mark shows a close mark, not the card's background
        assertEquals(R.drawable.dialog_close, shadowOf(((android.widget.ImageView) view.findViewById(R.id.iv_del)).getDrawable()).getCreatedFromResId());
        view.findViewById(R.id.iv_del).performClick();
        // The first close takes the count from 0 to 1, and a default of 0 covers a key that was
        // never written.
        assertEquals(1, KeyValueStore.getInstance().getIntWithDefault("grade_close_count", 0));
        // A default of -1 means only a stored positive timestamp passes.
        assertTrue(KeyValueStore.getInstance().getLong("grade_close_time", -1L) > 0);
        // Closing the card calls neither listener method.
        assertTrue(calls.isEmpty());
    }
}
