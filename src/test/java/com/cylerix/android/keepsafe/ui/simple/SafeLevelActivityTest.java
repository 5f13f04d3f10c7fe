/*
 * Scores the safety checks on SafeLevelActivity and taps the unmet one. The notification-listener
 * setting and two KeyValueStore flags are arranged so that only the download check is unmet. After
 * the tap, the test expects the level to rise from Medium to High and the download flag to be
 * cleared.
 */
package com.cylerix.android.keepsafe.ui.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.provider.Settings;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsecure.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.cylerix.android.keepsafe.TestSetup;

/** The screen scores its checks; tapping the unmet download check turns it on and rescores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeLevelActivityTest {

    @Test
    public void tappingAnUnmetCheckRaisesTheLevel() {
        Application app = TestSetup.kvStore();
        com.syvitia.libs.statistics.IGGAgent.reportBaseUrl = "http://127.0.0.1:9/";
        // A listener component starting with this app's package name makes the
        // notification-listener check pass.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/x.Listener");
        KeyValueStore.getInstance().putBoolean("notification_clean_switch_on", true);
        // With this flag true, the download check counts as unmet.
        KeyValueStore.getInstance().putBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", true);

        SafeLevelActivity screen = Robolectric.buildActivity(SafeLevelActivity.class).setup().get();
        TextView level = screen.findViewById(R.id.img_level);
        // Two of three met (notification blocking on, auto-start not needed here): 67 is medium.
        assertEquals("Medium", level.getText().toString());

        RecyclerView rv = screen.findViewById(R.id.rv);
        rv.measure(0, 0);
        // A RecyclerView creates no child views until it is measured and laid out; without this,
        // getChildAt(0) would be null.
        rv.layout(0, 0, 1080, 1920);
        // The unmet check (file download) is listed first.
        rv.getChildAt(0).findViewById(R.id.btn_level).performClick();
        // With the download check now met, three of three pass, which scores High.
        assertEquals("High", level.getText().toString());
        assertFalse(KeyValueStore.getInstance().getBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", true));
    }
}
