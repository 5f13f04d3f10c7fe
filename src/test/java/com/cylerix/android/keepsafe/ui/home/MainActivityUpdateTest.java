/*
 * Checks the upgrade prompt end to end against a local stub server that reports version 99999999.
 * The stub is wired in through TestSetup.useStub, then MainActivity is started. The test polls
 * until updateDialog is added. Then it checks the stored show_update_tip flag, the dialog's texts
 * and the width of its button. The stub is stopped in finally, so a failed assertion still shuts
 * it down.
 */
package com.cylerix.android.keepsafe.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsecure.R;
import app.storage.KeyValueStore;
import com.cylerix.android.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The home screen asks the server for the version as it starts and prompts when a newer one exists, naming it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityUpdateTest {

    @Test
    public void newerVersionOnTheServerShowsTheUpgradePrompt() throws Exception {
        // Stopped in the finally below, so the server never outlives the test, even when an
        // assertion throws.
        StubServer stub = StubServer.start(0, 99999999);
        try {
            TestSetup.useStub(stub);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The version reply does not arrive during setup. Each round sleeps 50 ms and then
            // runs queued main-looper work, for at most 100 rounds, which is about 5 seconds.
            for (int i = 0; i < 100 && !main.updateDialog.isAdded(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(main.updateDialog.isAdded());
            assertTrue(KeyValueStore.getInstance().getBoolean("show_update_tip", false));
            // The prompt names the server's version and the phone's, and is wide enough for its button.
            shadowOf(Looper.getMainLooper()).idle();
            TextView comment = main.updateDialog.getView().findViewById(R.id.tvUpdateContent);
            assertEquals("Version 99999999 is available (this phone has version 10005502).", comment.getText().toString());
            TextView update = main.updateDialog.getView().findViewById(R.id.tvUpdate);
            assertEquals("Update now", update.getText().toString());
            // 250 is in dp; multiplying by the display density turns it into pixels, for example
            // 500 at density 2.0.
            assertTrue(update.getWidth() >= 250 * main.getResources().getDisplayMetrics().density);
        } finally {
            stub.stop();
        }
    }
}
