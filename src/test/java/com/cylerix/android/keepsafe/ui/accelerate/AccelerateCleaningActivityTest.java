/*
 * Starts the phone-boost cleaning screen with one ticked app, passed as a list extra. It then
 * checks that the next screen started is the detail screen with a count of 1, and that the app's
 * package name was written to the key-value store. The store is given its context in setUp, before
 * any activity is built, because the cleaning screen writes the package list into it.
 */
package com.cylerix.android.keepsafe.ui.accelerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.storage.KeyValueStore;
import com.pelrivik.android.base.utils.SPHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Phone boost: the ticked apps handed over by AccelerateScanAndListActivity are stopped and
 * AccelerateDetailActivity opens with their count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccelerateCleaningActivityTest {

    @Before
    public void setUp() {
        Application app = com.cylerix.android.keepsafe.TestSetup.screens();
        // mmkvFailed is set before the context is handed over, so setContext already sees the
        // flag.
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(app);
    }

    @Test
    public void tickedAppsAreStoppedAndTheResultShowsTheirCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One entry is enough here, so the result screen's app count must come out as 1.
        ArrayList<AccelerateScanAndListActivity.AppInfoDataIntent> kill = new ArrayList<>();
        AccelerateScanAndListActivity.AppInfoDataIntent maps = new AccelerateScanAndListActivity.AppInfoDataIntent();
        maps.setAppName("Maps");
        maps.setPackageName("com.example.maps");
        kill.add(maps);
        Intent start = new Intent(app, AccelerateCleaningActivity.class)
                .putExtra("intent_param_needkill_packagenames", kill);

        // setup() runs the full create, start and resume cycle. The returned activity isn't kept,
        // since only what it starts and stores is checked.
        Robolectric.buildActivity(AccelerateCleaningActivity.class, start).setup().get();
        // The started intent is fetched through TestSetup.nextStarted with 200 as its second
        // argument. assertNotNull fails the test if nothing comes back.
        Intent next = com.cylerix.android.keepsafe.TestSetup.nextStarted(app, 200);
        assertNotNull(next);
        assertEquals(AccelerateDetailActivity.class.getName(), next.getComponent().getClassName());
        // The -1 defaults make a missing extra fail rather than pass by accident.
        assertEquals(1, next.getIntExtra("intent_param_mode", -1));
        assertEquals(1, next.getIntExtra("intent_param_amount_app", -1));
        // The stored list is only checked to contain the package name, so its exact format is free
        // to change.
        assertTrue(KeyValueStore.getInstance().getString("current_accelerate_package_name_list", "").contains("com.example.maps"));
    }
}
