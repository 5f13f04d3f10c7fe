package com.cylerix.android.keepsafe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cylerix.android.keepsafe.notification.service.InstallService;
import com.cylerix.android.keepsafe.notification.service.UnInstallService;
import com.cylerix.android.keepsafe.service.KeepLiveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In portrait, an install starts the install scan and an uninstall the uninstall notice. */
@RunWith(RobolectricTestRunner.class)
public class PackageBroadcastTest {

    /** On O+ the start goes through KeepLiveService ("router") unless it already runs. */
    static Intent target(Intent started) {
        Intent inner = started.getParcelableExtra("extra_target_intent");
        return inner != null ? inner : started;
    }

    /** The next service started for the broadcast; the app's own keep-alive start is skipped. */
    private static Intent next(Application app) {
        Intent started;
        do {
            started = target(shadowOf(app).getNextStartedService());
        } while (started.getComponent().getClassName().equals(KeepLiveService.class.getName()));
        return started;
    }

    @Test
    public void installAndUninstallStartTheirServices() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InstallService.class.getName(), next(app).getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent removed = next(app);
        assertEquals(UnInstallService.class.getName(), removed.getComponent().getClassName());
        assertEquals("com.example.game", removed.getStringExtra("pkgName"));
    }
}
