/*
 * Two tests of the ignore lists, which read ignore times kept through SPHelper with MMKV turned
 * off. In these tests a non-zero "<key>_ignore_time" value puts the item on the list, and removing
 * it resets the value to 0. Each test seeds the times, builds the activity, waits for its list and
 * lays the RecyclerView out by hand at 1080×1920, because RecyclerView creates child rows only
 * when it is laid out. The first test checks that IgnoreListActivity drops the time item (type -1)
 * and that SafeCheckIgnoreData no longer returns it. The second checks that
 * SecurityIgnoreListActivity opens the virus list for the virus item (type 10001) and shows its
 * empty view once that item's ignore time is reset.
 */
package com.cylerix.android.keepsafe.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.cylerix.android.keepsafe.data.SafeCheckIgnoreData;
import com.cylerix.android.keepsafe.data.Security;
import com.cylerix.android.keepsafe.ui.security.SecurityIgnoreListActivity;
import com.cylerix.android.keepsafe.ui.security.SecurityVirusListActivity;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.SPHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Removing an item from the ignore list clears its ignore time, so the checks report it again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IgnoreListActivityTest {
    @Test
    public void removedItemIsNoLongerIgnored() throws Exception {
        com.pelrivik.android.base.BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
        // The flag is set before init so that init already sees it.
        SPHelper.mmkvDisabled = true;
        SPHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // A non-zero time under time_ignore_time is what puts the time item, type -1, on the list.
        SPHelper.getInstance().putLongMmkv("time_ignore_time", 1000L);

        IgnoreListActivity activity = Robolectric.buildActivity(IgnoreListActivity.class).setup().get();
        // The list fills after setup, so this polls up to 50 times, 40 ms apart, idling the main
        // looper between checks.
        for (int i = 0; i < 50 && activity.getIgnoreList().isEmpty(); i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(-1, activity.getIgnoreList().get(0).getType());

        RecyclerView list = activity.findViewById(R.id.emptyRecyclerView);
        // Without this measure and layout the list has no children, and getChildAt(0) would return
        // null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();

        assertTrue(activity.getIgnoreList().isEmpty());
        // The delete click reset the stored time to 0, not only the row on screen.
        assertEquals(0L, SPHelper.getInstance().getLong("time_ignore_time", 0L));
        // None of the items that SafeCheckIgnoreData reports as ignored may still be the time
        // item.
        for (Security item : SafeCheckIgnoreData.Companion.getIgnoredItems(activity, 0)) {
            assertTrue(item.getType() != -1);
        }
    }

    /** The safety ignore list links an ignored item to its screen and drops it once it is restored. */
    @Test
    public void securityIgnoreListOpensTheItemAndDropsItWhenRestored() {
        com.pelrivik.android.base.BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
        SPHelper.mmkvDisabled = true;
        SPHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // The time item is zeroed so that the virus item, seeded next, is the only one ignored and
        // comes first in the list.
        SPHelper.getInstance().putLongMmkv("time_ignore_time", 0L);
        SPHelper.getInstance().putLongMmkv("VIRUS_ignore_time", 1000L);

        ActivityController<SecurityIgnoreListActivity> controller = Robolectric.buildActivity(SecurityIgnoreListActivity.class).setup();
        SecurityIgnoreListActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10001, activity.getSecurityList().get(0).getType());
        RecyclerView list = activity.findViewById(R.id.emptyRecyclerView);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // On this list tv_repair opens the item's own screen, the virus list, and leaves its
        // ignore time as it is.
        list.getChildAt(0).findViewById(R.id.tv_repair).performClick();
        assertEquals(SecurityVirusListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The reset is made outside the activity; pausing and resuming makes it reload the list,
        // and the idle runs that reload.
        SafeCheckIgnoreData.Companion.resetIgnoreTime("VIRUS_ignore_time");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSecurityList().isEmpty());
        // With no item left, the empty view is shown in place of the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }
}
