/*
 * Installs fake packages into the package manager shadow and checks how dangerous permissions are
 * counted, sorted and shown. setUp adds three user apps and one system app, and the two helpers
 * install packages without or with per-permission grant flags. The tests cover the permission
 * count per app, the callback that reports granted types and refused permissions, detection of a
 * boot receiver, the sorted list on the scanning screen and the app detail page. Only the last two
 * tests register PermissionInfo entries and set up BaseApp and SPHelper before they launch an
 * activity.
 */
package com.cylerix.android.keepsafe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import app.permission.ui.DangerousPermissionFragment;
import com.cylerix.android.keepsafe.ui.permission.DangerousPermissionsActivity;
import com.cylerix.android.keepsecure.R;
import org.robolectric.Robolectric;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** User apps holding listed dangerous permissions, and apps that start themselves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPermissionUtilsTest {
    private Application app;

    /**
     * Chat requests three dangerous permissions plus INTERNET, map requests one, torch requests
     * CAMERA, and the dialer is flagged as a system app.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        install("org.example.chat", 0, Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.INTERNET);
        install("org.example.map", 0, Manifest.permission.ACCESS_FINE_LOCATION);
        install("org.example.torch", 0, Manifest.permission.CAMERA);
        install("android.system.dialer", ApplicationInfo.FLAG_SYSTEM, Manifest.permission.CALL_PHONE);
    }

    /**
     * Installs a package without requestedPermissionsFlags, so nothing it requests is marked as
     * granted.
     */
    private void install(String pkg, int flags, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void userAppsAreListedWithTheirDangerousPermissionCount() {
        List<String> listed = new ArrayList<>();
        for (PackageInfo info : PackageUtils.getInstalledPackages(app)) {
            // System apps and the test's own package are skipped before counting.
            if (PackageUtils.isSystemApp(info.applicationInfo) || info.packageName.equals(app.getPackageName())) continue;
            int count = AppPermissionUtils.getDangerousPermissionCount(app, info.packageName);
            if (count > 0) listed.add(info.packageName + "=" + count);
        }
        // Chat's count is 3 because INTERNET is not counted among READ_CONTACTS, SEND_SMS and
        // READ_SMS.
        assertTrue(listed.contains("org.example.chat=3"));
        assertTrue(listed.contains("org.example.map=1"));
        // Torch's CAMERA produces no count and the dialer is skipped as a system app, so only chat
        // and map are listed.
        assertEquals(2, listed.size());
        // A package that is not installed gives 0.
        assertEquals(0, AppPermissionUtils.getDangerousPermissionCount(app, "org.example.absent"));
    }

    @Test
    public void detailGivesGrantedTypesAndRefusedCount() {
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.spy";
        info.requestedPermissions = new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET};
        int granted = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        // The flags are parallel to the requested permissions: READ_CONTACTS, GET_ACCOUNTS and
        // INTERNET are granted, while READ_SMS and ACCESS_FINE_LOCATION are not.
        info.requestedPermissionsFlags = new int[] {granted, granted, 0, 0, granted};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        List<Object> result = new ArrayList<>();
        // The callback appends the permission list and then the count, so the result holds them at
        // index 0 and index 1.
        lib.security.android.feature.helper.PermissionStatusKt.collectPermissionStatus(app, "org.example.spy",
                (permissions, riskCount) -> { result.add(permissions); result.add(riskCount); });
        // The granted ones come back as the single entry 0.
        assertEquals(java.util.Collections.singletonList(0), result.get(0));
        // The two refused permissions give a count of 2.
        assertEquals(2, result.get(1));
    }

    @Test
    public void appWithABootReceiverStartsItself() {
        ResolveInfo boot = new ResolveInfo();
        boot.activityInfo = new ActivityInfo();
        boot.activityInfo.packageName = "org.example.map";
        boot.activityInfo.name = "org.example.map.BootReceiver";
        // The boot receiver is registered only for map, so chat is expected to be false below.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), boot);
        assertTrue(AppPermissionUtils.isSelfStarting(app, "org.example.map"));
        assertFalse(AppPermissionUtils.isSelfStarting(app, "org.example.chat"));
    }

    /** The scanning screen lists user apps by how many dangerous permissions they were granted. */
    @Test
    public void dangerousPermissionsScreenSortsAppsByGrantedCount() throws Exception {
        DangerousPermissionFragment list = null;
        // Each of these permissions gets a PermissionInfo marked PROTECTION_DANGEROUS, so the
        // package manager shadow reports it as dangerous.
        String[] perms = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.CAMERA};
        for (String name : perms) {
            PermissionInfo p = new PermissionInfo();
            p.name = name;
            p.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(app.getPackageManager()).addPermissionInfo(p);
        }
        int g = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        // Granted counts are cam 1 (CAMERA only), spy 3 and none 0. The expected order below puts
        // spy before cam and leaves none out.
        installGranted("org.example.cam", perms, new int[] {0, 0, g});
        installGranted("org.example.spy", perms, new int[] {g, g, g});
        installGranted("org.example.none", perms, new int[] {0, 0, 0});

        com.pelrivik.android.base.BaseApp.getInstance().init(app);
        com.pelrivik.android.base.utils.SPHelper.mmkvDisabled = true;
        com.pelrivik.android.base.utils.SPHelper.getInstance().init(app);
        // the scanning screen loops endless animations: frames stay paused so the looper can idle
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        try {
            DangerousPermissionsActivity activity = Robolectric.buildActivity(DangerousPermissionsActivity.class).setup().get();
            View root = activity.getWindow().getDecorView();
            // The decor view is measured and laid out at 1080×1920 so the views have real sizes.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // Polls up to 100 rounds of 30 ms and searches the fragments again each round. The
            // loop ends once the list fragment exists, has a view and shows a non-empty count.
            for (int i = 0; i < 100 && (list == null || list.getView() == null
                    || ((android.widget.TextView) list.getView().findViewById(R.id.tv_count)).getText().length() == 0); i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idle();
                for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (f instanceof DangerousPermissionFragment) list = (DangerousPermissionFragment) f;
                }
            }
            activity.finish();
        } finally {
            // Frames are unpaused in finally, so other tests get normal frames even if this one
            // throws.
            org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        }
        List<String> order = new ArrayList<>();
        // The order is read from the fragment's data, taking each app's package name and count.
        for (com.cylerix.android.keepsafe.data.DangerousPermissionsApp a : list.getDangerousApps()) order.add(a.getPackageName() + "=" + a.getCount());
        assertEquals(java.util.Arrays.asList("org.example.spy=3", "org.example.cam=1"), order);
    }

    /** The app page: the allowed permissions listed by their group's name, the refused ones counted. */
    @Test
    public void appDetailNamesTheAllowedPermissionsAndCountsTheRefused() {
        // Only READ_CONTACTS is granted and SEND_SMS is refused, which makes one allowed and one
        // refused.
        installGranted("org.example.spy2", new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS},
                new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED, 0});
        com.pelrivik.android.base.BaseApp.getInstance().init(app);
        com.pelrivik.android.base.utils.SPHelper.mmkvDisabled = true;
        com.pelrivik.android.base.utils.SPHelper.getInstance().init(app);
        android.app.Activity detail = Robolectric.buildActivity(com.cylerix.android.keepsafe.ui.permission.AppDetailActivity.class,
                new Intent().putExtra("DangerousPermissionsApp", new com.cylerix.android.keepsafe.data.DangerousPermissionsApp("Spy", "org.example.spy2", null, 2))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The header shows 2, which matches both the count passed in the extra and the two
        // requested permissions.
        assertEquals("2 sensitive permissions", text(detail, R.id.tv_apk_size));
        // One allowed permission gives "(1)", and the refused SEND_SMS gives "(1)" for tv_count_un
        // on the next line.
        assertEquals("(1)", text(detail, R.id.tv_count));
        assertEquals("(1)", text(detail, R.id.tv_count_un));
        androidx.recyclerview.widget.RecyclerView rows = detail.findViewById(R.id.recyclerview);
        // A height spec of 0 is UNSPECIFIED, so the list measures its own height before the layout
        // below.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        rows.layout(0, 0, 1080, 1920);
        // The first row shows the group name "Contacts" for READ_CONTACTS, not the permission's
        // own name.
        assertEquals("Contacts", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.tv_permission)).getText().toString());
    }

    private static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Like install, but it also sets the parallel grant flags and leaves the application flags at
     * their default.
     */
    private void installGranted(String pkg, String[] permissions, int[] flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = flags;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
