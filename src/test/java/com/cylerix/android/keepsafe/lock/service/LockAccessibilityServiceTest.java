package com.cylerix.android.keepsafe.lock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.view.accessibility.AccessibilityEvent;

import app.storage.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J42: the system finds the app lock's accessibility service (bound only with the accessibility permission, asking
 * for window changes); the windows it is told of give LockService the app in front (currentPackageName).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockAccessibilityServiceTest {

    @Test
    public void systemBindsItAndItTracksTheAppInFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(app);
        Intent bind = new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        ResolveInfo lock = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).stream()
                .filter(r -> r.serviceInfo.name.equals(LockAccessibilityService.class.getName())).findFirst().orElse(null);
        assertNotNull(lock);
        assertEquals(android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE, lock.serviceInfo.permission);
        XmlResourceParser xml = app.getResources().getXml(lock.serviceInfo.metaData.getInt(AccessibilityService.SERVICE_META_DATA));
        while (xml.getEventType() != XmlResourceParser.START_TAG) xml.next();
        assertTrue((xml.getAttributeIntValue("http://schemas.android.com/apk/res/android", "accessibilityEventTypes", 0)
                & AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) != 0);

        LockAccessibilityService service = Robolectric.buildService(LockAccessibilityService.class, bind.setClassName(app, lock.serviceInfo.name)).create().get();
        AccessibilityEvent opened = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        opened.setPackageName("org.example.notes");
        opened.setClassName("org.example.notes.MainActivity");
        service.onAccessibilityEvent(opened);
        assertEquals("org.example.notes", LockAccessibilityService.currentPackageName);
    }
}
