/*
 * Drives the live-wallpaper flow under Robolectric. A bare activity asks FloatWallpaper to open
 * the system live-wallpaper chooser, and the test reads the intent that the shadow recorded, since
 * no chooser screen is shown. It then builds the completion activity on its own and checks that
 * its back button finishes it.
 */
package com.cylerix.android.keepsafe.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import com.cylerix.android.keepsafe.wallpaper.floatwallpaper.FloatWallpaper;
import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.cylerix.android.keepsafe.TestSetup;

/** Live wallpaper: the picker opens preselected on FloatWallpaper; the completion screen closes on back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WallpaperTest {

    @Test
    public void pickerOpensOnTheAppWallpaperAndCompletionScreenShows() {
        Application app = TestSetup.kvStore();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        FloatWallpaper.setPendingMode(4);
        FloatWallpaper.openLivePicker(home);
        // getNextStartedActivity returns the first intent the activity started, so this is the
        // picker request. Nothing is actually launched.
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        // The extra names the preselected service, so comparing its class name ties the picker to
        // FloatWallpaper and not to just any live wallpaper.
        ComponentName wallpaper = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(FloatWallpaper.class.getName(), wallpaper.getClassName());

        // The completion screen is built directly, because no chooser runs here that could lead to
        // it.
        WallpaperCompleteActivity done = Robolectric.buildActivity(WallpaperCompleteActivity.class).setup().get();
        done.findViewById(R.id.toolbar_back).performClick();
        // isFinishing is true once finish() has been called, so this check needs no further
        // lifecycle steps.
        assertTrue(done.isFinishing());
    }
}
