/*
 * Starts a Google PayCall for the product "vip_month" from a plain activity and records which
 * IPayListener methods fire. After start() it checks three things: the numeric user id
 * PayEnvironment now holds, the pay type the call wrote onto the PayParam ("subs"), and that the
 * failure callback is the only one heard.
 */
package com.syvitia.paysdk.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.syvitia.paysdk.core.model.GoogleAckModel;
import com.syvitia.paysdk.core.model.PayCenterData;
import com.syvitia.paysdk.util.PayEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A pay call takes the user id from the account; with no Google client registered it fails with -100 and buys nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayCallTest {
    /**
     * Holds one tag per listener call; a failure also records its code.
     */
    private final StringBuilder events = new StringBuilder();

    @Test
    public void payWithoutClientFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayParam param = new PayParam.Builder().setCompany(PayCompany.GOOGLE).setProductId("vip_month").build();
        // The account id is the string "app,v1,42"; the check below expects the user id 42, its
        // last comma-separated field.
        new PayCall.Builder().setPayParam(param).setActivity(activity).setAccountId("app,v1,42")
                .setListener(new IPayListener() {
                    @Override public void onPayFinished(PayParam model, boolean event, PayCenterData data, GoogleAckModel ackData) { events.append("finished;"); }
                    @Override public void onPayResult(PayParam p, Object payModel) { events.append("result;"); }
                    @Override public void onPayFailed(PayParam p, int code, int subCode, String message) { events.append("failed ").append(code).append(';'); }
                }).build().start();

        assertEquals(42L, PayEnvironment.INSTANCE.getUserId());
        assertEquals("subs", param.getPayType());
        // Neither finished nor result may appear, and failed must appear exactly once.
        assertEquals("failed -100;", events.toString());
    }
}
