package com.cylerix.android.keepsafe.ui.vip.vip260;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsecure.R;
import com.cylerix.android.stubserver.StubServer;
import com.pelrivik.android.base.common.UserHelper;
import com.pelrivik.android.base.utils.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.TestSetup;

/**
 * The VIP page lists the server's plans for a user without a paid level; tapping buy without
 * Google Play shows a labelled tip and leaves the user non-VIP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Vip260ActivityTest {
    @Test
    public void unpaidUserSeesThePlansAndStaysUnpaidAfterBuying() throws Exception {
        Application app = TestSetup.kvStore();
        KeyValueStore.getInstance().removeKey("user_bean_key"); // no paid user left by an earlier test
        StubServer stub = StubServer.start();
        try {
            TestSetup.useStub(stub);
            // the unpaid user the server gives this device, as the app stores it at start
            SPHelper.mmkvDisabled = true;
            SPHelper.getInstance().init(app);
            SPHelper.getInstance().putString("device_id_key", "device-vip-260");
            KeyValueStore.getInstance().putObject("user_bean_key", DataManager.getInstance().getSnid().blockingFirst().data);
            Vip260Activity activity = Robolectric.buildActivity(Vip260Activity.class).setup().get();
            RecyclerView plans = activity.findViewById(R.id.rv);
            TestSetup.waitFor(() -> plans.getChildCount() > 0, 50, 100, 100);

            assertEquals(3, plans.getChildCount());
            TextView period = plans.getChildAt(0).findViewById(R.id.tv_period);
            assertFalse(period.getText().toString().isEmpty());
            assertEquals(View.GONE, activity.findViewById(R.id.tvHasVipTip).getVisibility());
            // the user reads the buy button and sees the close mark
            assertEquals("Get premium", ((TextView) activity.findViewById(R.id.btn_buy)).getText().toString());
            assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.iv_close)).getDrawable());
            Thread.sleep(600); // CommonUtil.isFastClick
            activity.findViewById(R.id.btn_buy).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog tip = ShadowDialog.getLatestDialog();
            assertEquals("Tips", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("OK", ((TextView) tip.findViewById(R.id.btn_submit)).getText().toString());
            assertFalse(UserHelper.isVip());
        } finally {
            stub.stop();
            KeyValueStore.getInstance().removeKey("user_bean_key");
        }
    }
}
