/*
 * Runs GoogleAuth's sign-in against a plain Robolectric activity and records which
 * SocialAuthCallback methods fire, in order. The test starts sign-in, takes the intent started for
 * a result, and passes a cancelled result back through onActivityResult with the same request
 * code. It then checks the call sequence and the status code carried by the reported exception.
 */
package com.syvitia.android.auth.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.syvitia.android.auth.SocialAuthCallback;
import com.syvitia.android.auth.model.SocialAuthAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Google sign-in opens the sign-in screen; without Play services the answer is "cancelled", reported as an exception. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoogleAuthTest {
    /**
     * Each callback appends a tag ending in ';', so the whole call order can be compared as one
     * string.
     */
    private final StringBuilder events = new StringBuilder();
    /**
     * Holds the exception given to onException; the last assertion casts it to ApiException, so
     * any other type fails there.
     */
    private Exception error;

    @Test
    public void signInEndsCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleAuth auth = new GoogleAuth(activity, "client-id", new SocialAuthCallback() {
            @Override public void onFinish() { events.append("finish;"); }
            @Override public void onException(Exception e) { error = e; events.append("exception;"); }
            @Override public void onError(Object object) { events.append("error;"); }
            @Override public void onStart() { events.append("start;"); }
            @Override public void onSuccess(SocialAuthAccount account) { events.append("success;"); }
        });
        auth.signIn();
        // The request code from this record is passed back below so that GoogleAuth's
        // onActivityResult takes the result as its own.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);

        auth.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, new Intent());
        // Start comes first, the exception next and finish last; neither success nor error may be
        // called.
        assertEquals("start;exception;finish;", events.toString());
        assertEquals(12501, ((ApiException) error).getStatusCode());
    }
}
