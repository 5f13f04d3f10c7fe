/*
 * Drives the junk-list screen under Robolectric against real files written into the sandboxed
 * storage, and reads every result through the screen's presenter. Each scan test builds
 * TrashListActivity and polls until the presenter's scan state is 2. It then walks the presenter's
 * groups and children to find the planted paths. Clean is exercised by calling the presenter's
 * action and then building the clean-animation activity from the intent that action started; only
 * after that does the test wait for files to vanish. Shared process state (the stored clean time,
 * the path-table connection, the whitelist and ad tables, the fake media-store rows) is reset in
 * setUp or in finally blocks so one test cannot steer another.
 */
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
        // mkdirs creates the package folder and its cache subfolder in one call; the file write
        // below fails if the parent does not exist.
        new File(residue, "cache").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(residue, "cache/a.tmp"))) {
            out.write(new byte[5000]);
        }

        TrashListActivity activity = Robolectric.buildActivity(TrashListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrashListActivity.class)).setup().get();
        TrashPresenter presenter = activity.presenter;
        // Polls until the presenter reports scan state 2; the assert after it turns a timeout into
        // a clear failure instead of a missing child further down.
        com.cylerix.android.keepsafe.TestSetup.waitFor(() -> presenter.getScanState() == 2, 200, 50, 50);
        assertEquals(2, presenter.getScanState());

        TrashChild found = null;
        for (TrashGroup group : presenter.getTrashGroups()) {
            // A group may have a null child list; such groups are skipped rather than iterated.
            if (group.getChildList() == null) continue;
            for (TrashChild child : group.getChildList()) {
                // Matching is by absolute path, so the child must point at the package folder
                // itself, not at the file inside it.
                if (residue.getAbsolutePath().equals(child.getPath())) found = child;
            }
        }
        assertNotNull(found);
        assertTrue(presenter.getTrashSize() > 0);

        presenter.onActionClick();
        // The started intent is taken off the shadow's queue here, so it is read once and reused
        // for the class check and the build below.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrashCleanAnimationActivity.class.getName(), next.getComponent().getClassName());
        // The animation activity is built from the exact intent the list screen started, so it
        // gets whatever extras that screen put in.
        Robolectric.buildActivity(TrashCleanAnimationActivity.class, next).setup();
        com.cylerix.android.keepsafe.TestSetup.waitFor(() -> !residue.exists(), 100, 50, 50);

        assertFalse(residue.exists());
        // setUp stored 0, so a value above zero can only come from this clean.
        assertTrue(SPHelper.getInstance().getLong("last_clean_trash_time", 0) > 0);
    }

    /** A residue put on the ignore list stays on disk when the rest is cleaned. */
    @Test
    public void ignoredResidueIsNotDeletedByTheClean() throws Exception {
        // Two leftover folders are planted, one to ignore and one to clean, each holding a
        // 5000-byte file.
        File kept = residue("com.example.kept");
        File gone = residue("com.example.gone2");
        TrashListActivity activity = Robolectric.buildActivity(TrashListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrashListActivity.class)).setup().get();
        TrashPresenter presenter = activity.presenter;
        com.cylerix.android.keepsafe.TestSetup.waitFor(() -> presenter.getScanState() == 2, 200, 50, 50);
        boolean ignored = false;
        for (TrashGroup group : presenter.getTrashGroups()) {
            if (group.getChildList() == null) continue;
            // A copy of the list is iterated so that ignoreChild can change the group's own list
            // without breaking the loop.
            for (TrashChild child : new java.util.ArrayList<>(group.getChildList())) {
                if (kept.getAbsolutePath().equals(child.getPath())) {
                    presenter.ignoreChild(child, group);
                    ignored = true;
                }
            }
        }
        // If the kept folder had never been listed, nothing would delete it anyway and the final
        // exists check would pass for the wrong reason.
        assertTrue(ignored);

        presenter.onActionClick();
        Robolectric.buildActivity(TrashCleanAnimationActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Only the folder that was not ignored is waited for; the kept one is then checked to
        // still be on disk.
        com.cylerix.android.keepsafe.TestSetup.waitFor(() -> !gone.exists(), 100, 50, 50);
        assertFalse(gone.exists());
        assertTrue(kept.exists());
    }

    /** The system-cache count over no apps returns at once: no size callback is waited for. */
    @Test
    public void systemCacheCountOverNoAppsReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets usage-stats access to allowed for this app's uid in the shadow AppOpsManager before
        // the count runs.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        SPHelper.getInstance().putStringMmkv("last_clean_system_cache_time", "2000-01-01"); // last cleaned on another day
        try {
            // A one-slot array lets the lambda hand its result back to the test thread.
            com.pelrivik.android.base.model.AppInfo[] result = new com.pelrivik.android.base.model.AppInfo[1];
            Thread scan = new Thread(() -> result[0] = com.cylerix.android.keepsafe.util.CleanUtils.getInstance()
                    .getAppSystemCacheSync(app, new java.util.ArrayList<>(), false));
            // The count runs on a daemon thread and join waits at most 5000 ms, so a call that
            // never returns fails the isAlive check instead of hanging the run.
            scan.setDaemon(true);
            scan.start();
            scan.join(5000);
            assertFalse(scan.isAlive());
            // With an empty app list, the result must carry an empty system-cache list.
            assertTrue(result[0].getSysCacheList().isEmpty());
        } finally {
            // The date is removed even if an assert fails, so later tests see no stored clean
            // date.
            SPHelper.getInstance().remove("last_clean_system_cache_time");
        }
    }

    /**
     * Creates ROOT_PATH/<packageName>/cache/a.tmp holding 5000 zero bytes and returns the package
     * folder, which is the path the scan is expected to report.
     */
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
        // Installs the package in the shadow package manager, so the scan treats it as an
        // installed app.
        com.cylerix.android.keepsafe.TestSetup.install("com.spotify.music", "Spotify");
        // The folder lies under Android/data/<package>/files, a place that only the path table's
        // entry for this package points to.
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

        boolean listed = false;
        for (TrashChild child : scannedChildren()) {
            // The flag stays true once any child matches. A match needs both this package name and
            // the cache folder among the child's files.
            listed |= "com.spotify.music".equals(child.getPackageName()) && child.getFileList().contains(cache.getAbsolutePath());
        }
        assertTrue(listed);
    }

    /** An app folder that exists but lists nothing (here a file stands in its place) does not end the scan of the apps after it. */
    @Test
    public void appCacheScanGoesOnPastAFolderThatListsNothing() throws Exception {
        com.cylerix.android.keepsafe.TestSetup.install("com.example.album", "Album");
        com.cylerix.android.keepsafe.TestSetup.install("com.example.books", "Books");
        // Both app paths sit under EXTERNAL_STORAGE_PATH. The album path is written below as an
        // empty plain file, and the books folder is given real content.
        File unlisted = new File(com.pelrivik.android.base.common.Constants.EXTERNAL_STORAGE_PATH, "Android/data/com.example.album");
        File cache = new File(com.pelrivik.android.base.common.Constants.EXTERNAL_STORAGE_PATH, "Android/data/com.example.books/cache");
        cache.mkdirs();
        // Opening a FileOutputStream on the album path creates it as an empty file;
        // try-with-resources closes it without any write.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "page.bin")); FileOutputStream empty = new FileOutputStream(unlisted)) {
            out.write(new byte[5000]);
        }
        try {
            boolean listed = false;
            for (TrashChild child : scannedChildren()) {
                listed |= "com.example.books".equals(child.getPackageName());
            }
            assertTrue(listed);
        } finally {
            // The cleanup runs even when the assert fails, so the plain file at the album path
            // does not reach later tests.
            unlisted.delete();
            new File(cache, "page.bin").delete();
        }
    }

    /** An empty-folder ad path that is a plain file does not end the ad scan: the empty folder after it is listed. */
    @Test
    public void adScanGoesOnPastAnEmptyFolderPathThatIsAFile() throws Exception {
        // splash.dat is a 5000-byte file and preload is an empty directory. Both are stored below
        // with cache type Empty_folders.
        File file = new File(com.pelrivik.android.base.common.Constants.ROOT_PATH, "AdKit/splash.dat");
        File empty = new File(com.pelrivik.android.base.common.Constants.ROOT_PATH, "AdKit/preload");
        empty.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[5000]);
        }
        com.cylerix.android.keepsafe.data.local.helper.AdsGarbageDaoHelper dao = new com.cylerix.android.keepsafe.data.local.helper.AdsGarbageDaoHelper();
        // The file's row is inserted before the folder's row.
        for (File path : new File[]{file, empty}) {
            com.cylerix.android.keepsafe.data.model.AdsGarbageModel row = new com.cylerix.android.keepsafe.data.model.AdsGarbageModel();
            row.setCacheType("Empty_folders");
            row.setAdsGarbageType("ad");
            row.setPath(path.getAbsolutePath());
            dao.insertAppCache(row);
        }
        try {
            boolean listed = false;
            for (TrashChild child : scannedChildren()) {
                listed |= child.getFileList() != null && child.getFileList().contains(empty.getAbsolutePath());
            }
            assertTrue(listed);
        } finally {
            // deleteALL empties the ad table so these rows do not show up in later scans.
            dao.deleteALL();
            file.delete();
            empty.delete();
        }
    }

    /** Opens the junk list and gives every item of every group once its scan has ended. */
    private static java.util.List<TrashChild> scannedChildren() throws Exception {
        // Each call builds a fresh list screen, so every caller gets its own scan.
        TrashPresenter presenter = Robolectric.buildActivity(TrashListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrashListActivity.class)).setup().get().presenter;
        com.cylerix.android.keepsafe.TestSetup.waitFor(() -> presenter.getScanState() == 2, 200, 50, 50);
        java.util.List<TrashChild> children = new java.util.ArrayList<>();
        for (TrashGroup group : presenter.getTrashGroups()) {
            // Null child lists are skipped, so the result holds only the children that groups
            // actually carry.
            if (group.getChildList() != null) children.addAll(group.getChildList());
        }
        return children;
    }

    /** The media store's rows for the scan folder's APKs: the walk finds the same files again. */
    public static class MediaStoreApks extends android.content.ContentProvider {
        /**
         * Static and shared by every provider instance: apk() appends one row per planted file,
         * and the test clears the list in finally.
         */
        static final java.util.List<Object[]> rows = new java.util.ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            // Every query returns all rows, whatever the uri, projection or selection. The columns
            // are id, file path, title, MIME type and size.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_id", "_data", "title", "mime_type", "_size"});
            rows.forEach(cursor::addRow);
            return cursor;
        }
        /**
         * The type lookup and the write methods do nothing and report nothing changed.
         */
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** An APK that the media store and the folder walk both find is listed once; a whitelisted one not at all. */
    @Test
    public void apkFoundTwiceIsListedOnceAndAWhitelistedOneNever() throws Exception {
        File old = apk("com.example.oldgame");
        File kept = apk("com.example.keptgame");
        // Registers the provider under the authority media, so media-store queries in this test
        // are answered from MediaStoreApks.rows.
        Robolectric.buildContentProvider(MediaStoreApks.class).create("media");
        com.cylerix.android.keepsafe.data.model.TrashWhiteListInfo white = new com.cylerix.android.keepsafe.data.model.TrashWhiteListInfo();
        // The whitelist entry names the kept APK by its absolute path.
        white.setPath(kept.getAbsolutePath());
        white.setTrashType(4);
        com.cylerix.android.keepsafe.data.local.helper.TrashWhiteListInfoDaoHelper.getInstance().insert(white);
        try {
            int oldCount = 0;
            int keptCount = 0;
            // getUselessApk(false) is called directly, without opening any screen.
            for (com.cylerix.android.keepsafe.data.model.ApkInfo info : com.cylerix.android.keepsafe.util.CleanUtils.getInstance().getUselessApk(false).getApkList()) {
                if (old.getAbsolutePath().equals(info.getPath())) oldCount++;
                if (kept.getAbsolutePath().equals(info.getPath())) keptCount++;
            }
            // Exactly 1, not just at least 1: a second entry would mean the media-store hit and
            // the folder-walk hit were not merged.
            assertEquals(1, oldCount);
            assertEquals(0, keptCount);
        } finally {
            // The whitelist row, the provider rows and both APK files are undone even when an
            // assert fails.
            com.cylerix.android.keepsafe.data.local.helper.TrashWhiteListInfoDaoHelper.getInstance().removeById(white.getId());
            MediaStoreApks.rows.clear();
            old.delete();
            kept.delete();
        }
    }

    /**
     * Writes a 4096-byte file at APK_SCAN_PATH/Download/<package>.apk and tells the shadow package
     * manager that parsing this archive gives that package. It also adds a media-store row whose
     * id is the current row count plus one (1, then 2), so the ids stay distinct.
     */
    private static File apk(String packageName) throws Exception {
        File apk = new File(com.pelrivik.android.base.common.Constants.APK_SCAN_PATH, "Download/" + packageName + ".apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[4096]);
        }
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
        // The size column is the string "4096", matching the bytes written above.
        MediaStoreApks.rows.add(new Object[]{MediaStoreApks.rows.size() + 1, apk.getAbsolutePath(), packageName, "application/vnd.android.package-archive", "4096"});
        return apk;
    }
}
