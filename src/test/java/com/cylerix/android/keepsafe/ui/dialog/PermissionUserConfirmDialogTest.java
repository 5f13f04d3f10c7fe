/*
 * Shows PermissionUserConfirmDialog in a bare FragmentActivity with confirm and close actions that
 * only count their calls. It then clicks the dialog's buttons and checks the counters and whether
 * the dialog is still added.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.cylerix.android.keepsecure.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The background-pop check after the permission guide (boost result, floating ball settings): the
 * text names the permission, "opened" runs the confirm action and leaves closing to it, the close
 * button closes and runs the close action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionUserConfirmDialogTest {
    /**
     * JUnit makes a new instance for each test method, so both counters start at 0.
     */
    private int confirms, closes;

    private PermissionUserConfirmDialog show(FragmentActivity activity) {
        PermissionUserConfirmDialog dialog = new PermissionUserConfirmDialog();
        // The actions are Kotlin functions returning Unit, so the Java lambdas must return
        // Unit.INSTANCE.
        dialog.setConfirmAction(() -> { confirms++; return kotlin.Unit.INSTANCE; });
        dialog.setCloseAction(() -> { closes++; return kotlin.Unit.INSTANCE; });
        dialog.show(activity.getSupportFragmentManager(), "confirm");
        // Commits the show at once, so getView() is not null when the test reads the dialog's
        // views.
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    @Test
    public void confirmAndClose() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionUserConfirmDialog dialog = show(activity);
        String text = ((TextView) dialog.getView().findViewById(R.id.tvConfirmDesc)).getText().toString();
        assertTrue(text, text.contains(activity.getString(R.string.PhoneBoost_HouTaiPermission)));

        dialog.getView().findViewById(R.id.btnConfirm).performClick();
        assertEquals(1, confirms);
        // The dialog is still added after confirm because closing is left to the confirm action,
        // which here only counts.
        assertTrue(dialog.isAdded());

        dialog.getView().findViewById(R.id.ivClose).performClick();
        // The dismissal is committed before isAdded is checked; otherwise the dialog would still
        // count as added.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(dialog.isAdded());
        assertEquals(1, closes);
    }
}
