/*
 * Sets up the lock database with TestSetup.lockDb, saves three launcher entries through one
 * LocalAppDaoHelper, then checks what was stored, locks one app, reads the lock and its left time
 * through a second helper, and finally marks the app deleted.
 */
package com.cylerix.android.keepsafe.lock.data.local.helper;

import com.cylerix.android.keepsafe.TestSetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.pelrivik.android.base.BaseApp;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * App lock data rules: installed apps go into the app's own greenDAO database, an app marked locked
 * is read back as locked (the check the lock service makes), and a removed app no longer is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalAppDaoHelperTest {

    @Test
    public void lockedAppIsStoredAndReadBack() {
        Application app = TestSetup.lockDb();
        LocalAppDaoHelper helper = new LocalAppDaoHelper(app);

        helper.saveInstalledApps(Arrays.asList(TestSetup.launcher("com.whatsapp"), TestSetup.launcher("org.example.notes"),
                TestSetup.launcher("com.cylerix.android.keepsecure")));

        // The app's own package is among the saved entries but is not stored.
        assertNull(helper.getAppByPackage("com.cylerix.android.keepsecure"));
        // com.whatsapp is stored with the recommended flag set.
        assertTrue(helper.getAppByPackage("com.whatsapp").getIsRecommended());
        // Saving alone locks nothing.
        assertFalse(helper.hasLockedApps());

        LocalApp notes = helper.getAppByPackage("org.example.notes");
        notes.setIsLocked(true);
        assertTrue(helper.updateApp(notes));

        // A second helper on the same Application, so the lock is read back from the database
        // rather than from the first helper's state.
        LocalAppDaoHelper reader = new LocalAppDaoHelper(app);
        assertTrue(reader.hasLockedPackage("org.example.notes"));
        assertTrue(reader.isAppLocked("org.example.notes"));
        assertFalse(reader.hasLockedPackage("com.whatsapp"));
        // A package that was never saved answers -1 for its left time.
        assertEquals(-1, reader.getLeftTime("org.unknown"));

        reader.setLeftTime("org.example.notes", 1234L);
        // Written through one helper and read through the other, the value 1234 goes through
        // shared storage.
        assertEquals(1234L, helper.getLeftTime("org.example.notes"));

        // The record is fetched again from the reader so the current stored copy is the one marked
        // deleted.
        assertTrue(reader.markDeleted(Collections.singletonList(reader.getAppByPackage("org.example.notes"))));
        // Once marked deleted, the app counts as neither locked nor among the locked apps.
        assertFalse(helper.hasLockedPackage("org.example.notes"));
        assertFalse(helper.hasLockedApps());
    }
}
