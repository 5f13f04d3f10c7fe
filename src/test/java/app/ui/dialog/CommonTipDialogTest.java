/*
 * Shows CommonTipDialog in a bare FragmentActivity with a listener that counts confirms. It clicks
 * either the dialog's backdrop layout or its submit button, then checks that the dialog was
 * removed and how many confirms were counted.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import androidx.fragment.app.FragmentActivity;
import com.cylerix.android.keepsecure.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The submit button confirms and closes; a tap on the backdrop only closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonTipDialogTest {
    /**
     * Shared by both dialogs in the test, so the final count of 1 comes from the button alone.
     */
    private int confirms;

    private CommonTipDialog show(FragmentActivity activity) {
        CommonTipDialog dialog = new CommonTipDialog();
        dialog.setListener(() -> confirms++);
        dialog.show(activity.getSupportFragmentManager(), "tip");
        // show() commits asynchronously; running pending transactions creates the view before
        // getView() is used.
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    @Test
    public void onlyTheButtonConfirms() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonTipDialog backdrop = show(activity);
        backdrop.getView().findViewById(R.id.rl_common_tip_dialog).performClick();
        // Dismissal is also a fragment transaction, so it is flushed before isAdded is checked.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(backdrop.isAdded());
        assertEquals(0, confirms);

        CommonTipDialog button = show(activity);
        button.getView().findViewById(R.id.btn_submit).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(button.isAdded());
        assertEquals(1, confirms);
    }
}
