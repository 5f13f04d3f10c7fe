/*
 * Checks that the ad facade reads the stored user before it starts the ad SDK. A user whose paid
 * period is still running gets neither callback and no SDK start. Once the stored expiry is in the
 * past, the same call initialises the SDK and reports one success.
 */
package app.ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalvator.ads.optAdApi.OptAdSdk;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.utils.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads.interstitial.support.AdInitCallback;
import app.base.AppContextHolder;

/** The app's ad facade skips the ad SDK for a VIP user and initialises it for the others. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialAdsInitTest {

    @Test
    public void vipUserIsSkippedOthersGetTheSdkInitialised() {
        Application app = RuntimeEnvironment.getApplication();
        // Both holders are given the application before anything reads preferences, because the
        // facade looks up the stored user through SPHelper.
        AppContextHolder.getInstance().init(app);
        SPHelper.getInstance().init(app);
        // Records every callback in order, so the test can tell "no call at all" apart from a
        // success or an error.
        List<String> calls = new ArrayList<>();
        AdInitCallback callback = new AdInitCallback() {
            @Override public void onSuccess() { calls.add("success"); }
            @Override public void onError(Error error) { calls.add("error:" + error.getMessage()); }
        };
        UserModel user = new UserModel();
        // Level 1 with an expiry 86,400,000 ms (24 hours) ahead makes this user VIP for the first
        // call.
        user.user_level = 1;
        user.expireTime = System.currentTimeMillis() + 86_400_000L;
        SPHelper.getInstance().putObject("user_bean_key", user);

        InterstitialAds.INSTANCE.initSdk(app, 0, "app", Collections.emptyList(), callback);
        // An empty list shows the facade returned early without calling onSuccess or onError.
        assertTrue(calls.toString(), calls.isEmpty());

        user.expireTime = System.currentTimeMillis() - 1000; // the paid period is over
        // The changed user must be stored again, because the facade reads it from preferences, not
        // from this object.
        SPHelper.getInstance().putObject("user_bean_key", user);
        InterstitialAds.INSTANCE.initSdk(app, 0, "app", Collections.emptyList(), callback);
        // Exactly one "success" and no "error" entry, since the first call added nothing.
        assertEquals(Collections.singletonList("success"), calls);
        assertTrue(InterstitialAds.INSTANCE.isSdkInitialized());
        // Both the facade's own flag and the SDK's check are asserted, so the facade cannot report
        // success without starting the SDK.
        assertTrue(OptAdSdk.checkInitialize());
    }
}
