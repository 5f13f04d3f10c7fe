/*
 * Checks how the safety level follows the stored switches and notification listener access: each
 * protection met adds 30 points, and 30 or less reads Low, 60 Medium and 90 High.
 */
package app.ads.interstitial;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;
import app.storage.KeyValueStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.cylerix.android.keepsafe.TestSetup;

/** Three protections of 30 points each; 0-30 is low, 60 medium, 90 high. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeLevelTest {

    @Test
    public void levelFollowsTheProtectionsMet() {
        Application app = TestSetup.kvStore();
        // All three flags are reset first, so the result depends only on the values set in this
        // test.
        KeyValueStore.getInstance().putBoolean("notification_clean_switch_on", false); // left by earlier tests
        KeyValueStore.getInstance().putBoolean("background_auto_start_is_allowed", false);
        KeyValueStore.getInstance().putBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", false);
        // No notification blocking; auto-start is not needed on this ROM; download monitoring on.
        assertEquals("Medium", SafeLevel.Companion.getSafeLevelText(app));

        // Setting this flag to true turns download monitoring off, which leaves only the 30
        // auto-start points, so the level reads Low.
        KeyValueStore.getInstance().putBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", true);
        assertEquals("Low", SafeLevel.Companion.getSafeLevelText(app));

        // Notification blocking needs both listener access for this package and the clean switch.
        // Together with monitoring back on, all three protections are met: 90, High.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/x.Listener");
        KeyValueStore.getInstance().putBoolean("notification_clean_switch_on", true);
        KeyValueStore.getInstance().putBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", false);
        assertEquals("High", SafeLevel.Companion.getSafeLevelText(app));
    }
}
