package com.cylerix.android.keepsafe.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.WindowManager;
import app.base.AppContextHolder;
import com.cylerix.android.keepsecure.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** BaseActivity puts the page layout under the title bar before the page's own initViews runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TestActivityTest {
    @Before
    public void setUp() {
        // BaseActivity wraps its context with the saved language, read through the app context.
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void layoutIsInPlaceBeforeThePageHooksRun() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity activity = controller.get();
        assertSame(activity.titleBarView, activity.titleLayout.getChildAt(0));
        // initViews found both buttons, so it ran after the layout was set.
        assertTrue(activity.findViewById(R.id.btn1).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.btn2).hasOnClickListeners());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(AppContextHolder.hasResumed);
        activity.showLoadingDialog();
        controller.pause().stop().destroy();
        assertNull(activity.loadingDialog);
    }

    /** The two buttons of the empty debug screen do nothing. */
    @Test
    public void buttonsDoNothing() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id.btn1).performClick();
        activity.findViewById(R.id.btn2).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(activity.isFinishing());
    }
}
