package com.cylerix.android.keepsafe.ui.clean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cylerix.android.keepsafe.data.model.LargeFileBean;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.base.utils.SPHelper;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J10: an item ignored from the junk list is skipped by the next scan; removed from the whitelist, it is found again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrashWhiteListTest {

    private static boolean listed(String path) {
        for (LargeFileBean bean : CleanUtils.getInstance().getLargeFiles(false).getVideoList()) {
            if (path.equals(bean.path)) return true;
        }
        return false;
    }

    @Test
    public void ignoredItemIsSkippedUntilRemovedFromTheWhiteList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.pelrivik.android.base.BaseApp.getInstance().init(app);
        SPHelper.mmkvDisabled = true;
        SPHelper.getInstance().init(app);
        File video = new File(Constants.ROOT_PATH, "Movies/keep.mp4"); // the app reads the root once per process
        video.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(video, "rw")) {
            raf.setLength(12L * 1024 * 1024);
        }
        assertTrue(listed(video.getAbsolutePath()));

        TrashPresenter trash = Robolectric.buildActivity(TrashListActivity.class).setup().get().presenter;
        TrashGroup group = new TrashGroup();
        group.setType(9);
        TrashChild child = new TrashChild();
        child.setName("keep.mp4");
        child.setPath(video.getAbsolutePath());
        trash.ignoreChild(child, group);
        assertFalse(listed(video.getAbsolutePath()));

        TrashWhiteListActivity whiteList = Robolectric.buildActivity(TrashWhiteListActivity.class).setup().get();
        Field f = TrashWhiteListActivity.class.getDeclaredField("mPresenter");
        f.setAccessible(true);
        ((TrashWhiteListPresenter) f.get(whiteList)).removeWhiteListItem(null, video.getAbsolutePath(), null, 9);
        assertTrue(listed(video.getAbsolutePath()));
    }
}
