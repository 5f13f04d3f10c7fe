package app.ads.interstitial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J35: the permission list counts phone state as missing until it is granted. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {
    @Test
    public void phoneStateCountsUntilGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(PermissionCheckKt.hasReadPhoneStatePermission(app));
        assertFalse(PermissionCheckKt.isAllPermissionsGranted(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(PermissionCheckKt.hasReadPhoneStatePermission(app));
    }
}
