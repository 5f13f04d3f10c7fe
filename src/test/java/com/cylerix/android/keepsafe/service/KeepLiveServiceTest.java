package com.cylerix.android.keepsafe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;

import app.base.AppContextHolder;
import com.cylerix.android.keepsafe.auth.AccountAuthenticatorService;
import com.cylerix.android.keepsafe.auth.AccountSyncService;
import com.cylerix.android.keepsecure.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The keep-alive service registers its receivers and arms its alarms; the boot wakes it and the system hosts its sync account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeepLiveServiceTest {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    static boolean registered(Application app, String action) {
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.intentFilter.hasAction(action));
    }

    /** Robolectric keeps alarms per AlarmManager instance; the service's locale-wrapped context has its own. */
    static boolean armed(Context context, String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(AlarmManager.class));
        return alarms.getScheduledAlarms().stream()
                .anyMatch(a -> a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction()));
    }

    /** Set-up runs on a worker thread: waits for the alarm receiver, then runs the broadcasts it sent. */
    static KeepLiveService startService(Application app) throws InterruptedException {
        AppContextHolder.getInstance().init(app); // SafeApplication does this in the app
        KeepLiveService service = Robolectric.buildService(KeepLiveService.class).create().get();
        for (int i = 0; i < 100 && !registered(app, "config"); i++) Thread.sleep(50);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void createRegistersReceiversAndArmsAlarms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeepLiveService service = startService(app);
        for (String action : new String[]{"config", "user_report", "power_error", "rom_one_day_repeat", "wifi_disconnect_noti",
                Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_SCREEN_ON}) {
            assertTrue(action, registered(app, action));
        }
        // the 21:00 daily alarm, and the chains the first broadcasts start (power_error included)
        for (String action : new String[]{"rom_one_day_repeat", "heartbeat", "config", "update", "user_report", "power_error"}) {
            assertTrue(action, armed(service, action));
        }
    }

    /** The phone's boot broadcast reaches WakeReceiver, which starts the keep-alive service. */
    @Test
    public void bootWakesTheService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepLiveService.class.getName(), started.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveService(started, 0));
    }

    /** The system finds the sync account's authenticator and sync adapter for the type and authority AccountHelper names, and binds them. */
    @Test
    public void systemHostsTheSyncAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[][] parts = {{"android.accounts.AccountAuthenticator", AccountAuthenticatorService.class.getName()},
                {"android.content.SyncAdapter", AccountSyncService.class.getName()}};
        for (String[] part : parts) {
            Intent bind = new Intent(part[0]).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
            assertEquals(part[0], 1, found.size());
            ServiceInfo info = found.get(0).serviceInfo;
            assertEquals(part[1], info.name);
            XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt(part[0]));
            while (xml.getEventType() != XmlResourceParser.START_TAG) xml.next();
            assertEquals(R.string.account_type, xml.getAttributeResourceValue(ANDROID, "accountType", 0));
            if (part[1].equals(AccountSyncService.class.getName())) {
                assertEquals(R.string.account_provider, xml.getAttributeResourceValue(ANDROID, "contentAuthority", 0));
            }
            Class<? extends android.app.Service> type = Class.forName(info.name).asSubclass(android.app.Service.class);
            assertNotNull(Robolectric.buildService(type, bind).create().get().onBind(bind));
        }
    }
}
