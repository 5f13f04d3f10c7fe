/*
 * Checks the path from a window change to the lock overlay. The service is found through the
 * package manager and its permission and XML config are checked, then a hand-built window-state
 * event is fed to it. That event sets the static LockAccessibilityService.currentPackageName,
 * which a fresh LockService reads once the same package is stored as locked. Statics are reset
 * before and after the LockService part because they outlive a single test.
 */
package com.cylerix.android.keepsafe.lock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsafe.applock.event.AccessibilityForegroundEvent;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.view.UnlockView;
import com.pelrivik.android.base.BaseApp;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The system finds the app lock's accessibility service (bound only with the accessibility permission, asking
 * for window changes); the windows it is told of give LockService the app in front (currentPackageName), which
 * it covers with the unlock overlay when that app is locked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockAccessibilityServiceTest {

    @Test
    public void systemBindsItAndLockServiceCoversTheLockedAppInFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static flag is set before setContext, as the other lock tests do, and it is left set
        // for later tests in the same process.
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(app);
        // The action plus the app's own package narrows the query to this app's accessibility
        // services; the same intent later gets the service's class to start it.
        Intent bind = new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        // GET_META_DATA is needed so serviceInfo.metaData is filled; if no entry has the service's
        // class name the result is null and the next assertion fails.
        ResolveInfo lock = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).stream()
                .filter(r -> r.serviceInfo.name.equals(LockAccessibilityService.class.getName())).findFirst().orElse(null);
        assertNotNull(lock);
        // The bind permission must be the system accessibility one, so only the system can bind
        // the service.
        assertEquals(android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE, lock.serviceInfo.permission);
        // The SERVICE_META_DATA entry holds the resource id of the service's XML config; the
        // parser starts before the document, so the loop below steps to the root element whose
        // attributes are read.
        XmlResourceParser xml = app.getResources().getXml(lock.serviceInfo.metaData.getInt(AccessibilityService.SERVICE_META_DATA));
        while (xml.getEventType() != XmlResourceParser.START_TAG) xml.next();
        // accessibilityEventTypes is a bit mask, so the AND is non-zero only when window-state
        // changes are requested; a missing attribute gives the default 0 and fails.
        assertTrue((xml.getAttributeIntValue("http://schemas.android.com/apk/res/android", "accessibilityEventTypes", 0)
                & AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) != 0);

        // create() runs onCreate only, without a system binding, so events are passed in by
        // calling onAccessibilityEvent directly.
        LockAccessibilityService service = Robolectric.buildService(LockAccessibilityService.class, bind.setClassName(app, lock.serviceInfo.name)).create().get();
        AccessibilityEvent opened = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        opened.setPackageName("org.example.notes");
        opened.setClassName("org.example.notes.MainActivity");
        service.onAccessibilityEvent(opened);
        assertEquals("org.example.notes", LockAccessibilityService.currentPackageName);

        // LockService takes the app in front from the service and covers a locked app with the unlock overlay
        TestSetup.lockDb();
        // The launcher entry is saved, then read back so the locked flag is set on the stored row
        // and written with updateApp.
        LocalAppDaoHelper apps = new LocalAppDaoHelper(app);
        apps.saveInstalledApps(Arrays.asList(TestSetup.launcher("org.example.notes")));
        LocalApp notes = apps.getAppByPackage("org.example.notes");
        notes.setIsLocked(true);
        apps.updateApp(notes);
        Field shared = LockService.class.getDeclaredField("instance"); // a LockService kept from an earlier test holds that test's context
        shared.setAccessible(true);
        shared.set(null, null);
        // Cleared so a value left by an earlier test in the same process does not carry over into
        // this LockService.
        BaseApp.isUnlocking = false;
        LockService locking = LockService.getInstance(app);
        locking.init();
        // The foreground event is handed straight to the handler instead of arriving through an
        // event bus.
        locking.onAccessibilityForegroundEvent(new AccessibilityForegroundEvent());
        // Runs work posted to the main looper, so the overlay is added before the window manager's
        // views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow window manager lists every view added to it; the overlay must be an
        // UnlockView that is attached.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().stream()
                .anyMatch(v -> v instanceof UnlockView && v.isAttachedToWindow()));
        // Destroyed and cleared again so the next test gets a LockService built on its own
        // context.
        locking.destroy();
        shared.set(null, null);
    }
}
