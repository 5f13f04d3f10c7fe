package com.cylerix.android.keepsafe.ui.vip.vip260;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.common.UserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.TestSetup;

/**
 * Draft (J62/J63): the VIP page opened from the home tab shows the buy state for a user without a
 * paid level; tapping buy without Google Play leaves the user non-VIP. Moves to src/test/java once
 * Vip260Activity builds (it waits on UserLevelManager, InterstitialAds and MainActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Vip260ActivityTest {
    @Test
    public void unpaidUserSeesBuyStateAndStaysUnpaidAfterBuying() {
        Application app = TestSetup.kvStore();
        KeyValueStore.getInstance().removeKey("user_bean_key"); // no paid user left by an earlier test
        Vip260Activity activity = Robolectric.buildActivity(Vip260Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.tvHasVipTip).getVisibility());
        activity.findViewById(R.id.btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserHelper.isVip());
    }
}
