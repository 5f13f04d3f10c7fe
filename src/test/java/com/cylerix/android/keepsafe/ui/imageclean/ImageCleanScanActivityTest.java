package com.cylerix.android.keepsafe.ui.imageclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.pelrivik.android.base.utils.SPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import app.scan.data.ScanCache;
import app.scan.data.ScanResult2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J12: the image scan sorts placed pictures into screenshots, big pictures and duplicates, then
 * opens the result page. Moves to src/test/java once ImageCleanScanActivity builds (ScanCache waits
 * for the speed part's scan screens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageCleanScanActivityTest {

    @Before
    public void setUp() {
        com.pelrivik.android.base.BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
        SPHelper.mmkvDisabled = true;
        SPHelper.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static File write(String path, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    @Test
    public void scanSortsPictures() throws Exception {
        write("Pictures/Screenshots/shot1.png", new byte[]{1, 2, 3});
        write("DCIM/a.jpg", new byte[]{9, 9, 9, 9});
        write("DCIM/copy/a.jpg", new byte[]{9, 9, 9, 9});
        File big = new File(Environment.getExternalStorageDirectory(), "DCIM/big.jpg");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(3L * 1024 * 1024);
        }
        ImageCleanScanActivity activity = Robolectric.buildActivity(ImageCleanScanActivity.class).setup().get();
        for (int i = 0; i < 100 && ScanCache.scanResult == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        ScanResult2 result = ScanCache.scanResult;
        assertEquals(1, result.getJunkFiles().size());      // screenshots
        assertEquals(1, result.getApkFiles().size());       // big pictures
        assertEquals(1, result.getDirFileNames().size());   // one duplicate group
        assertEquals(2, result.getDirFileNames().values().iterator().next().size());
        assertTrue(activity.isFinishing());
    }
}
