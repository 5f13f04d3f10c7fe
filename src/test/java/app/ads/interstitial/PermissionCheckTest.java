/*
 * Drives the permission helpers and the permission management screen through Robolectric's
 * permission, settings and app-ops shadows. The first test only flips the phone-state grant. The
 * second test taps "Turn on" on two rows and checks the settings intent each one starts. It then
 * grants each permission and waits past the screen's one-second poll, so the screen restarts
 * itself and moves the granted row to the end as a disabled button. The third test declines the
 * all-files dialog and checks that the caller's next step runs once across a pause and resume.
 */
package app.ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;

import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsafe.ui.permission.PermissionControllActivity;
import com.cylerix.android.keepsafe.util.Android11StoragePermissionHelper;
import com.cylerix.android.keepsafe.widget.PermissionControllView;
import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The permission list counts phone state as missing until it is granted. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {
    @Test
    public void phoneStateCountsUntilGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // With phone state denied, the overall check must fail too, so phone state is part of the
        // set that isAllPermissionsGranted requires.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(PermissionCheckKt.hasReadPhoneStatePermission(app));
        assertFalse(PermissionCheckKt.isAllPermissionsGranted(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(PermissionCheckKt.hasReadPhoneStatePermission(app));
    }

    /**
     * "Turn on" opens the notification-access settings; once granted the list re-sorts it below the missing ones.
     * Storage then asks for all-files access (Android 11 and later), and once it is allowed the row is turned on
     * and the missing count drops.
     */
    @Test
    public void managementScreenOpensSettingsAndResortsAfterTheGrant() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // no listener access to start with (an earlier test in this JVM may have granted it)
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        // a new phone has no all-files access (Robolectric's app ops allow every op) nor storage permissions
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // With no external dirs registered, the helper sees no shared storage; registering the
        // default external directory makes the storage row behave as it does on a phone.
        if (Environment.buildExternalStorageAppFilesDirs("x").length == 0) { // a phone's user storage lists its shared storage
            ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        // setup() runs create, start and resume, so the rows are built and the polling is running
        // before the first lookup.
        ActivityController<PermissionControllActivity> controller = Robolectric.buildActivity(PermissionControllActivity.class).setup();
        PermissionControllActivity activity = controller.get();
        try {
            ViewGroup rows = activity.findViewById(R.id.vgContainer);
            // With nothing granted yet, the test expects the notification row at child index 1.
            PermissionControllView notification = (PermissionControllView) rows.getChildAt(1);
            assertEquals(PermissionControllView.TYPE_NOTIFICATION, notification.getPermissionType());
            notification.findViewById(R.id.tv_permission_open).performClick();
            assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

            // The value holds this package's name followed by a listener class, which is what the
            // screen needs to treat notification access as granted.
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/a.Listener");
            Thread.sleep(1500); // the screen polls once a second and reopens itself when the count changes
            shadowOf(Looper.getMainLooper()).idle();
            // The started activity is the screen itself, which shows that the poll saw the missing
            // count change and relaunched the screen.
            assertEquals(PermissionControllActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Pausing and resuming rebuilds the rows from the new grant state, so the same
            // container now shows the new order.
            controller.pause().resume();
            // Granted rows sort after the missing ones, so notification is now the last child.
            PermissionControllView last = (PermissionControllView) rows.getChildAt(rows.getChildCount() - 1);
            assertEquals(PermissionControllView.TYPE_NOTIFICATION, last.getPermissionType());
            assertFalse(last.findViewById(R.id.tv_permission_open).isEnabled());
            // "Turned on" keeps a readable colour, not the theme's disabled grey
            assertEquals(android.graphics.Color.BLACK, ((android.widget.TextView) last.findViewById(R.id.tv_permission_open)).getCurrentTextColor());

            // With notification moved to the end, storage has taken index 1.
            PermissionControllView storage = (PermissionControllView) rows.getChildAt(1);
            assertEquals(PermissionControllView.TYPE_STORAGE, storage.getPermissionType());
            storage.findViewById(R.id.tv_permission_open).performClick();
            // Runs the queued click work so the all-files explanation dialog is showing before its
            // button is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            TestSetup.forgetLastTap();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After confirming, the prompt sends the user to the per-app all-files access
            // settings.
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
            shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PermissionControllActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            controller.pause().resume();
            last = (PermissionControllView) rows.getChildAt(rows.getChildCount() - 1);
            assertEquals(PermissionControllView.TYPE_STORAGE, last.getPermissionType());
            assertFalse(last.findViewById(R.id.tv_permission_open).isEnabled());
        } finally {
            // Finishing in finally stops the screen even when an assertion fails.
            activity.finish();
        }
    }

    /** Declined, the all-files prompt runs the caller's next step once, not again each time the screen comes back. */
    @Test
    public void declinedStoragePromptRunsTheNextStepOnce() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        shadowOf(app).denyPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        if (Environment.buildExternalStorageAppFilesDirs("x").length == 0) {
            ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        ActivityController<PermissionControllActivity> controller = Robolectric.buildActivity(PermissionControllActivity.class).setup();
        PermissionControllActivity activity = controller.get();
        // A one-element array lets the lambda count its calls, since a captured local must be
        // effectively final.
        int[] runs = {0};
        try {
            Android11StoragePermissionHelper.checkPermission(activity, activity.getSupportFragmentManager(), activity.getLifecycle(),
                    new Intent(app, PermissionControllActivity.class), () -> { runs[0]++; return kotlin.Unit.INSTANCE; });
            shadowOf(Looper.getMainLooper()).idle();
            TestSetup.forgetLastTap();
            // Cancel declines the prompt, which runs the next step once.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
            // Coming back to the screen must not run the step a second time, so the count stays at
            // 1.
            controller.pause().resume();
            assertEquals(1, runs[0]);
        } finally {
            activity.finish();
        }
    }
}
