package com.cylerix.android.keepsafe.ui.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.pelrivik.android.base.utils.SPHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The junk scan lists uninstall residue, Clean deletes it and records the clean time.
 * The junk is made under Constants.ROOT_PATH: the app reads the storage root once per process,
 * and tests sharing a sandbox get a new external storage folder each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrashListActivityTest {

    @Before
    public void setUp() {
        Application app = com.cylerix.android.keepsafe.TestSetup.screens();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the stored clean time outlives a test: a clean in an earlier test would make this scan a "recently cleaned" one
        SPHelper.getInstance().putLong("last_clean_trash_time", 0L);
    }

    @Test
    public void scanFindsResidueAndCleanDeletesIt() throws Exception {
        File residue = new File(com.pelrivik.android.base.common.Constants.ROOT_PATH, "com.example.gone");
        new File(residue, "cache").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(residue, "cache/a.tmp"))) {
            out.write(new byte[5000]);
        }

        TrashListActivity activity = Robolectric.buildActivity(TrashListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrashListActivity.class)).setup().get();
        TrashPresenter presenter = activity.presenter;
        com.cylerix.android.keepsafe.TestSetup.waitFor(() -> presenter.getScanState() == 2, 200, 50, 50);
        assertEquals(2, presenter.getScanState());

        TrashChild found = null;
        for (TrashGroup group : presenter.getTrashGroups()) {
            if (group.getChildList() == null) continue;
            for (TrashChild child : group.getChildList()) {
                if (residue.getAbsolutePath().equals(child.getPath())) found = child;
            }
        }
        assertNotNull(found);
        assertTrue(presenter.getTrashSize() > 0);

        presenter.onActionClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrashCleanAnimationActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(TrashCleanAnimationActivity.class, next).setup();
        com.cylerix.android.keepsafe.TestSetup.waitFor(() -> !residue.exists(), 100, 50, 50);

        assertFalse(residue.exists());
        assertTrue(SPHelper.getInstance().getLong("last_clean_trash_time", 0) > 0);
    }

    /** A residue put on the ignore list stays on disk when the rest is cleaned. */
    @Test
    public void ignoredResidueIsNotDeletedByTheClean() throws Exception {
        File kept = residue("com.example.kept");
        File gone = residue("com.example.gone2");
        TrashListActivity activity = Robolectric.buildActivity(TrashListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrashListActivity.class)).setup().get();
        TrashPresenter presenter = activity.presenter;
        com.cylerix.android.keepsafe.TestSetup.waitFor(() -> presenter.getScanState() == 2, 200, 50, 50);
        boolean ignored = false;
        for (TrashGroup group : presenter.getTrashGroups()) {
            if (group.getChildList() == null) continue;
            for (TrashChild child : new java.util.ArrayList<>(group.getChildList())) {
                if (kept.getAbsolutePath().equals(child.getPath())) {
                    presenter.ignoreChild(child, group);
                    ignored = true;
                }
            }
        }
        assertTrue(ignored);

        presenter.onActionClick();
        Robolectric.buildActivity(TrashCleanAnimationActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        com.cylerix.android.keepsafe.TestSetup.waitFor(() -> !gone.exists(), 100, 50, 50);
        assertFalse(gone.exists());
        assertTrue(kept.exists());
    }

    /** The system-cache count over no apps returns at once: no size callback is waited for. */
    @Test
    public void systemCacheCountOverNoAppsReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        SPHelper.getInstance().putStringMmkv("last_clean_system_cache_time", "2000-01-01"); // last cleaned on another day
        try {
            com.pelrivik.android.base.model.AppInfo[] result = new com.pelrivik.android.base.model.AppInfo[1];
            Thread scan = new Thread(() -> result[0] = com.cylerix.android.keepsafe.util.CleanUtils.getInstance()
                    .getAppSystemCacheSync(app, new java.util.ArrayList<>(), false));
            scan.setDaemon(true);
            scan.start();
            scan.join(5000);
            assertFalse(scan.isAlive());
            assertTrue(result[0].getSysCacheList().isEmpty());
        } finally {
            SPHelper.getInstance().remove("last_clean_system_cache_time");
        }
    }

    private static File residue(String packageName) throws Exception {
        File residue = new File(com.pelrivik.android.base.common.Constants.ROOT_PATH, packageName);
        new File(residue, "cache").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(residue, "cache/a.tmp"))) {
            out.write(new byte[5000]);
        }
        return residue;
    }

    /** With the bundled apppathes.db: an installed app's cache folder that only its path table names is listed under caches. */
    @Test
    public void scanFindsAnAppCacheFolderThroughThePathTable() throws Exception {
        com.cylerix.android.keepsafe.TestSetup.install("com.spotify.music", "Spotify");
        File cache = new File(com.pelrivik.android.base.common.Constants.ROOT_PATH, "Android/data/com.spotify.music/files/spotifycache");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "track.bin"))) {
            out.write(new byte[5000]);
        }
        // the helper is one per process: a connection an earlier test's sandbox closed is opened again
        java.lang.reflect.Field helper = com.cylerix.android.keepsafe.util.AppCachePathHelper.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        java.lang.reflect.Field db = com.cylerix.android.keepsafe.util.LieBaoAppCachePathDbHelper.class.getDeclaredField("database");
        db.setAccessible(true);
        db.set(helper.get(com.cylerix.android.keepsafe.util.AppCachePathHelper.getInstance()), null);

        TrashPresenter presenter = Robolectric.buildActivity(TrashListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrashListActivity.class)).setup().get().presenter;
        com.cylerix.android.keepsafe.TestSetup.waitFor(() -> presenter.getScanState() == 2, 200, 50, 50);
        boolean listed = false;
        for (TrashGroup group : presenter.getTrashGroups()) {
            if (group.getChildList() == null) continue;
            for (TrashChild child : group.getChildList()) {
                listed |= "com.spotify.music".equals(child.getPackageName()) && child.getFileList().contains(cache.getAbsolutePath());
            }
        }
        assertTrue(listed);
    }

    /** An app folder that exists but lists nothing (here a file stands in its place) does not end the scan of the apps after it. */
    @Test
    public void appCacheScanGoesOnPastAFolderThatListsNothing() throws Exception {
        com.cylerix.android.keepsafe.TestSetup.install("com.example.album", "Album");
        com.cylerix.android.keepsafe.TestSetup.install("com.example.books", "Books");
        File unlisted = new File(com.pelrivik.android.base.common.Constants.EXTERNAL_STORAGE_PATH, "Android/data/com.example.album");
        File cache = new File(com.pelrivik.android.base.common.Constants.EXTERNAL_STORAGE_PATH, "Android/data/com.example.books/cache");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "page.bin")); FileOutputStream empty = new FileOutputStream(unlisted)) {
            out.write(new byte[5000]);
        }
        try {
            TrashPresenter presenter = Robolectric.buildActivity(TrashListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), TrashListActivity.class)).setup().get().presenter;
            com.cylerix.android.keepsafe.TestSetup.waitFor(() -> presenter.getScanState() == 2, 200, 50, 50);
            boolean listed = false;
            for (TrashGroup group : presenter.getTrashGroups()) {
                if (group.getChildList() == null) continue;
                for (TrashChild child : group.getChildList()) {
                    listed |= "com.example.books".equals(child.getPackageName());
                }
            }
            assertTrue(listed);
        } finally {
            unlisted.delete();
            new File(cache, "page.bin").delete();
        }
    }
}
