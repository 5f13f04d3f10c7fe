/*
 * Tests VipErrorDialog hosted in a plain FragmentActivity, with the user level read from the
 * key-value store. When an expired subscription has been saved, the dialog shows the grace title
 * and the formatted expiry time, and its button starts the VIP purchase page. When no level has
 * been saved, the button leaves the dialog open and starts nothing.
 */
package com.cylerix.android.keepsafe.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ads.interstitial.UserLevelManager;
import com.cylerix.android.keepsafe.data.net.model.UserLevelModel;
import com.cylerix.android.keepsafe.ui.vip.vip260.Vip260Activity;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.cylerix.android.keepsafe.TestSetup;

/** A stored expired subscription shows the expiry dialog with its date; its button leads to the VIP purchase page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipErrorDialogTest {

    @Test
    public void expiredSubscriptionOffersToBuyAgain() {
        Application app = TestSetup.kvStore();
        UserLevelModel level = new UserLevelModel();
        level.latest_subscription_detail.exist = true;
        // Status 5 is the value for which the grace title below is expected.
        level.latest_subscription_detail.status = 5;
        level.latest_subscription_detail.expire_time = 1_700_000_000_000L;
        // The level must be saved before the dialog is shown, because the dialog reads it when it
        // builds its text.
        UserLevelManager.INSTANCE.saveUserLevel(level);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VipErrorDialog dialog = new VipErrorDialog();
        dialog.show(activity.getSupportFragmentManager(), "vip_error");
        // Commits the show transaction at once, so getView() returns the dialog's view instead of
        // null.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.Subscribe_Status_Grace_Title),
                ((TextView) dialog.getView().findViewById(R.id.txv_title)).getText().toString());
        assertTrue(((TextView) dialog.getView().findViewById(R.id.txv_content)).getText().toString()
                .contains(TimeUtil.formatDate(1_700_000_000_000L)));

        dialog.getView().findViewById(R.id.btn_go).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Vip260Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void buttonWithNoStoredLevelKeepsTheDialogOpen() {
        TestSetup.kvStore();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VipErrorDialog dialog = new VipErrorDialog();
        dialog.show(activity.getSupportFragmentManager(), "vip_error");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        dialog.getView().findViewById(R.id.btn_go).performClick();
        // Idling lets any dismissal posted by the click run, so isAdded really shows that the
        // dialog stayed open.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
