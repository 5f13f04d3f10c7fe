/*
 * Runs the B VIP purchase flow against a local stub server for an unpaid user. The context holders
 * and both key-value stores are set up first. Then the user that the server returns for this
 * device is saved under "user_bean_key". The test then waits for the year price, taps buy, waits
 * for the "oldItemvip_period_6" cache entry and checks that a CommonTipDialog is showing while the
 * user is still not VIP. The finally block stops the stub and removes the saved user from both
 * stores, so later tests start without it.
 */
package com.cylerix.android.keepsafe.ui.vip.btest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.util.ACache;
import com.cylerix.android.keepsecure.R;
import com.cylerix.android.stubserver.StubServer;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.UserHelper;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.utils.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.base.AppContextHolder;
import app.storage.KeyValueStore;
import app.ui.dialog.CommonTipDialog;

/** The B VIP page loads the plans from the server, creates an order on buy and ends at the billing failure tip, unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipBActivityTest {

    @Test
    public void buyCreatesOrderAndEndsUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        BaseApp.getInstance().init(app);
        // The flag is set before setContext, so it is already in force when the store receives its
        // context.
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(app);
        SPHelper.mmkvDisabled = true;
        SPHelper.getInstance().init(app);
        StubServer stub = StubServer.start();
        try {
            TestSetup.useStub(stub);
            // The device id is stored before getSnid is called, so the user fetch runs with this
            // id in place.
            SPHelper.getInstance().putString("device_id_key", "device-vip-b");
            // blockingFirst waits for the first emission, and data is the user it carries.
            UserModel user = DataManager.getInstance().getSnid().blockingFirst().data;
            // The same user object goes into both stores under the same key, and the finally block
            // removes it from both.
            SPHelper.getInstance().putObject("user_bean_key", user);
            KeyValueStore.getInstance().putObject("user_bean_key", user);

            ACache cache = ACache.get(app);
            cache.remove("oldItemvip_period_6"); // no order left by an earlier test
            VipBActivity activity = Robolectric.buildActivity(VipBActivity.class).setup().get();
            TextView yearPrice = activity.findViewById(R.id.tv12);
            // Polls up to 50 times at 100 ms, about 5 s in all, and idles the main looper each
            // round so posted results reach the view. It stops early once the price text is
            // non-empty.
            for (int i = 0; i < 50 && yearPrice.getText().length() == 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(yearPrice.getText().length() > 0);

            Thread.sleep(600); // CommonUtil.isFastClick
            activity.findViewById(R.id.btn_buy).performClick();
            // The same polling pattern, ending as soon as the buy step has written the order entry
            // into the cache.
            for (int i = 0; i < 50 && cache.getAsString("oldItemvip_period_6") == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(cache.getAsString("oldItemvip_period_6"));
            // Idling and then running pending transactions puts a dialog fragment committed
            // asynchronously into the fragment list before the search below.
            shadowOf(Looper.getMainLooper()).idle();
            activity.getSupportFragmentManager().executePendingTransactions();
            boolean tipShown = false;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The OR-assign keeps the result true once any fragment matches, whatever comes
                // after it.
                tipShown |= f instanceof CommonTipDialog;
            }
            assertTrue(tipShown);
            assertFalse(UserHelper.isVip());
        } finally {
            stub.stop();
            KeyValueStore.getInstance().removeKey("user_bean_key");
            SPHelper.getInstance().remove("user_bean_key");
        }
    }
}
