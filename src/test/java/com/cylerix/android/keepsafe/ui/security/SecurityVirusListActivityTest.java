/*
 * Checks that SecurityVirusListActivity lists the infected apps held in VirusStore and reacts to
 * PackageRemovedEvent posts on RxBus. VirusStore is seeded before the activity is built, so the
 * adapter starts with two app rows under one header row. Each post is followed by idling the main
 * looper, where the event is handled. A replacing removal leaves the store unchanged, a real
 * uninstall drops one entry and its row, and removing the last app finishes the activity.
 */
package com.cylerix.android.keepsafe.ui.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.app.android.security.data.VirusStore;
import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.RxBus;

import java.util.ArrayList;
import java.util.Arrays;

import lib.app.main.feature.event.PackageRemovedEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The infected apps of the last scan are listed; removing them updates the list and closes it when empty. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityVirusListActivityTest {

    @Before
    public void initApp() {
        // Runs before each test because the activity uses the base app's setup.
        com.pelrivik.android.base.BaseApp.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @Test
    public void listsInfectedAppsUntilTheyAreUninstalled() {
        VirusStore.setVirusApps(new ArrayList<>(Arrays.asList(
                new AppInfo("com.bad.sms", "Sms Sender"), new AppInfo("com.bad.lock", "Locker"))));
        SecurityVirusListActivity activity = Robolectric.buildActivity(SecurityVirusListActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        assertEquals(3, rv.getAdapter().getItemCount()); // header + 2 apps

        // a replacing update keeps the app, an uninstall drops it
        RxBus.getInstance().post(new PackageRemovedEvent("com.bad.sms", true, true));
        shadowOf(Looper.getMainLooper()).idle();
        // Both apps are still stored after the replacing event.
        assertEquals(2, VirusStore.getVirusApps().size());
        RxBus.getInstance().post(new PackageRemovedEvent("com.bad.sms", false, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, VirusStore.getVirusApps().size());
        // Two items remain: the header and the one app left.
        assertEquals(2, rv.getAdapter().getItemCount());

        RxBus.getInstance().post(new PackageRemovedEvent("com.bad.lock", false, false));
        shadowOf(Looper.getMainLooper()).idle();
        // With no infected app left, the activity finishes instead of showing a bare header.
        assertTrue(activity.isFinishing());
    }
}
