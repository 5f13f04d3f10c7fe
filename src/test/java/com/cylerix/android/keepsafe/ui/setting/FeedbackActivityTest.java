/*
 * Tests the feedback form against a StubServer that is started before each test and stopped after
 * it; TestSetup.useStub makes the app send to it, and stub.feedbacks holds the JSON bodies it has
 * received. setUp gives the context holders the application and sets KeyValueStore.mmkvFailed
 * before the store gets its context, then builds the activity last. submit fills the content and
 * e-mail fields and clicks commit. One test checks the two e-mail error tips, that nothing is
 * sent, and the dialog shown on leaving; the other sends a valid form and polls until the stub has
 * one post.
 */
package com.cylerix.android.keepsafe.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.base.AppContextHolder;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsecure.R;
import com.cylerix.android.stubserver.StubServer;
import com.pelrivik.android.base.BaseApp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The feedback screen labels its boxes and fields, refuses a missing or bad e-mail and posts a valid feedback to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackActivityTest {
    /**
     * Each test gets its own stub, and tearDown stops it.
     */
    private StubServer stub;
    private FeedbackActivity feedback;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        BaseApp.getInstance().init(app);
        // The flag is set before setContext on the next line.
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(app);
        stub = StubServer.start();
        TestSetup.useStub(stub);
        // The activity is built after useStub, so the stub is already in place when it is created.
        feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * The commit click runs the e-mail check at once, so the error tip can be read right after
     * submit returns.
     */
    private void submit(String content, String email) {
        ((EditText) feedback.findViewById(R.id.etContent)).setText(content);
        ((EditText) feedback.findViewById(R.id.etEmailInput)).setText(email);
        feedback.findViewById(R.id.btnCommit).performClick();
    }

    @Test
    public void missingOrBadEmailIsRefusedAndNothingIsSent() {
        TextView tip = feedback.findViewById(R.id.tvEmailErrorTip);
        // An empty address shows the "none" tip; the malformed one below shows the "wrong" tip in
        // the same view.
        submit("slow phone", "");
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(feedback.getString(R.string.Sidebar_Feedback_UserEmailNone), tip.getText().toString());
        submit("slow phone", "not-an-address");
        assertEquals(feedback.getString(R.string.Sidebar_Feedback_UserEmailWrong), tip.getText().toString());
        // No post reached the stub for either refused attempt.
        assertEquals(0, stub.feedbacks.size());

        // leaving with text asks first; the dialog's buttons are labelled
        feedback.onBackPressed();
        // Idling lets the confirm dialog, opened because the content box holds text, appear before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        TextView leave = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm);
        assertEquals(feedback.getString(R.string.dialog_btn_confirm), leave.getText().toString());
    }

    @Test
    public void validFeedbackReachesTheServer() throws Exception {
        TextView boost = feedback.findViewById(R.id.cbBoost);
        // These labels are checked against literal English text, so the test relies on the
        // default-language resources.
        assertEquals("Phone boost", boost.getText().toString());
        assertEquals("Your email, so we can reply", ((EditText) feedback.findViewById(R.id.etEmailInput)).getHint().toString());
        boost.performClick();
        submit("slow phone", "user@mail.example");
        // With a valid address the tip is INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, feedback.findViewById(R.id.tvEmailErrorTip).getVisibility());
        // The post arrives some time after the click, so this polls up to 50 times, 100 ms apart,
        // idling the main looper between checks.
        for (int i = 0; i < 50 && stub.feedbacks.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, stub.feedbacks.size());
        // content and contact_info are the JSON keys under which the stub recorded the form's two
        // fields.
        assertEquals("slow phone", stub.feedbacks.get(0).get("content").getAsString());
        assertEquals("user@mail.example", stub.feedbacks.get(0).get("contact_info").getAsString());
    }
}
