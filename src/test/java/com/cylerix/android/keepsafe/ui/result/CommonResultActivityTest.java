/*
 * Starts the shared result page through its companion start helper with a boost result, builds the
 * activity from the intent that helper fired, and checks the page's text, the hidden cards before
 * the reveal, and where the first recommendation card leads.
 */
package com.cylerix.android.keepsafe.ui.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.SPHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Shared result page: the boost result (type 3) shows the text it was given and, after the
 * 2 s reveal, a recommendation card that opens MainActivity in junk-clean mode 4.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonResultActivityTest {

    @Before
    public void setUp() {
        Application app = com.cylerix.android.keepsafe.TestSetup.screens();
    }

    @Test
    public void boostResultShowsItsTextAndACardToJunkClean() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The helper starts the activity from the application; the intent it fires is caught next
        // and reused to build the page.
        CommonResultActivity.Companion.start(app, 0, "Phone Boost", "Freed 200 MB", 3);
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<CommonResultActivity> c = Robolectric.buildActivity(CommonResultActivity.class, started).setup();
        CommonResultActivity activity = c.get();
        // Until the 2 s reveal fills the cards they stay hidden, and the rating card waits for its own check.
        assertFalse(activity.findViewById(R.id.recommend_card_1).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.gradeview).getVisibility());
        // The condition is never true, so the call only lets time and the looper run past the
        // reveal.
        com.cylerix.android.keepsafe.TestSetup.waitFor(() -> false, 40, 25, 100);
        // The text passed to start is shown unchanged.
        assertEquals("Freed 200 MB", ((TextView) activity.findViewById(R.id.tv_result_info)).getText().toString());
        View card = activity.findViewById(R.id.recommend_card_1);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity is null if the click started nothing.
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // -1 is a default that can never match, so a missing extra fails the check.
        assertEquals(4, next.getIntExtra("intent_param_mode", -1));
    }
}
