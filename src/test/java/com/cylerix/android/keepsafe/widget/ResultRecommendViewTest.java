package com.cylerix.android.keepsafe.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The result pages' recommendation cards: three features other than the one just used, each
 * opening the home screen in that feature's launch mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultRecommendViewTest {

    @Test
    public void cardsOpenTheOtherFeatures() {
        cardsOpen(ResultRecommendView.PageFrom.ACCELERATE, 2, new int[]{4, 3, 7});
        // the junk clean's result (its caller's id 0) offers no junk clean (launch mode 4)
        cardsOpen(ResultRecommendView.PageFrom.TRASH_CLEAN, 0, new int[]{2, 3, 7});
    }

    private static void cardsOpen(ResultRecommendView.PageFrom page, int id, int[] expected) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResultRecommendView view = new ResultRecommendView(activity, Robolectric.buildAttributeSet().build());
        view.refresh(page, id, false);

        assertEquals(3, view.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            view.getChildAt(i).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.cylerix.android.keepsafe.ui.home.MainActivity", started.getComponent().getClassName());
            assertEquals(expected[i], started.getIntExtra("intent_param_mode", -1));
        }
    }
}
