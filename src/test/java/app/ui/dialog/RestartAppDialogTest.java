/*
 * Tests language switching two ways. One confirms a RestartAppDialog set to mode 5 directly. The
 * other picks Español from the settings screen's language popup, which opens that dialog. Both
 * check the stored language, and the second rebuilds the activity named by the restart intent to
 * check that its resources use Spanish. The default Locale and the LanguageUtil value are global,
 * so each test records them and restoreLocale puts them back.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.os.Looper;
import android.os.Process;

import androidx.fragment.app.FragmentActivity;

import com.cylerix.android.keepsafe.util.LanguageUtil;
import com.cylerix.android.keepsafe.util.LocalManageUtil;
import com.cylerix.android.keepsecure.R;

import com.cylerix.android.keepsafe.ui.setting.Setting120Activity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import com.cylerix.android.keepsafe.TestSetup;

/** A language picked from the settings' list, once the restart is confirmed, is stored and the restarted app's screens use it; confirming the restart dialog stores the chosen language, applies it to the resources and restarts the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestartAppDialogTest {
    /**
     * Captured when the test instance is built, before any test changes the default locale.
     */
    private final Locale before = Locale.getDefault();
    /**
     * Filled from LanguageUtil before a test changes it; it stays 0 if the test fails before that
     * point.
     */
    private int language;

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
        LanguageUtil.getInstance().setLanguage(language);
    }

    @Test
    public void confirmSwitchesLanguageAndRestarts() {
        Application app = TestSetup.kvStore();
        LocalManageUtil.initLocale(app);
        language = LanguageUtil.getInstance().getLanguage();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RestartAppDialog dialog = new RestartAppDialog();
        // Mode 5 pairs with Spanish in both tests: confirming stores es, and picking Español
        // leaves language 5.
        dialog.setMode(5);
        dialog.show(activity.getSupportFragmentManager(), "restart");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        android.widget.TextView confirm = dialog.getView().findViewById(R.id.btnRestartConfirm);
        // Checks the button's label first, so the click below lands on the confirm button.
        assertEquals(activity.getString(R.string.restart_app_confirm), confirm.getText().toString());
        confirm.performClick();
        assertEquals("es", LocalManageUtil.getLanguageCode(app));
        assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
        // Robolectric's ShadowProcess records the kill instead of ending the test JVM, which lets
        // the test assert the restart.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void languagePickedInSettingsIsStoredAndTheRestartedAppUsesIt() throws Exception {
        Application app = TestSetup.kvStore();
        LocalManageUtil.initLocale(app);
        language = LanguageUtil.getInstance().getLanguage();
        // Starting from language 0 makes picking Español a change.
        LanguageUtil.getInstance().setLanguage(0);

        Setting120Activity settings = Robolectric.buildActivity(Setting120Activity.class).setup().get();
        settings.findViewById(R.id.layout_language).performClick();
        // Runs main-looper tasks due within 100 ms, so the popup exists before it is read back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ArrayList<View> rows = new ArrayList<>();
        popup.getContentView().findViewsWithText(rows, "Español", View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen adds the dialog under its class-name tag.
        RestartAppDialog dialog = (RestartAppDialog) settings.getSupportFragmentManager()
                .findFragmentByTag(RestartAppDialog.class.getName());
        dialog.getView().findViewById(R.id.btnRestartConfirm).performClick();
        assertEquals(5, LanguageUtil.getInstance().getLanguage());

        Intent restart = shadowOf(settings).getNextStartedActivity();
        // The restart intent names the next activity; building that class from the intent stands
        // for the app after its restart.
        Activity restarted = Robolectric.buildActivity(
                Class.forName(restart.getComponent().getClassName()).asSubclass(Activity.class), restart).create().get();
        assertEquals("es", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
