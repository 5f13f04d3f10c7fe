package com.cylerix.android.keepsafe.ui.informationprotection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import androidx.recyclerview.widget.RecyclerView;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsafe.data.local.helper.InformationProtectionAppDaoHelper;
import com.cylerix.android.keepsafe.data.model.InformationProtectionApp;
import com.cylerix.android.keepsafe.data.model.NotificationInfo;
import com.cylerix.android.keepsafe.service.NotificationMonitorService;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanerTest;
import com.cylerix.android.keepsecure.R;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Opening information protection the first time protects the installed messengers (their
 * message notifications are hidden from then on); an app that is not a messenger is not listed.
 * The notification listener then takes a protected messenger's message off the shade, and the
 * list screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformationProtectionActivityTest {

    private static void install(Application app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void firstOpenProtectsInstalledMessengers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppContextHolder keeps the first application of the JVM (a SafeApplication if an earlier
        // test started it), and the protected-app database lives in that application's data dir.
        NotificationCleanerTest.holdApplication(app);
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(app);
        install(app, "com.whatsapp");
        install(app, "org.example.notes");
        // SafeApplication locks the plugins down if an earlier test in this JVM started it.
        TestSetup.unlockRxPlugins();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());

        InformationProtectionActivity page = Robolectric.buildActivity(InformationProtectionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // WhatsApp's row hint names what its tip tells, not a state.
        ArrayList<android.view.View> hint = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(hint, "Where hidden messages go", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, hint.size());
        // The list leads with the "Hide messages" row, which switches every group at once.
        ArrayList<android.view.View> header = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(header, app.getString(R.string.InformationProtection_MessengeHide), android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, header.size());

        List<String> protectedApps = new ArrayList<>();
        for (InformationProtectionApp a : new InformationProtectionAppDaoHelper(app).loadAll()) {
            protectedApps.add(a.getPackageName());
        }
        RxJavaPlugins.reset();
        assertEquals(List.of("com.whatsapp"), protectedApps);

        KeyValueStore.getInstance().putBooleanMmkv("information_protection_switch_on", true);
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        shadowOf(service).addActiveNotification("com.whatsapp", 1,
                new Notification.Builder(app, "default").setContentTitle("Ann").setContentText("See you at 8").build());
        shadowOf(service).addActiveNotification("org.example.notes", 2,
                new Notification.Builder(app, "default").setContentTitle("Shopping list").build());
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            service.onNotificationPosted(sbn);
        }
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals("org.example.notes", service.getActiveNotifications()[0].getPackageName());

        RecyclerView list = Robolectric.buildActivity(InformationProtectionNotificationListActivity.class)
                .setup().get().findViewById(R.id.recycler_view);
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter =
                (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(1, adapter.getData().size());
        assertEquals("See you at 8", ((NotificationInfo) adapter.getData().get(0)).getContent());
    }

    @Test
    public void enableScreenWithOverlayAllowedShowsItsPermissionListOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationCleanerTest.holdApplication(app);
        KeyValueStore.getInstance().setContext(app);
        // the other permissions a phone boost asked for are allowed; notification access is not
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        InformationProtectionEnableActivity page = Robolectric.buildActivity(InformationProtectionEnableActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.layoutPermission).getVisibility());
    }
}
