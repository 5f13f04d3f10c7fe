/*
 * Fills the notification store with two notes, opens the list screen and waits for it to show
 * both, then runs clean all and checks that the store is empty and that finishing the cleanup
 * opens the result page and closes the list. The waits pump the main looper between sleeps because
 * the load and the delete finish on other threads.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cylerix.android.keepsafe.data.local.helper.NotificationDaoHelper;
import com.cylerix.android.keepsafe.data.model.NotificationInfo;
import com.pelrivik.android.base.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Collected notifications are listed; "clean all" empties the store and ends on the result
 * page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationListActivityTest {

    @Before
    public void setUp() {
        com.pelrivik.android.base.BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
        SPHelper.mmkvDisabled = true;
        SPHelper.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Twenty rounds of 50 ms, about 1 s in all, for clean-up work still running after the looper
     * advance.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsNotesAndCleansAll() throws Exception {
        NotificationDaoHelper dao = new NotificationDaoHelper();
        // Starting empty makes the expected count exactly the two notes inserted below.
        dao.delete(dao.queryAllNote()); // notes an earlier test collected
        dao.insert(new NotificationInfo("com.example.chat", "Hi", "hello", 1000L));
        dao.insert(new NotificationInfo("com.example.shop", "Sale", "50% off", 2000L));

        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        // the list loads on an io thread: wait for it (up to 5 s) rather than a fixed time
        for (int i = 0; i < 100 && activity.adapter.getData().size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, activity.adapter.getData().size());

        activity.onCleanClick(activity.mBtnClean);
        // Moves the main looper's clock forward 4 s so that delayed steps of the clean run.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        settle();
        assertEquals(0, new NotificationDaoHelper().queryCount());
        // Called by hand here to reach the step that opens the result page.
        activity.finishCleanup();
        assertEquals(NotificationCleanResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
