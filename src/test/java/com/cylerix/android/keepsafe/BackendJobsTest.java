package com.cylerix.android.keepsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.ads.interstitial.UserLevelManager;
import app.analytics.EventTracker;
import app.storage.KeyValueStore;

import com.android.skyunion.statistics.UpEventBlacklistUtil;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.data.local.helper.AppCacheDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.ModifyEmailModel;
import com.cylerix.android.keepsafe.push.PushManage;
import com.cylerix.android.keepsafe.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.service.AlarmReceiver;
import com.cylerix.android.keepsafe.statistics.event.CrashEvent;
import com.cylerix.android.keepsafe.ui.SplashActivity;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanerTest;
import com.cylerix.android.keepsafe.util.ConfigUtilKt;
import com.cylerix.android.keepsafe.util.CustomACRACrashSend;
import com.cylerix.android.stubserver.StubServer;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.utils.SPHelper;
import com.syvitia.libs.statistics.IGGAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Through the real app against the stub server: events, crashes, remote config, user id. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    private StubServer stub;
    private SafeApplication app;

    @Before
    public void setUp() throws Exception {
        app = (SafeApplication) RuntimeEnvironment.getApplication();
        NotificationCleanerTest.holdApplication(app);
        // the stores keep the first Application of the JVM: point both at this one, as in a new process
        KeyValueStore.instance = null;
        KeyValueStore.getInstance().setContext(app);
        Field prefs = SPHelper.class.getDeclaredField("preferences");
        prefs.setAccessible(true);
        prefs.set(SPHelper.getInstance(), null);
        SPHelper.getInstance().init(app);
        stub = StubServer.start();
        IGGAgent.reportBaseUrl = stub.url();
        TestSetup.useStub(stub);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    private List<String> receivedNames() {
        return stub.receivedEvents.stream().map(e -> e.get("event").getAsString()).collect(Collectors.toList());
    }

    @Test
    public void eventsGoUpInBatchesWithoutTheOnesTheServerBlacklistNames() throws Exception {
        stub.blockedEvents.add("Test_Blocked");
        // no blacklist cached, last check long ago: start-up's wiring asks the server
        SPHelper.getInstance().putStringMmkv("up_event_black_list", "");
        SPHelper.getInstance().putLongMmkv("update_black_list_time", 0);
        Field field = UpEventBlacklistUtil.class.getDeclaredField("blacklistSet");
        field.setAccessible(true);
        Set<?> blacklist = (Set<?>) field.get(null);
        blacklist.clear();
        UpEventBlacklistUtil.getInstance().onLoadError(null);
        try {
            app.initRequestHandler();
            assertTrue(await(() -> UpEventBlacklistUtil.getInstance().isBlacklisted("Test_Blocked")));

            EventTracker.onEvent("Test_Blocked");
            for (int i = 1; i <= 5; i++) {
                EventTracker.onEvent("Test_" + i);
            }
            // reports that close together go out 0-490 ms later; then four more fill the last batch of 5
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(300);
            for (int i = 0; i < 4; i++) {
                EventTracker.onEvent("Test_Fill");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(await(() -> receivedNames().containsAll(List.of("Test_1", "Test_2", "Test_3", "Test_4", "Test_5"))));
            assertFalse(receivedNames().contains("Test_Blocked"));
        } finally {
            blacklist.clear();
            SPHelper.getInstance().putStringMmkv("up_event_black_list", "");
        }
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLogAndUploaded() throws Exception {
        SPHelper.getInstance().putLongMmkv(CrashEvent.class.getName() + "_TIME", 0);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("test crash");
        }, "crashing");
        crashing.start();
        crashing.join();
        assertTrue(await(() -> stub.receivedEvents.stream().anyMatch(e -> "clientException".equals(e.get("event").getAsString())
                && e.get("stack_trace").getAsString().contains("test crash"))));
        // delivered, so the log file is gone and the next upload waits an hour
        assertTrue(await(() -> !new File(CustomACRACrashSend.getCrashLogPath(app)).exists()));
        assertTrue(SPHelper.getInstance().getLong(CrashEvent.class.getName() + "_TIME", 0) > 0);
    }

    @Test
    public void serverConfigIsCachedAndUsedAndCachePathTablesAreImported() throws Exception {
        AlarmReceiver receiver = new AlarmReceiver();
        receiver.onReceive(app, new Intent("config"));
        // the server's "200/3": warn below 200 MB, at most 3 times (the app's own default is 5)
        assertTrue(await(() -> ConfigUtilKt.getStorageSpaceNotifyCount() == 3));
        assertEquals(200, ConfigUtilKt.getStorageSpaceNotifyThreshold());

        // the bundled table is version 0, the server's 1: its rows are imported
        receiver.onReceive(app, new Intent("app_cache_config"));
        AppCacheDaoHelper dao = new AppCacheDaoHelper();
        assertTrue(await(() -> dao.getAppCacheVersion().getVersion() == 1));
        assertEquals(2, dao.queryAppCacheByPkg("com.example.chat").size());
    }

    @Test
    public void firstStartStoresTheServersUserIdAndLoginChecksUpdateTheLevel() throws Exception {
        KeyValueStore.getInstance().putObject("user_bean_key", null);
        // the device's id is what the server keys its users on
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(await(() -> user() != null));
        UserModel user = user();
        assertFalse(user.user_id.isEmpty());
        // later events go up under it
        assertTrue(await(() -> user.user_id.equals(IGGAgent.getUserId(app))));

        // a level the server does not confirm is replaced on the next login check
        user.user_level = 2;
        user.expireTime = 999L;
        KeyValueStore.getInstance().putObject("user_bean_key", user);
        UserLevelManager.refreshUserLevel(false);
        assertTrue(await(() -> user().user_level == 0));
        assertEquals(0L, user().expireTime);
        assertEquals(user.user_id, user().user_id);
        assertNotNull(UserLevelManager.getUserLevel());
        splash.pause().stop().destroy();
    }

    /** Background calls: the run report, game list, lock's app list and e-mail check get answers; the FCM token is stored once the server has it. */
    @Test
    public void backgroundCallsAreAnsweredAndTheFcmTokenIsStored() throws Exception {
        UserModel user = new UserModel();
        user.user_id = "100077";
        SPHelper.getInstance().putObject("user_bean_key", user);
        SPHelper.getInstance().putStringMmkv("key_fcm_token", "");
        PushManage.getInstance().uploadFcmToken("fcm-test");
        assertTrue(await(() -> "fcm-test".equals(SPHelper.getInstance().getString("key_fcm_token", ""))));
        assertEquals("fcm-test", stub.pushTokens.get("100077"));

        SPHelper.getInstance().putLong("last_update_device_run_time", 0L);
        UpEventUtil.uploadDeviceRunTime();
        assertTrue(await(() -> SPHelper.getInstance().getLong("last_update_device_run_time", 0L) > 0));
        DataManager data = DataManager.getInstance();
        assertTrue(data.getGameList().blockingFirst().data.contains("com.mojang.minecraftpe"));
        assertTrue(data.getSecretAppList().blockingFirst().data.contains("com.whatsapp"));

        // the lock's recovery address: the code "mailed" to it verifies it, another does not
        ModifyEmailModel mail = new ModifyEmailModel();
        mail.email = "user@example.com";
        mail.business = "2";
        assertTrue(data.getVerifyCode(mail).blockingFirst().success);
        mail.verifycode = "x" + stub.verifyCodes.get(mail.email);
        assertFalse(data.verifyEmail(mail).blockingFirst().success);
        mail.verifycode = stub.verifyCodes.get(mail.email);
        assertTrue(data.verifyEmail(mail).blockingFirst().success);
    }

    private static UserModel user() {
        return KeyValueStore.getInstance().getObject("user_bean_key", UserModel.class);
    }
}
