package com.cylerix.android.keepsafe.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import com.cylerix.android.keepsecure.R;
import app.base.AppContextHolder;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.cylerix.android.keepsafe.TestSetup;

/** Lucky shows one feature at a time, never repeats within a round, and "Use now" opens it. */
@RunWith(RobolectricTestRunner.class)
// Own sandbox (native graphics): the screens log analytics events, which must not reach the
// event-upload tests that share the default sandbox's singletons.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class LuckyActivityTest {
    @Test
    public void useNowOpensTheShownFeature() {
        Application app = TestSetup.kvStore();
        LuckyActivity activity = Robolectric.buildActivity(LuckyActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        // "Change" draws the next item; within 10 draws the notification cleaner comes up.
        String notify = app.getString(R.string.homepage_txt_blocknotifications2);
        for (int i = 0; i < 10 && !notify.contentEquals(title.getText()); i++) {
            activity.findViewById(R.id.tvChange).performClick();
        }
        assertEquals(notify, title.getText().toString());
        activity.findViewById(R.id.tvUseNow).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cylerix.android.keepsafe.ui.home.MainActivity", started.getComponent().getClassName());
        assertEquals(6, started.getIntExtra("intent_param_mode", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gameBoosterShowsItsOwnSubtitle() {
        // Read from the item list, not by drawing, so the round the other cases draw from is left alone.
        Application app = TestSetup.kvStore();
        LuckyItem game = null;
        for (LuckyItem item : LuckyActivity.Companion.getAllItems()) {
            if ("GameAcc".equals(item.getStatName())) game = item;
        }
        assertEquals(app.getString(R.string.home_txt_recommend_features01), game.getSubtitle());
    }

    @Test
    public void aRoundShowsEveryItemOnce() throws Exception {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        java.lang.reflect.Field round = LuckyActivity.class.getDeclaredField("luckyItems");
        round.setAccessible(true);
        ((java.util.List<?>) round.get(null)).clear();
        Set<String> seen = new HashSet<>();
        int size = LuckyActivity.Companion.getAllItems().size();
        for (int i = 0; i < size; i++) {
            seen.add(LuckyActivity.Companion.pickRandomItem().getStatName());
        }
        assertEquals(10, seen.size());
    }

}
