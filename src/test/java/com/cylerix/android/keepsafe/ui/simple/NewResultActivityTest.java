/*
 * Starts the result page with a type and content extra and checks the content is shown. Back is
 * then pressed twice: once before the ad step has run and once after the main looper has been
 * advanced past it. The page is expected to finish only on the second press.
 */
package com.cylerix.android.keepsafe.ui.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import app.base.AppContextHolder;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.util.ADFrom;
import com.cylerix.android.keepsecure.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The result page shows its text, and back closes it only once the ad step has run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewResultActivityTest {

    @Test
    public void backIsHeldUntilTheAdStep() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        com.pelrivik.android.base.BaseApp.getInstance().init(app);
        // The flag is set before setContext so the store is prepared with mmkvFailed already true.
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(app);
        // Points the statistics agent at the loopback address so its reports do not reach a real
        // server during the test.
        com.syvitia.libs.statistics.IGGAgent.reportBaseUrl = "http://127.0.0.1:9/";

        Intent start = new Intent(app, NewResultActivity.class)
                .putExtra("type", ADFrom.PLACE_CPU_RESULT_N).putExtra("content", "Cooled to 38°C");
        NewResultActivity page = Robolectric.buildActivity(NewResultActivity.class, start).setup().get();
        assertEquals("Cooled to 38°C", ((TextView) page.findViewById(R.id.tvResult)).getText().toString());

        page.onBackClick();
        // The first back press falls before the ad step, so the page must still be open.
        assertFalse(page.isFinishing());
        // The result animation starts after 1 s and the ad step 0.8 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        page.onBackClick();
        assertTrue(page.isFinishing());
    }
}
