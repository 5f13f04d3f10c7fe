package com.cylerix.android.safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import com.android.skyunion.component.ComponentFactory;
import com.cylerix.android.keepsafe.AppRunner;
import com.cylerix.android.keepsafe.SafeApplication;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;

import android.widget.CheckBox;

import com.cylerix.android.safebox.command.InterruptCommand;
import com.cylerix.android.safebox.command.UpdateCountCommand;
import com.cylerix.android.safebox.data.local.dao.LockFileDao;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.service.RecycleBinService;
import com.cylerix.android.safebox.ui.savebox.FileListActivity;
import com.cylerix.android.safebox.service.HMediaService;
import com.cylerix.android.safebox.service.HSafeMediaService;
import com.cylerix.android.safebox.utils.SpUtil;
import com.pelrivik.android.base.RxBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A picture taken into the gallery folder is hidden (it leaves DCIM/Camera and lands under the
 * vault dir, keeping its relative folder), then restored to where it was. The vault deletes the
 * source in the media scanner's callback, which Robolectric's own scanner shadow never calls, so
 * ScanNow below calls it for every scanned path as the device's scanner does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SafeBoxHidePictureTest.ScanNow.class)
public class SafeBoxHidePictureTest {

    private Application context;
    private String root;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        com.pelrivik.android.base.BaseApp.getInstance().init(context);
        app.base.AppContextHolder.getInstance().init(context);
        app.storage.KeyValueStore.initMmkv(context);
        app.storage.KeyValueStore.getInstance().setContext(context);
        SpUtil.getInstance().init(context);
        com.cylerix.android.safebox.data.local.helper.DaoManager.getInstance().setContext(context);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Test
    public void hideThenRestorePicture() throws Exception {
        File picture = picture(root + "/DCIM/Camera/holiday.jpg");
        File hidden = new File(root + "/.se2ur1tyh1de/DCIM/Camera/holiday.jpg");

        ArrayList<Media> pick = new ArrayList<>();
        pick.add(new Media(picture.getPath(), "image/jpeg"));
        Robolectric.buildService(HMediaService.class,
                new Intent(context, HMediaService.class).putParcelableArrayListExtra("select_lock_media", pick))
                .create().startCommand(0, 1);
        waitFor(hidden::exists);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hidden.exists());
        assertFalse(picture.exists());

