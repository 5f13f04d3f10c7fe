/*
 * Tests the daily auto-check switch for a non-VIP user, in two cases. Without any remote config
 * setup, turning the switch on starts another activity and leaves the switch and the auto_safe
 * flag off. With remote config AB_Direct_Purchase set to 1 and a stub server, turning it on
 * records plan vip_period_6 in ACache and shows a CommonTipDialog. It starts no activity, and the
 * user stays non-VIP.
 */
package com.cylerix.android.keepsafe.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsafe.util.ACache;
import com.cylerix.android.stubserver.StubServer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelrivik.android.base.common.UserHelper;

import com.cylerix.android.keepsecure.R;

import app.storage.KeyValueStore;
import app.ui.dialog.CommonTipDialog;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A non-VIP user turning the daily auto check on is sent to VIP and the switch stays off. */
@RunWith(RobolectricTestRunner.class)
public class AutoSafeActivityTest {
    @Test
    public void nonVipCannotSwitchAutoSafeOn() {
        // Unlike the sibling tests, this class sets no application in @Config, so the manifest's
        // own application runs the setup.
        AutoSafeActivity activity = Robolectric.buildActivity(AutoSafeActivity.class).setup().get();
        CheckBox box = activity.findViewById(R.id.cb_set);
        // the switch and the VIP button carry their labels
        assertEquals(activity.getString(R.string.Subscribe_AutoSafe), box.getText().toString());
        assertEquals(activity.getString(R.string.lock_txt_vip_get), ((android.widget.TextView) activity.findViewById(R.id.tv_vip)).getText().toString());
        // setChecked runs the listener straight away, which is why the switch already reads
        // unchecked on the next line.
        box.setChecked(true);
        assertFalse(box.isChecked());
        assertFalse(KeyValueStore.getInstance().getBoolean("auto_safe", false));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The direct-purchase A/B group (AB_Direct_Purchase = 1) buys at once: the last plan is tried and billing leaves the user unpaid. */
    @Test
    public void directPurchaseGroupBuysWithoutVipPageAndStaysUnpaid() throws Exception {
        // The finally block restores AB_Direct_Purchase to 0 and stops the server, so later tests
        // do not run in the direct-purchase group.
        StubServer stub = StubServer.start();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("AB_Direct_Purchase", 1L));
        try {
            TestSetup.useStub(stub);
            AutoSafeActivity activity = Robolectric.buildActivity(AutoSafeActivity.class).setup().get();
            ACache cache = ACache.get(activity);
            // Cleared first, so the loop below can tell when the purchase flow writes a new value.
            cache.remove("ItemId");
            ((CheckBox) activity.findViewById(R.id.cb_set)).setChecked(true);
            // Polls up to 50 × 100 ms, about 5 s, idling the main looper each time so posted work
            // can run.
            for (int i = 0; i < 50 && cache.getAsString("ItemId") == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("vip_period_6", cache.getAsString("ItemId"));
            // Commits pending fragment transactions so the tip dialog is in the fragment list
            // before it is searched.
            activity.getSupportFragmentManager().executePendingTransactions();
            boolean tipShown = false;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The |= keeps tipShown true once any fragment is a CommonTipDialog.
                tipShown |= f instanceof CommonTipDialog;
            }
            assertTrue(tipShown);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(UserHelper.isVip());
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("AB_Direct_Purchase", 0L));
            stub.stop();
        }
    }
}
