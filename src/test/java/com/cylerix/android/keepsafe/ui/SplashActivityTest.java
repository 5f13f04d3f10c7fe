package com.cylerix.android.keepsafe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import app.ads.interstitial.InterstitialAds;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.cylerix.android.keepsafe.TestSetup;

/**
 * A returning launch that agreed
 * skips the consent and, with no open ad loaded, waits out the countdown (12 s for a new install), then opens
 * MainActivity with the launch extras and finishes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class SplashActivityTest {
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        Application app = TestSetup.kvStore();
        KeyValueStore.getInstance().putBoolean("is_first_report_splash", false);
        KeyValueStore.getInstance().putBoolean("is_agreed_privacy_policy", true);
        KeyValueStore.getInstance().putLong("first_install_time_key", System.currentTimeMillis());
        // This Application starts no ad SDK (an earlier test in this JVM may have): no splash ad slot is ready.
        java.lang.reflect.Field started = InterstitialAds.class.getDeclaredField("sdkInitialized");
        started.setAccessible(true);
        started.setBoolean(InterstitialAds.INSTANCE, false);
        // SafeApplication locks the plugins down if an earlier test in this JVM started it.
        TestSetup.unlockRxPlugins();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void countdownEndsInMainActivityWithTheLaunchExtras() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("intent_param_mode", 20);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // interval() emits tick 0 after one second, so tick 12 (the new-install limit) comes at 13 s.
        clock.advanceTimeBy(12, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20, next.getIntExtra("intent_param_mode", -1));
        assertTrue(splash.isFinishing());
    }

    /** A launch after the consent was shown but never agreed to shows it again and waits. */
    @Test
    public void returningLaunchWithoutAgreementShowsTheConsentAgain() {
        KeyValueStore.getInstance().putBoolean("is_agreed_privacy_policy", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(splash.findViewById(com.cylerix.android.keepsecure.R.id.start_btn));
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }
}
