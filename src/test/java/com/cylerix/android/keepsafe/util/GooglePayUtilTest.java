/*
 * Sets GooglePayUtil on a bare FragmentActivity, where billing never becomes available. It
 * registers a callback with launchSubscription and then calls purchase. The test checks that no
 * success, replace or token callback fired, that the user is not VIP, and that a CommonTipDialog
 * was added.
 */
package com.cylerix.android.keepsafe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.pelrivik.android.base.common.UserHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ui.dialog.CommonTipDialog;
import com.cylerix.android.keepsafe.TestSetup;

/** Without Google Play the purchase stops at billing setup: the failure tip shows, nothing is bought. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GooglePayUtilTest {
    /**
     * Counts success, replace and token callbacks; any of them firing fails the test.
     */
    private int purchases;

    @Test
    public void purchaseWithoutBillingLeavesUserUnpaid() {
        Application app = TestSetup.kvStore();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GooglePayUtil payUtil = new GooglePayUtil(activity);
        payUtil.launchSubscription(null, new GooglePayUtil.PurchaseCallback() {
            @Override public void onPurchaseSuccess(Purchase purchase) { purchases++; }
            @Override public void onReplaceSuccess() { purchases++; }
            @Override public void onUserCancelled() {}
            @Override public void onPurchaseToken(String purchaseToken) { purchases++; }
            @Override public void onPurchaseFailed(String errMsg) {}
        });
        // "vip_month" is the product id; the other arguments are passed as null.
        payUtil.purchase("vip_month", null, null, null);
        // Idling runs results posted to the main thread, and executePendingTransactions then
        // attaches the dialog so it appears in the fragment list.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();

        assertFalse(payUtil.isBillingAvailable());
        assertEquals(0, purchases);
        assertFalse(UserHelper.isVip());
        boolean tipShown = false;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The flag is ORed, so any one CommonTipDialog among the fragments sets it.
            tipShown |= f instanceof CommonTipDialog;
        }
        assertTrue(tipShown);
    }
}
