package com.cylerix.android.safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.android.skyunion.component.ComponentFactory;
import com.cylerix.android.keepsafe.SafeApplication;
import com.cylerix.android.safebox.ui.dialog.LockConfirmDialog;
import com.cylerix.android.safebox.ui.savebox.SafeBoxActivity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;

import android.widget.CheckBox;

import com.cylerix.android.safebox.data.local.dao.LockFileDao;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.service.RecycleBinService;
import com.cylerix.android.safebox.ui.savebox.FileListActivity;
import com.cylerix.android.safebox.service.HMediaService;
import com.cylerix.android.safebox.service.HSafeMediaService;
import com.cylerix.android.safebox.utils.SpUtil;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * J44: a picture taken into the gallery folder is hidden (it leaves DCIM/Camera and lands under the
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
        File picture = new File(root + "/DCIM/Camera/holiday.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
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

    /** J44 recycle bin: a file deleted from the vault's list waits in the bin for 7 days; the bin's delete removes it for good. */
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

    /**
     * J44 from its host: the safe box opened through the provider call takes a gallery picture in
     * (add, folder, tick, lock, confirm), lists its folder, and moves it back out from there.
     */
    @Test
    @Config(application = SafeApplication.class)
    public void openedFromItsHostAPictureGoesInAndBackOut() throws Exception {
        File picture = new File(root + "/DCIM/Camera/beach.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 7});
        }
        MatrixCursor gallery = new MatrixCursor(new String[]{"_data", "_display_name", "date_added", "_size", "_id", "mime_type"});
        gallery.addRow(new Object[]{picture.getPath(), "beach.jpg", 1L, 3L, 1L, "image/jpeg"});
        Robolectric.buildContentProvider(Gallery.class).create("media").get().rows = gallery;
        app.storage.KeyValueStore.getInstance().putBoolean("showed_save_box_camera_guide", false);

        shadowOf(context).checkActivities(true); // a screen the manifest does not declare is refused, as on a phone
        ComponentFactory.getInstance().getSafeBoxProvider().startSafeBoxActivity(context);
        ActivityController<SafeBoxActivity> home = Robolectric.buildActivity(SafeBoxActivity.class, shadowOf(context).getNextStartedActivity()).setup();
        SafeBoxActivity box = home.get();
        tap(box.findViewById(IdRes.floating_picture));
        Activity picker = next(box);
        tap(firstRow(picker.findViewById(IdRes.pic_recycler)));
        Activity selector = next(picker);
        tap(firstRow(selector.findViewById(IdRes.media_selector_recycler)));
        tap(selector.findViewById(IdRes.btn_select_media_lock));
        confirm(selector);
        runService(HMediaService.class);
        File hidden = new File(root + "/.se2ur1tyh1de/DCIM/Camera/beach.jpg");
        waitFor(() -> hidden.exists() && !picture.exists());
        assertTrue(hidden.exists());
        assertFalse(picture.exists());

        home.pause().resume(); // back on the safe box
        RecyclerView folders = box.findViewById(IdRes.save_pic_recycler);
        waitFor(() -> folders.getChildCount() > 0);
        assertEquals(1, folders.getAdapter().getItemCount()); // the DCIM/Camera folder
        tap(folders.getChildAt(0));
        Activity vault = next(box);
        tap(((com.pelrivik.android.base.RxBaseActivity) vault).titleBar.getPageRight()); // Edit
        tap(firstRow(vault.findViewById(IdRes.save_media_selector_recycler)));
        tap(vault.findViewById(IdRes.button_remove));
        confirm(vault);
        runService(HSafeMediaService.class);
        waitFor(() -> picture.exists() && !hidden.exists());
        assertTrue(picture.exists());
        assertFalse(hidden.exists());

        // the camera button hands the phone's camera app a new file in the vault through the app's FileProvider
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).addCategory(Intent.CATEGORY_DEFAULT), cameraApp);
        shadowOf(context).grantPermissions(android.Manifest.permission.CAMERA);
        tap(box.findViewById(IdRes.floating_camera));
        Intent camera = shadowOf(box).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("com.cylerix.android.keepsecure.fileprovider", output.getAuthority());
    }

    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600); // taps within 500 ms (wall clock) of the last one are dropped
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void confirm(Activity screen) throws InterruptedException {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(LockConfirmDialog.class.getName());
        tap(dialog.getDialog().findViewById(IdRes.btn_confirm));
    }

    private void runService(Class<? extends android.app.Service> type) {
        Intent started = shadowOf(context).getNextStartedService();
        while (!started.getComponent().getClassName().equals(type.getName())) {
            started = shadowOf(context).getNextStartedService();
        }
        assertNotNull("a phone starts only a declared service", context.getPackageManager().resolveService(started, 0));
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    /** The device's media store: the gallery's pictures. */
    public static class Gallery extends ContentProvider {
        MatrixCursor rows;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { rows.moveToPosition(-1); return rows; }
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

    private static View firstRow(RecyclerView list) throws InterruptedException {
        waitFor(() -> list.getChildCount() > 0); // the rows load on a background thread
        return list.getChildAt(0);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
