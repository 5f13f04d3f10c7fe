/*
 * Creates files of 12, 11 and 2 MB under the app's root path, opens the large-file screen and
 * reads its presenter by reflection to check the grouped scan result, the stored total and the
 * deletion of a checked group. waitFor polls presenter or file state while pumping the main
 * looper, because the scan and the delete finish later than the call that starts them. The second
 * test sets the presenter's cleaning flag by hand to see that back is held while a scan runs.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.pelrivik.android.base.utils.SPHelper;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Files over 10 MB are listed by kind with their sizes; the chosen ones are deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LargeFileCleanActivityTest {
    private File root;

    @Before
    public void setUp() {
        com.pelrivik.android.base.BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
        SPHelper.mmkvDisabled = true;
        SPHelper.getInstance().init(RuntimeEnvironment.getApplication());
        root = new File(com.pelrivik.android.base.common.Constants.ROOT_PATH); // read once per process by the app
    }

    private File make(String path, long size) throws Exception {
        File f = new File(root, path);
        // Parent folders such as Movies and Download may not exist yet under the root.
        f.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // setLength gives the file its size without writing any contents.
            raf.setLength(size);
        }
        return f;
    }

    /**
     * mPresenter is private to the activity, so it is read by reflection.
     */
    private static LargeFileCleanPresenter presenterOf(LargeFileCleanActivity activity) throws Exception {
        Field f = LargeFileCleanActivity.class.getDeclaredField("mPresenter");
        f.setAccessible(true);
        return (LargeFileCleanPresenter) f.get(activity);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 100 rounds of 30 ms, about 3 s, ending early once the condition holds; on timeout
        // it returns quietly and leaves the asserts that follow to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scanListsLargeFilesAndDeletesTheChosenOnes() throws Exception {
        long mb = 1024 * 1024;
        File video = make("Movies/trip.mp4", 12 * mb);
        File other = make("Download/backup.bin", 11 * mb);
        File small = make("Download/note.txt", 2 * mb);

        LargeFileCleanActivity activity = Robolectric.buildActivity(LargeFileCleanActivity.class).setup().get();
        LargeFileCleanPresenter presenter = presenterOf(activity);
        waitFor(() -> !presenter.isCleaning());

        TrashGroup videoGroup = null;
        long listed = 0;
        for (TrashGroup g : presenter.getGroups()) {
            listed += g.getTotalSize();
            if (g.getType() == 9) {
                videoGroup = g;
            }
        }
        // 12 MB plus 11 MB; the 2 MB note is below the threshold and is not listed.
        assertEquals(23 * mb, listed);
        assertNotNull(videoGroup);
        assertEquals(1, videoGroup.getChildList().size());
        assertEquals(12 * mb, videoGroup.getChildList().get(0).getSize());
        // The scan also stores its total under large_file_size, which the delete later lowers to
        // 11 MB once the video is gone.
        assertEquals(23 * mb, SPHelper.getInstance().getLong("large_file_size", 0));

        presenter.onGroupChecked(0, true, videoGroup);
        presenter.showDeleteDialog();
        // Waits for the file to go and for the stored total to drop by the video's 12 MB.
        waitFor(() -> !video.exists() && SPHelper.getInstance().getLong("large_file_size", 0) == 11 * mb);

        assertFalse(video.exists());
        assertTrue(other.exists());
        assertTrue(small.exists());
        assertEquals(11 * mb, SPHelper.getInstance().getLong("large_file_size", 0));
    }

    @Test
    public void backDuringTheScanAsksFirst() throws Exception {
        LargeFileCleanActivity activity = Robolectric.buildActivity(LargeFileCleanActivity.class).create().get();
        Field cleaning = LargeFileCleanPresenter.class.getDeclaredField("cleaning");
        cleaning.setAccessible(true);
        // Marking the presenter as cleaning, without starting a scan through setup(), makes back
        // behave as it would mid-scan.
        cleaning.set(presenterOf(activity), true);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        // The one fragment expected is the prompt that asks before leaving.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
