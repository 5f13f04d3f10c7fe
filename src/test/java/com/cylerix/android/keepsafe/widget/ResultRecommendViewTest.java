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
 * The boost result's recommendation cards: three features other than the one just used, each
 * opening the home screen in that feature's launch mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultRecommendViewTest {

    @Test
    public void cardsOpenTheOtherFeatures() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResultRecommendView view = new ResultRecommendView(activity, Robolectric.buildAttributeSet().build());
        view.refresh(ResultRecommendView.PageFrom.ACCELERATE, 2, false);

        assertEquals(3, view.getChildCount());
        int[] expected = {4, 3, 7};
        for (int i = 0; i < expected.length; i++) {
            view.getChildAt(i).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.cylerix.android.keepsafe.ui.home.MainActivity", started.getComponent().getClassName());
            assertEquals(expected[i], started.getIntExtra("intent_param_mode", -1));
        }
    }
}
