/*
 * Checks the per-key daily show counter. An empty key reads -2 and a key with no record reads -1.
 * Each recordShow adds one to that key's count for today. A stored day older than today reads 0,
 * and the next show starts the count again from 1.
 */
package app.ads.limit;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Frequency limits: shows are counted per key and day, and a new day starts from zero. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShowLimiterTest {

    @Test
    public void countsTodaysShowsPerKeyAndRestartsOnANewDay() {
        Context context = RuntimeEnvironment.getApplication();
        ShowLimiter limiter = new ShowLimiter();
        // -2 is returned only for the empty key, so it stays apart from the -1 of a key that has
        // never been shown.
        assertEquals(-2, limiter.getRemainingCount(context, ""));
        assertEquals(-1, limiter.getRemainingCount(context, "inter"));

        limiter.recordShow(context, "inter");
        limiter.recordShow(context, "inter");
        // Two shows give 2 for "inter", and "banner" still reads -1, so counts are kept per key.
        assertEquals(2, limiter.getRemainingCount(context, "inter"));
        assertEquals(-1, limiter.getRemainingCount(context, "banner"));

        // Moving the stored day back by one makes the saved count stale: it reads 0, and the next
        // recordShow starts over at 1 instead of 3.
        limiter.putInt(context, "inter_day", limiter.getToday() - 1);
        assertEquals(0, limiter.getRemainingCount(context, "inter"));
        limiter.recordShow(context, "inter");
        assertEquals(1, limiter.getRemainingCount(context, "inter"));
    }
}
