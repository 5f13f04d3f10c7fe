package com.cylerix.android.keepsafe.ui.vip.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
 * The home tile's account-breach entry is VIP-gated. An unpaid user gets the guide, and
 * tapping buy without Google Play leaves the user unpaid on the guide. Past the gate the account
 * case only stores the flag and opens no screen: the flow ends at the guide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FunctionVipGuideActivityTest {
    @Test
    public void accountBreachEntryStaysBehindTheVipGuide() {
        Application app = TestSetup.kvStore();
        KeyValueStore.getInstance().removeKey("user_bean_key"); // no paid user left by an earlier test
        String flag = FunctionVipGuideActivity.Companion.getPrefKeyPrefix() + FunctionVipGuideActivity.Companion.getTypeAccount();
        // what the home tile ll_safe_account sends
        Intent tile = new Intent(app, FunctionVipGuideActivity.class).putExtra("case", 1);
        FunctionVipGuideActivity guide = Robolectric.buildActivity(FunctionVipGuideActivity.class, tile).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.account_txt_find_disclosure), ((TextView) guide.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tvHasVipTip).getVisibility());
        assertEquals(app.getString(R.string.lock_txt_vip_unlock), ((TextView) guide.findViewById(R.id.txv_buy)).getText().toString());
        guide.findViewById(R.id.buyLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserHelper.isVip());
        assertFalse(guide.isFinishing());
        assertTrue(KeyValueStore.getInstance().getBoolean(flag, true));

        // after a purchase the account case stores the flag and opens nothing
        FunctionVipGuideActivity.Companion.markGuideShownAndNavigate(guide, 1);
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(KeyValueStore.getInstance().getBoolean(flag, true));
        KeyValueStore.getInstance().removeKey(flag);
    }
}
