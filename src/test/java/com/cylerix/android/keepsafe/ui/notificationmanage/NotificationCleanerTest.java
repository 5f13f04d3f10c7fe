/*
 * Runs the notification cleaner end to end under Robolectric: a tap on an app's row on the clean
 * screen stores that app as blocked, after which the listener service takes that app's
 * notifications off the shade and saves them to the notification store. Shared setup points
 * AppContextHolder, BaseApp, SPHelper and KeyValueStore at the test's application, turns the main
 * cleaner switch on and makes RxJava io work run inline, so the stores are written before each
 * assert. Other tests reuse holdApplication to point the context holder at their own application.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cylerix.android.keepsafe.TestSetup;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import app.base.AppContextHolder;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.data.local.helper.NotificationCleanAppDaoHelper;
import com.cylerix.android.keepsafe.data.local.helper.NotificationDaoHelper;
import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsafe.data.model.NotificationInfo;
import com.cylerix.android.keepsafe.service.NotificationMonitorService;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.SPHelper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;

/** Notification cleaner: apps chosen on the clean screen have their notifications taken and stored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationCleanerTest {
    /**
     * The Robolectric application of the current test, set fresh in setUp.
     */
    private Application app;

    /** AppContextHolder keeps the first application it is given; each test has a new one. */
    public static void holdApplication(Application app) throws Exception {
        // Clearing both fields first lets init below take this test's application.
        for (String name : new String[]{"application", "context"}) {
            java.lang.reflect.Field f = AppContextHolder.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(AppContextHolder.getInstance(), null);
        }
        AppContextHolder.getInstance().init(app);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        holdApplication(app);
        BaseApp.getInstance().init(app);
        SPHelper.getInstance().init(app);
        KeyValueStore.getInstance().setContext(app);
        // The main switch is turned on for every test here; the second test turns it off again.
        KeyValueStore.getInstance().putBooleanMmkv("notification_clean_switch_on", true);
        // SafeApplication locks the plugins down if an earlier test in this JVM started it.
        TestSetup.unlockRxPlugins();
        // trampoline runs io-scheduled work at once on the calling thread, so database writes are
        // done when the next line runs; tearDown resets it.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Two installed apps give the clean screen rows to list: chat gets blocked, and maps stays
        // as a control.
        TestSetup.install("com.example.chat", "Chat");
        TestSetup.install("com.example.maps", "Maps");
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private Notification notification(String title) {
        return new Notification.Builder(app, "default").setContentTitle(title).setContentText("text").build();
    }

    @Test
    public void blockedAppsNotificationsAreRemovedAndStored() {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationListenerAccessGranted(new ComponentName(app, NotificationMonitorService.class), true);
        NotificationCleanActivity screen = Robolectric.buildActivity(NotificationCleanActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        NotificationAppAdapter adapter = screen.mNotificationAppAdapter;
        int chatRow = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            AppInfo info = adapter.getData().get(i);
            // Only rows of item type 0 are matched; the package name picks the chat app among
            // them.
            if (info.getItemType() == 0 && "com.example.chat".equals(info.getPackageName())) chatRow = i;
        }
        assertTrue(chatRow >= 0);
        // Tapping the app's row turns interception on for it.
        adapter.getOnItemClickListener().onItemClick(adapter, null, chatRow);
        assertTrue(new NotificationCleanAppDaoHelper(app).isNotified("com.example.chat"));
        // The adapter counts one enabled app, the chat app just tapped.
        assertEquals(1, adapter.getEnabledCount());

        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        ShadowNotificationListenerService shadow = shadowOf(service);
        shadow.addActiveNotification("com.example.chat", 1, notification("Sale today"));
        shadow.addActiveNotification("com.example.chat", 2, notification("Another sale"));
        shadow.addActiveNotification("com.example.maps", 3, notification("Turn left"));
        // The shadow only records active notifications, so onNotificationPosted is called by hand
        // for each, as the system would on posting.
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            service.onNotificationPosted(sbn);
        }

        StatusBarNotification[] left = service.getActiveNotifications();
        // Both chat notifications are cancelled and only the maps one stays.
        assertEquals(1, left.length);
        assertEquals("com.example.maps", left[0].getPackageName());
        List<NotificationInfo> stored = new NotificationDaoHelper().queryAllNote();
        assertEquals(2, stored.size());
        assertEquals("com.example.chat", stored.get(0).getPackageName());
        // Storing a note also raises the flag that new notes are waiting.
        assertTrue(KeyValueStore.getInstance().getBoolean("flag_have_new_notes", false));
    }

    @Test
    public void mainSwitchOffLetsNotificationsThrough() {
        new NotificationCleanAppDaoHelper(app).updateOff("com.example.chat", true);
        // With the main switch off, the notification stays in place and nothing is stored,
        // whatever per-app entry was saved above.
        KeyValueStore.getInstance().putBooleanMmkv("notification_clean_switch_on", false);
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        shadowOf(service).addActiveNotification("com.example.chat", 1, notification("Sale today"));
        service.onNotificationPosted(service.getActiveNotifications()[0]);
        assertEquals(1, service.getActiveNotifications().length);
        assertFalse(new NotificationDaoHelper().hasMsg());
    }

    @Test
    public void storedNotificationsAreMarkedOldAndDeletedByPackage() {
        NotificationDaoHelper helper = new NotificationDaoHelper();
        helper.insert(new NotificationInfo("com.example.chat", "a", "b", 1L));
        helper.insert(new NotificationInfo("com.example.chat", "c", "d", 2L));
        helper.insert(new NotificationInfo("com.example.maps", "e", "f", 3L));
        // Before setUpMsgIsOld both chat notes are counted with the flag false; after it, with the
        // flag true.
        assertEquals(2, helper.queryNoteCountByPkg("com.example.chat", false));
        helper.setUpMsgIsOld();
        assertEquals(2, helper.queryNoteCountByPkg("com.example.chat", true));
        // Deleting by package removes both chat notes and leaves the maps one, so one row is
        // counted.
        assertTrue(helper.deleteByPackage("com.example.chat"));
        assertEquals(1, helper.queryCount());
        // An id with no row makes deleteOneById return false rather than throw.
        assertFalse(helper.deleteOneById(9999));
    }
}
