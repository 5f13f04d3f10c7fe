package app.ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.data.net.model.VersionModel;
import com.cylerix.android.keepsecure.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.cylerix.android.keepsafe.TestSetup;

/** "Next time" on an optional update puts the version on the ignore list; a forced one has no way out. */
@RunWith(RobolectricTestRunner.class)
// Own sandbox (native graphics): the screens log analytics events, which must not reach the
// event-upload tests that share the default sandbox's singletons.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class UpdateDialogTest {
    private UpdateDialog show(FragmentActivity activity, String version, int forceType) {
        VersionModel model = new VersionModel();
        model.version = version;
        model.force_type = forceType;
        model.comment = "fixes";
        UpdateDialog dialog = new UpdateDialog();
        dialog.setVersionModel(model);
        dialog.show(activity.getSupportFragmentManager(), "update");
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    @Test
    public void nextTimeIgnoresThatVersion() {
        Application app = TestSetup.kvStore();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        UpdateDialog optional = show(activity, "2.0.0", 3);
        optional.getView().findViewById(R.id.tvNextTime).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(optional.isAdded());
        assertTrue(KeyValueStore.getInstance().getStringSet("ignore_version").contains("2.0.0"));

        UpdateDialog forced = show(activity, "3.0.0", 1);
        assertTrue(forced.getView().findViewById(R.id.tvNextTime).getVisibility() == View.GONE);
        assertFalse(forced.isCancelable());
    }
}