        ArrayList<Media> back = new ArrayList<>();
        back.add(new Media(hidden.getPath(), "image/jpeg"));
        Robolectric.buildService(HSafeMediaService.class,
                new Intent(context, HSafeMediaService.class).putParcelableArrayListExtra("select_unlock_media", back))
                .create().startCommand(0, 1);
        waitFor(picture::exists);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picture.exists());
        assertFalse(hidden.exists());
        assertEquals(5, picture.length());
    }

    /**
     * A lock batch the user stopped ends the service, with no screen left to stop it (the gallery closed); a next batch that
     * reaches it before it has ended hides every picture and counts from 0 to its total.
     */
    @Test
    public void batchAfterAStoppedOneHidesAllItsPictures() throws Exception {
        File[] pictures = new File[5];
        File[] hidden = new File[5];
        for (int i = 0; i < 5; i++) {
            pictures[i] = picture(root + "/DCIM/Trip/trip" + i + ".jpg");
            hidden[i] = new File(root + "/.se2ur1tyh1de/DCIM/Trip/trip" + i + ".jpg");
        }
        ArrayList<Media> first = new ArrayList<>();
        first.add(new Media(pictures[0].getPath(), "image/jpeg"));
        first.add(new Media(pictures[1].getPath(), "image/jpeg"));
        app.storage.KeyValueStore.getInstance().putBoolean("handler_media_completed", false);
        ServiceController<HMediaService> service = Robolectric.buildService(HMediaService.class,
                new Intent(context, HMediaService.class).putParcelableArrayListExtra("select_lock_media", first))
                .create().startCommand(0, 1);
        RxBus.getInstance().post(new InterruptCommand()); // stopped during the first picture
        waitFor(() -> app.storage.KeyValueStore.getInstance().getBoolean("handler_media_completed", false));
        assertTrue(hidden[0].exists() && !hidden[1].exists());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        ArrayList<Media> next = new ArrayList<>();
        for (int i = 2; i < 5; i++) next.add(new Media(pictures[i].getPath(), "image/jpeg"));
        app.storage.KeyValueStore.getInstance().putBoolean("handler_media_completed", false);
        List<Integer> counts = new java.util.concurrent.CopyOnWriteArrayList<>();
        io.reactivex.disposables.Disposable progress = RxBus.getInstance().toObservable(UpdateCountCommand.class).subscribe(event -> counts.add(event.count));
        service.withIntent(new Intent(context, HMediaService.class).putParcelableArrayListExtra("select_lock_media", next)).startCommand(0, 2);
        waitFor(() -> app.storage.KeyValueStore.getInstance().getBoolean("handler_media_completed", false));
        shadowOf(Looper.getMainLooper()).idle();
        progress.dispose();
        assertTrue(hidden[2].exists() && hidden[3].exists() && hidden[4].exists());
        assertEquals(java.util.Arrays.asList(0, 1, 2, 3), counts);
        service.destroy();
    }

    /** A lock service that has ended hears no more events: the next service's batch does not put its foreground notification back. */
    @Test
    public void endedLockServiceSitsOutTheNextBatch() throws Exception {
        File[] pictures = new File[2];
        for (int i = 0; i < 2; i++) {
            pictures[i] = picture(root + "/DCIM/Beach/beach" + i + ".jpg");
        }
        ArrayList<Media> first = new ArrayList<>();
        first.add(new Media(pictures[0].getPath(), "image/jpeg"));
        ServiceController<HMediaService> ended = Robolectric.buildService(HMediaService.class,
                new Intent(context, HMediaService.class).putParcelableArrayListExtra("select_lock_media", first))
                .create().startCommand(0, 1);
        waitFor(() -> shadowOf(ended.get()).isStoppedBySelf());
        ended.destroy();

        ArrayList<Media> next = new ArrayList<>();
        next.add(new Media(pictures[1].getPath(), "image/jpeg"));
        ServiceController<HMediaService> service = Robolectric.buildService(HMediaService.class,
                new Intent(context, HMediaService.class).putParcelableArrayListExtra("select_lock_media", next))
                .create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(shadowOf(ended.get()).isLastForegroundNotificationAttached());
        service.destroy();
    }

    /** Recycle bin: a file deleted from the vault's list waits in the bin for 7 days; the bin's delete removes it for good. */
    @Test
    public void deletedFileWaitsInTheBinThenGoesForGood() throws Exception {
        File file = new File(root + "/.se2ur1tyh1de/Download/notes.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        LockFile row = new LockFile();
        row.setFileName("notes.txt");
        row.setOldPath(root + "/Download/notes.txt");
        row.setNewPath(file.getPath());
        row.setTime(System.currentTimeMillis());
        row.setType(4);
        row.setDeleteTime(0L);
        LockFileDao dao = new LockFileDao();
        dao.insert(row);

        app.storage.KeyValueStore.getInstance().putBoolean("flag_dont_show_delete_file_remind", true);
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class,
                new Intent(context, FileListActivity.class).putExtra("file_type", 4)).setup().get();
        ((CheckBox) list.findViewById(ViewIds.menu_checkbox)).setChecked(true);
        Thread.sleep(600); // taps within 500 ms (wall clock) of the last one are dropped
        list.findViewById(ViewIds.button_delete).performClick();
        assertTrue(dao.queryByType(4).isEmpty());
        List<LockFile> bin = dao.queryRecycleFiles(7);
        assertEquals(1, bin.size());
        assertEquals(7, bin.get(0).getLastDay());
        assertTrue(file.exists());

        // the bin's delete queues the work as BaseRecycleFragment does; a phone's job scheduler runs it only in a
        // service the manifest declares with the job permission
        Intent delete = new Intent(context, RecycleBinService.class).putParcelableArrayListExtra("select_delete_media", new ArrayList<>(bin));
        androidx.core.app.JobIntentService.enqueueWork(context, RecycleBinService.class, 5, delete);
        android.app.job.JobInfo job = context.getSystemService(android.app.job.JobScheduler.class).getPendingJob(5);
        assertEquals(android.Manifest.permission.BIND_JOB_SERVICE, context.getPackageManager().getServiceInfo(job.getService(), 0).permission);
        RecycleBinService service = Robolectric.buildService(RecycleBinService.class).create().get();
        Method work = RecycleBinService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, delete);
        assertFalse(file.exists());
        assertTrue(dao.queryRecycleFiles(7).isEmpty());
    }

    /** Recycle bin: a file deleted 9 days before the app is next opened has no days left and leaves the bin's list. */
    @Test
    public void fileDeletedLongerAgoThanTheBinKeepsLeavesItsList() throws Exception {
        LockFile row = new LockFile();
        row.setFileName("old.txt");
        row.setOldPath(root + "/Download/old.txt");
        row.setNewPath(root + "/.se2ur1tyh1de/Download/old.txt");
        row.setTime(System.currentTimeMillis());
        row.setType(4);
        row.setDeleteTime(0L);
        LockFileDao dao = new LockFileDao();
        dao.insert(row);
        dao.delete(java.util.Collections.singletonList(row));
        assertTrue(dao.queryRecycleFiles(7).contains(row));

        dao.updateTime(row.getDeleteTime() + 9L * 24 * 60 * 60 * 1000);
        waitFor(() -> !dao.queryRecycleFiles(7).contains(row));
        assertFalse(dao.queryRecycleFiles(7).contains(row));
        dao.delete(row);
    }

    /** Files: an unlock that ends while the list holds no selection (the screen was opened again meanwhile) lists each remaining file once. */
    @Test
    public void fileListShowsEachRemainingFileOnceAfterAnUnlock() throws Exception {
        LockFileDao dao = new LockFileDao();
        File[] files = new File[2];
        for (int i = 0; i < 2; i++) {
            files[i] = new File(root + "/.se2ur1tyh1de/Download/notes" + i + ".txt");
            files[i].getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                out.write(new byte[]{1, 2, 3});
            }
            LockFile row = new LockFile();
            row.setFileName(files[i].getName());
            row.setOldPath(root + "/Download/" + files[i].getName());
            row.setNewPath(files[i].getPath());
            row.setTime(System.currentTimeMillis());
            row.setType(4);
            row.setDeleteTime(0L);
            dao.insert(row);
        }
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class,
                new Intent(context, FileListActivity.class).putExtra("file_type", 4)).setup().get();
        List<?> rows = (List<?>) ((androidx.recyclerview.widget.RecyclerView) list.findViewById(ViewIds.recyclerview)).getAdapter();
        int before = rows.size();

        app.storage.KeyValueStore.getInstance().putBoolean("handler_safe_media_completed", false);
        ArrayList<Media> back = new ArrayList<>();
        back.add(new Media(files[0].getPath(), "text/plain"));
        Robolectric.buildService(HSafeMediaService.class,
                new Intent(context, HSafeMediaService.class).putParcelableArrayListExtra("select_unlock_media", back))
                .create().startCommand(0, 1);
        waitFor(() -> app.storage.KeyValueStore.getInstance().getBoolean("handler_safe_media_completed", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before - 1, rows.size());
        assertEquals(1, rows.stream().filter(r -> files[1].getPath().equals(((LockFile) r).getNewPath())).count());
        dao.deleteByPath(files[1].getPath());
    }

    /**
     * From its host, through its screens as a user touches them: the safe box opened through the provider
     * call takes two of three gallery pictures in (add, folder, a touch on two tiles' ticks, "Move to vault",
     * confirm), opens the vault, lists their folder and moves one of them back out from there.
     */
    @Test
    @Config(application = SafeApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openedFromItsHostTwoPicturesGoInAndOneBackOut() throws Exception {
        Gallery gallery = Robolectric.buildContentProvider(Gallery.class).create("media").get();
        File[] pictures = new File[3];
        File[] hidden = new File[3];
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            pictures[i] = new File(root + "/DCIM/Camera/photo" + i + ".jpg");
            hidden[i] = new File(root + "/.se2ur1tyh1de/DCIM/Camera/photo" + i + ".jpg");
            pictures[i].getParentFile().mkdirs();
            Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(pictures[i])) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            gallery.rows.add(new Object[]{pictures[i].getPath(), pictures[i].getName(), i + 1L, pictures[i].length(), i + 1L, "image/jpeg"});
        }
        app.storage.KeyValueStore.getInstance().putBoolean("showed_save_box_camera_guide", false);

        ComponentFactory.getInstance().getSafeBoxProvider().startSafeBoxActivity(context);
        AppRunner runner = new AppRunner();
        // a touch on the first tile's tick and on the second's (its tile is 120dp high, its tick below it)
        runner.run(shadowOf(context).getNextStartedActivity(), "tap:floating_picture;wait:1000;tap:Camera;wait:1000;"
                + "touch:select_media@50%,50%;touch:media_selector_recycler@50%,90%;tap:btn_select_media_lock;wait:600;tap:btn_confirm;wait:2000");
        assertFalse(pictures[2].exists() || pictures[1].exists()); // the grid shows the newest (photo2) first
        assertTrue(hidden[2].exists() && hidden[1].exists() && pictures[0].exists());

        // the vault lists the folder's two pictures: the first one's tick, then "Move out of vault" (taps 500 ms apart, as the app takes them)
        runner.run(null, "tap:Open the vault;wait:1000;tap:Camera;wait:1000;tap:Edit;touch:item_select_media@50%,50%;"
                + "tap:button_remove;wait:600;tap:btn_confirm;wait:2000");
        assertTrue(pictures[1].exists() && !hidden[1].exists());
        assertTrue(hidden[2].exists() && !pictures[2].exists());
        // Delete asks first; its "don't show again" box has its words (a tap on them ticks it; cancel keeps nothing)
        runner.run(null, "touch:item_select_media@50%,50%;tap:button_delete;wait:600;tap:" + context.getString(R.string.s11_donotremind_label) + ";tap:btn_cancel;wait:600");
        // out of edit mode a tap on the picture left in the folder opens it in the preview
        assertEquals("PreviewMediaActivity", runner.run(null, "tap:Cancel;touch:item_media@50%,50%;wait:1000").getClass().getSimpleName());
        Activity vault = runner.run(null, "back;back");
        assertEquals("SafeBoxActivity", vault.getClass().getSimpleName());

        // the camera button hands the phone's camera app a new file in the vault through the app's FileProvider
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).addCategory(Intent.CATEGORY_DEFAULT), cameraApp);
        shadowOf(context).grantPermissions(android.Manifest.permission.CAMERA);
        tap(vault.findViewById(IdRes.floating_camera));
        Intent camera = shadowOf(vault).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("com.cylerix.android.keepsecure.fileprovider", output.getAuthority());
    }

    /**
     * The safe box's files part through its screens: a file picked with "Add files" goes into the vault (the panel shows
     * only while it moves), then comes back out from its list (Other files, Edit, its row, Move out, confirm).
     */
    @Test
    @Config(application = SafeApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openedFromItsHostAFileGoesInAndComesBackOut() throws Exception {
        File file = new File(root + "/Download/notes.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ComponentFactory.getInstance().getSafeBoxProvider().startSafeBoxActivity(context);
        AppRunner runner = new AppRunner();
        Activity vault = runner.run(shadowOf(context).getNextStartedActivity(), "tap:File;wait:600;tap:floating_file");
        shadowOf(vault).receiveResult(runner.leftFor(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file))); // the phone's file picker
        runner.run(null, "wait:600;tap:btn_confirm;wait:2000");
        List<LockFile> rows = new LockFileDao().queryByType(4);
        assertTrue(!file.exists() && new File(rows.get(0).getNewPath()).exists());

        Activity list = runner.run(null, "tap:Other files;wait:1000;tap:Edit;tap:notes.txt;tap:button_remove;wait:600;tap:btn_confirm;wait:2000");
        assertTrue(file.exists() && new LockFileDao().queryByType(4).isEmpty());
        assertEquals(View.GONE, list.findViewById(ViewIds.progress_view).getVisibility());
    }

    /** Writes a small JPEG-headed file at path, with its folders. */
    private static File picture(String path) throws java.io.IOException {
        File picture = new File(path);
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        return picture;
    }

    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600); // taps within 500 ms (wall clock) of the last one are dropped
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media store: the gallery's pictures (a cursor of its own for each query, as the picture and video pages ask at once). */
    public static class Gallery extends ContentProvider {
        final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_display_name", "date_added", "_size", "_id", "mime_type"});
            rows.forEach(cursor::addRow);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Implements(MediaScannerConnection.class)
    public static class ScanNow {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                if (callback != null) callback.onScanCompleted(path, null);
            }
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
