/*
 * Drives FakePhoneActivity under Robolectric from the ringing screen to the call screen and then
 * to hang-up, and checks that the media volume raised by the ring is restored once the call is
 * answered. Each test stores the flag false and then builds the activity. It idles the main looper
 * after each screen change so the posted fragment work has run. It then reads the screen from the
 * topmost fragment and clicks buttons found by their content description. The second test builds
 * its controller without setting it up, so it can mute media before the activity is created.
 */
package com.cylerix.android.keepsafe.ui.fakephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsecure.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.cylerix.android.keepsafe.TestSetup;

/** Fake call: after the intro the phone rings; answering shows the call screen, hanging up ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FakePhoneActivityTest {

    @Before
    public void setUp() {
        // Runs before each test; the tests then read and write through
        // KeyValueStore.getInstance().
        Application app = TestSetup.kvStore();
    }

    /**
     * Takes the last fragment the manager lists as the screen on top; with no fragments, get(-1)
     * throws IndexOutOfBoundsException instead of returning null.
     */
    private static Fragment top(FakePhoneActivity activity) {
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** The button that reads that word (its image's word, which its description repeats). */
    private static View byWord(Fragment page, String word) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Content-description matching finds every view in the page whose description contains the
        // word, ignoring case, so "Answer" also matches a longer description.
        page.getView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Only the first match is used; if nothing matches, get(0) throws and the test fails at
        // this call.
        return found.get(0);
    }

    @Test
    public void ringAnswerAndHangUp() {
        // The flag is stored false before the activity is built, so the value is in place when the
        // activity first runs.
        KeyValueStore.getInstance().putBoolean("similar_data_stasrt_time_bool_0911", false);
        FakePhoneActivity activity = Robolectric.buildActivity(FakePhoneActivity.class).setup().get();
        // Runs the main-looper work queued during setup, so the ring fragment is already in the
        // manager before top() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof FakePhoneRingFragment);
        // The ringing screen shows its answer and hang-up buttons.
        assertNotNull(((ImageView) activity.findViewById(R.id.ivAnswer)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.ivHangOff)).getDrawable());

        // The click queues the switch to the call screen; the idle on the next line lets it finish
        // before top() looks again.
        byWord(top(activity), "Answer").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof FakePhoneAnswerFragment);

        byWord(top(activity), "Hang up").performClick();
        // No idle is needed here, because finish() marks the activity as finishing at once.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mutedMediaVolumeComesBackAfterTheRing() {
        KeyValueStore.getInstance().putBoolean("similar_data_stasrt_time_bool_0911", false);
        // Built but not set up, so the activity exists for getSystemService while onCreate has not
        // run yet.
        org.robolectric.android.controller.ActivityController<FakePhoneActivity> controller = Robolectric.buildActivity(FakePhoneActivity.class);
        AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        // Mutes the media stream before setup, so the ring starts from 0 and any raise comes from
        // the activity.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        FakePhoneActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The ring turns the muted media up so it can be heard.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        byWord(top(activity), "Answer").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After answering, the stream is back at the 0 it had before the ring raised it.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
