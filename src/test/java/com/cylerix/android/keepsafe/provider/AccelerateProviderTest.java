package com.cylerix.android.keepsafe.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.cylerix.android.keepsafe.widget.floatwindow.HomeWidgetAccelerate;
import com.cylerix.android.keepsafe.widget.floatwindow.HomeWidgetAccelerateToast;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.SPHelper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * 1x1 boost widget: a click broadcast shows the boost animation over the launcher, which
 * after 3 s gives way to the "boosted" toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccelerateProviderTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanerTest.holdApplication(app);
        com.pelrivik.android.base.BaseApp.getInstance().init(app);
        SPHelper.getInstance().init(app);
    }

    @Test
    public void clickShowsTheBoostAnimationThenTheToast() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        // the widget's own click broadcast, delivered to the receiver the manifest registers
        app.sendBroadcast(new Intent("candroid.appwidget.action.CLICK").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows.getViews().size());
        assertTrue(windows.getViews().get(0) instanceof HomeWidgetAccelerate);

        // The widget stays about 3 s and the toast 2 s after it; step until the toast is up.
        boolean toast = false;
        for (int i = 0; i < 24 && !toast; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
            toast = windows.getViews().size() == 1 && windows.getViews().get(0) instanceof HomeWidgetAccelerateToast;
        }
        assertTrue(toast);
        // the toast tells what happened
        ArrayList<View> said = new ArrayList<>();
        windows.getViews().get(0).findViewsWithText(said, app.getString(R.string.s11_widget_boosted), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, said.size());
    }
}
