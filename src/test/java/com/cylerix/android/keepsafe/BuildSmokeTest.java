/*
 * Checks under Robolectric, with a plain Application, that an app string resolves and that a value
 * put through one PrefsStore is read back through another.
 */
package com.cylerix.android.keepsafe;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import app.ads.limit.PrefsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The aapt-built resources and a first-commit class run together under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {
    @Test
    public void resourcesAndPreferencesWork() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Keep Secure", app.getString(com.cylerix.android.keepsecure.R.string.app_name));
        PrefsStore store = new PrefsStore();
        // With no "k" stored yet, the default 7 is expected.
        assertEquals(7, store.getInt(app, "k", 7));
        store.putInt(app, "k", 3);
        // A fresh PrefsStore must read 3, so the value is kept in the app's storage, not in the
        // instance.
        assertEquals(3, new PrefsStore().getInt(app, "k", 7));
    }
}
