package com.cylerix.android.keepsafe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cylerix.android.keepsafe.notification.service.InstallService;
import com.cylerix.android.keepsafe.notification.service.UnInstallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J69: in portrait, an install starts the install scan and an uninstall the uninstall notice. */
@RunWith(RobolectricTestRunner.class)
public class PackageBroadcastTest {

    /** On O+ the start goes through KeepLiveService ("router") unless it already runs. */
    static Intent target(Intent started) {
        Intent inner = started.getParcelableExtra("extra_target_intent");
        return inner != null ? inner : started;
    }

    @Test
    public void installAndUninstallStartTheirServices() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InstallService.class.getName(), target(shadowOf(app).getNextStartedService()).getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent removed = target(shadowOf(app).getNextStartedService());
        assertEquals(UnInstallService.class.getName(), removed.getComponent().getClassName());
        assertEquals("com.example.game", removed.getStringExtra("pkgName"));
    }
}
