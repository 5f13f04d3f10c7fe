/*
 * Exercises picture cleaning on real files written under Robolectric's external storage. setUp
 * unlocks RxJavaPlugins by reflection and initializes BaseApp and SPHelper for each test. tearDown
 * resets the plugins, so the io-scheduler override installed by the scan test does not carry over.
 * One test runs the whole scan and delete flow through AppRunner scripts. Others check the trash
 * fallback and the duplicate and similar grouping done by CleanUtils. The rest recreate pages and
 * dialogs, relying on the static ScanCache fields these tests fill before building each page. The
 * helpers read a category card, count list rows and count open delete dialogs.
 */
package com.cylerix.android.keepsafe.ui.imageclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.cylerix.android.keepsafe.AppRunner;
import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsafe.ui.dialog.ImageCleanDeleteProgressDialog;
import com.cylerix.android.keepsafe.ui.dialog.ImageCleanDeleteTipDialog;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.SPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.scan.data.ScanCache;
import app.scan.data.ScanResult;
import app.storage.KeyValueStore;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The image scan sorts placed pictures into screenshots, big pictures and duplicates and opens
 * the categories; a category's pictures are picked and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageCleanScanActivityTest {

    @Before
    public void setUp() throws Exception {
        // SafeApplication locks the plugins down if an earlier test in this JVM started it.
        java.lang.reflect.Method unlock = RxJavaPlugins.class.getDeclaredMethod("unlock");
        // getDeclaredMethod also returns non-public methods, but calling one needs setAccessible
        // first.
        unlock.setAccessible(true);
        // The method is static, so the receiver is null.
        unlock.invoke(null);
        com.pelrivik.android.base.BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
        SPHelper.mmkvDisabled = true;
        SPHelper.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Clears every handler set during the test, including the latch-gated io scheduler, so
        // later tests get the default schedulers back.
        RxJavaPlugins.reset();
    }

    /**
     * Paths are relative to external storage; missing parent folders are created, and an existing
     * file is overwritten.
     */
    private static File write(String path, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** What the category card at index reads: its name, size and the last thumbnail's count. */
    private static String card(Activity a, int index) {
        // The outer vgContainer holds one card per category; the same id inside a card names that
        // card's thumbnail row.
        android.view.ViewGroup card = (android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(R.id.vgContainer)).getChildAt(index);
        android.view.ViewGroup thumbs = card.findViewById(R.id.vgContainer);
        // Only the last thumbnail is asked for tvTotalNum; when it has none, the text is just name
        // and size, as in "Large photos 3.0MB".
        TextView more = thumbs.getChildAt(thumbs.getChildCount() - 1).findViewById(R.id.tvTotalNum);
        return ((TextView) card.findViewById(R.id.tvName)).getText() + " " + ((TextView) card.findViewById(R.id.tvSize)).getText()
                + (more == null ? "" : " " + more.getText());
    }

    @Test
    public void scanSortsPicturesThenPickedOnesAreDeleted() throws Exception {
        // Five 4-byte files with different last bytes: 5 × 4 = 20 bytes, which the card shows as
        // "20.0B".
        File[] shots = new File[5];
        for (int i = 0; i < shots.length; i++) {
            shots[i] = write("Pictures/Screenshots/shot" + i + ".png", new byte[]{1, 2, 3, (byte) i});
        }
        // The same four bytes in two folders make the duplicate pair: 2 × 4 = 8 bytes, shown as
        // "8.0B".
        write("DCIM/a.jpg", new byte[]{9, 9, 9, 9});
        write("DCIM/copy/a.jpg", new byte[]{9, 9, 9, 9});
        File big = new File(Environment.getExternalStorageDirectory(), "DCIM/big.jpg");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // setLength gives the file a size of 3 × 1024 × 1024 = 3,145,728 bytes without writing
            // data, which the card shows as "3.0MB".
            raf.setLength(3L * 1024 * 1024);
        }
        // On a phone the scan outlasts the first frame, which starts the scan animation: here the
        // scan's io work waits until the page has been laid out.
        CountDownLatch laidOut = new CountDownLatch(1);
        ExecutorService pool = Executors.newCachedThreadPool();
        // Every io task is moved to a pool thread that blocks on the latch first; if that thread
        // is interrupted, the task is dropped instead of run.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(r -> pool.execute(() -> {
            try {
                laidOut.await();
            } catch (InterruptedException e) {
                return;
            }
            r.run();
        })));
        AppRunner runner = new AppRunner();
        // The empty script only opens the scan page; its io work is still parked on the latch.
        runner.run(new Intent(RuntimeEnvironment.getApplication(), ImageCleanScanActivity.class), "");
        // Released only after the first run has laid the page out, so the scan starts on a page
        // that has already drawn.
        laidOut.countDown();
        // A null intent keeps working on the current top activity, and its script waits up to 5000
        // ms; the activity returned is the one on top afterwards.
        Activity top = runner.run(null, "wait:5000");
        assertEquals("ImageCleanMainActivity", top.getClass().getSimpleName());
        // More than four screenshots: the card's last thumbnail tells how many more there are.
        assertEquals("Screenshots 20.0B +1", card(top, 0));
        assertEquals("Large photos 3.0MB", card(top, 1));
        // Card 4 holds the duplicates; cards 2 and 3 are not checked here.
        assertEquals("Duplicate photos 8.0B", card(top, 4));

        // The category: its date header's tick picks every picture of the day.
        top = runner.run(null, "tap:Screenshots;wait:1000;tap:iv_choose;tap:btnClean");
        assertEquals("ImageListActivity", top.getClass().getSimpleName());
        assertEquals(android.view.View.GONE, top.findViewById(R.id.viewEmpty).getVisibility()); // "No photos to clean" waits for an empty list
        // The most recent dialog is the tip raised by btnClean.
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("Cancel", ((TextView) tip.findViewById(R.id.btnCancel)).getText().toString());
        assertEquals("OK", ((TextView) tip.findViewById(R.id.btnConfirm)).getText().toString());
        assertEquals("Do not remind me again", ((TextView) tip.findViewById(R.id.cbNotdisturb)).getText().toString());
        // Confirming deletes the picked pictures, and the empty view shows once the list is empty.
        assertEquals(android.view.View.VISIBLE, runner.run(null, "tap:btnConfirm;wait:5000").findViewById(R.id.viewEmpty).getVisibility());
        for (File shot : shots) {
            assertFalse(shot.getPath(), shot.exists());
        }
        // The large photo was never picked, so it survives the deletion.
        assertTrue(big.exists());
    }

    /** A picture whose trash copy cannot be written (its long name, encoded, is too long a file name) stays in place. */
    @Test
    public void pictureTheTrashCannotTakeIsKept() throws Exception {
        Application app = TestSetup.kvStore();
        // Stored true before the page is built, so the page reads it from its first run.
        KeyValueStore.getInstance().putBoolean(ViewImageActivity.DO_NOT_DISTURB_MOVE, true);
        // The name is 19 × 10 = 190 characters plus ".jpg", which is 194 in all.
        File pic = write("DCIM/" + "holiday-by-the-sea-".repeat(10) + ".jpg", new byte[]{1, 2, 3});
        Intent open = new Intent(app, ViewImageActivity.class).putExtra("intent_path_image_path", pic.getPath());
        Activity page = Robolectric.buildActivity(ViewImageActivity.class, open).setup().get();
        page.findViewById(R.id.btnDelete).performClick();
        // The file is still at its original path after the delete press.
        assertTrue(pic.exists());
    }

    /** Identical pictures in two folders' image subfolders form one duplicate group. */
    @Test
    public void identicalPicturesInTwoFoldersAreOneDuplicateGroup() throws Exception {
        // Placed under two different top folders, each with an images subfolder, holding the same
        // bytes.
        File a = new File(com.pelrivik.android.base.common.Constants.ROOT_PATH, "Trips/images/beach.jpg");
        File b = new File(com.pelrivik.android.base.common.Constants.ROOT_PATH, "Backup/images/beach.jpg");
        for (File f : new File[]{a, b}) {
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write("the same beach picture".getBytes());
            }
        }
        try {
            boolean grouped = false;
            for (java.util.List<String> group : com.cylerix.android.keepsafe.util.CleanUtils.getInstance().getDuplicateImages().values()) {
                // The loop ORs over every group, so a single group holding both paths is enough.
                grouped |= group.contains(a.getAbsolutePath()) && group.contains(b.getAbsolutePath());
            }
            assertTrue(grouped);
        } finally {
            // Deleted in finally, so the files never reach later scans in this JVM.
            a.delete();
            b.delete();
        }
    }

    /** Turned, the categories page still shows what the scan found and keeps the size left after a deletion. */
    @Test
    public void recreatedCategoriesPageKeepsItsPicturesAndSizeLeft() throws Exception {
        Application app = TestSetup.kvStore();
        File one = write("Pictures/Screenshots/one.png", new byte[]{1, 2, 3});
        File two = write("Pictures/Screenshots/two.png", new byte[]{4, 5, 6});
        ScanResult found = new ScanResult();
        found.getJunkFiles().add(one);
        found.getJunkFiles().add(two);
        // Set before the page is built, because the page reads its pictures from this static
        // field.
        ScanCache.scanResult = found; // where the scan page leaves its result for this page
        // The two files are 3 bytes each, so the total handed in is 6, shown as "6.0B".
        Intent open = new Intent(app, ImageCleanMainActivity.class).putExtra("intent_param_total_size_cache", 6L);
        ActivityController<ImageCleanMainActivity> page = Robolectric.buildActivity(ImageCleanMainActivity.class, open).setup();
        // recreate() destroys the page and builds a new one, so the assertion checks what survives
        // that.
        page.recreate();
        assertEquals("Screenshots 6.0B", card(page.get(), 0));

        // What the category page hands back after its pictures went: first one, then, turned again, the other.
        assertTrue(one.delete());
        // 12 is passed as the request code, together with the deleted path and its size: 6 − 3
        // leaves 3 bytes, stored as "3.0B".
        page.get().onActivityResult(12, Activity.RESULT_OK, new Intent()
                .putExtra("intent_result_image_path", new ArrayList<>(List.of(one.getPath()))).putExtra("intent_result_image_delete_size", 3L));
        assertEquals("3.0B", KeyValueStore.getInstance().getString("image_clean_decri_mainactivity", ""));
        page.recreate();
        android.view.ViewGroup thumbs = ((android.view.ViewGroup) page.get().findViewById(R.id.vgContainer)).getChildAt(0).findViewById(R.id.vgContainer);
        assertEquals(2, thumbs.getChildCount()); // the picture left and its spacer
        // The second 3 bytes bring the size left to 0, which is stored as an empty string and not
        // as "0.0B".
        page.get().onActivityResult(12, Activity.RESULT_OK, new Intent()
                .putExtra("intent_result_image_path", new ArrayList<>(List.of(two.getPath()))).putExtra("intent_result_image_delete_size", 3L));
        assertEquals("", KeyValueStore.getInstance().getString("image_clean_decri_mainactivity", ""));
    }

    /** Turned, each picture list the categories open still shows its pictures, without the one deleted before. */
    @Test
    public void recreatedPictureListsKeepTheirRows() throws Exception {
        Application app = TestSetup.kvStore();
        File one = write("Pictures/Screenshots/one.png", new byte[]{1, 2, 3});
        File two = write("Pictures/Screenshots/two.png", new byte[]{4, 5, 6});
        // ImageListActivity builds its rows from these path names.
        ScanCache.INSTANCE.setPathNames(new ArrayList<>(List.of(one.getPath(), two.getPath())));
        ActivityController<ImageListActivity> plain = Robolectric.buildActivity(ImageListActivity.class, new Intent(app, ImageListActivity.class)).setup();
        // The result key here is upper case, unlike the lower-case key the page hands back on back
        // press.
        plain.get().onActivityResult(12, Activity.RESULT_OK, new Intent().putExtra("INTENT_RESULT_IMAGE_PATH", two.getPath())); // deleted from its preview
        plain.recreate();
        assertEquals(2, rows(plain.get())); // the date header and the picture left
        plain.get().onBackPressed();
        // Back press returns the deleted path as a list under the lower-case key.
        assertEquals(List.of(two.getPath()), org.robolectric.Shadows.shadowOf(plain.get()).getResultIntent().getSerializableExtra("intent_result_image_path"));

        java.util.HashMap<String, ArrayList<String>> copies = new java.util.HashMap<>();
        copies.put("one.png", new ArrayList<>(List.of(one.getPath(), two.getPath())));
        // One group key with both paths gives one header and two copies, which makes 3 rows.
        ScanCache.INSTANCE.setPathMap(copies);
        ActivityController<ImageListSortedActivity> sorted = Robolectric.buildActivity(ImageListSortedActivity.class, new Intent(app, ImageListSortedActivity.class)).setup();
        sorted.recreate();
        assertEquals(3, rows(sorted.get())); // the group header and both copies

        app.scan.data.ScanItem album = new app.scan.data.ScanItem();
        album.getDataFiles().add(one);
        ScanResult found = new ScanResult();
        found.getAppInfos().add(album);
        // One album with one data file gives the gallery a single row.
        ScanCache.scanResult = found;
        ActivityController<GalleryListActivity> gallery = Robolectric.buildActivity(GalleryListActivity.class, new Intent(app, GalleryListActivity.class)).setup();
        gallery.recreate();
        assertEquals(1, rows(gallery.get()));
    }

    private static int rows(Activity page) {
        // All three list pages use the id rvGallery, so one helper counts rows for each of them.
        return ((androidx.recyclerview.widget.RecyclerView) page.findViewById(R.id.rvGallery)).getAdapter().getItemCount();
    }

    /** A delete dialog open while its page is turned closes: what it was to do stayed with the old page. */
    @Test
    public void deleteDialogsOpenWhileThePageIsRecreatedClose() throws Exception {
        Application app = TestSetup.kvStore();
        File pic = write("DCIM/sea.jpg", new byte[]{1, 2, 3});
        Intent open = new Intent(app, ViewImageActivity.class).putExtra("intent_path_image_path", pic.getPath());
        ActivityController<ViewImageActivity> page = Robolectric.buildActivity(ViewImageActivity.class, open).setup();
        // The delete button opens the tip dialog, which is the first of the three counted below.
        page.get().findViewById(R.id.btnDelete).performClick();
        ImageCleanDeleteProgressDialog progress = new ImageCleanDeleteProgressDialog(ImageCleanDeleteProgressDialog.MODE_DELETE);
        progress.setData(new ArrayList<>(List.of(pic.getPath())), new ImageCleanDeleteProgressDialog.StatusCallBack() {
            public void onFinish() {}
            public void onSizeReported(long filesSize) {}
            public void onFilesProcessed(ArrayList<String> images) {}
            public void onCancel() {}
        });
        progress.show(page.get().getSupportFragmentManager());
        // This dialog's class comes from a different package than the other two.
        app.ui.dialog.ImageCleanDeleteDialog moving = new app.ui.dialog.ImageCleanDeleteDialog(2, 0);
        moving.setData(new ArrayList<>(), new app.ui.dialog.ImageCleanDeleteDialog.StatusCallback() {
            public void onFinished() {}
            public void onPathsRemoved(ArrayList<String> deletedPaths) {}
            public void onSizeCounted(long deletedSize) {}
            public void onCancelled() {}
        });
        moving.show(page.get().getSupportFragmentManager());
        // show() commits its transaction without waiting, so the looper must run before the
        // fragments are listed.
        ShadowLooper.idleMainLooper();
        assertEquals(3, deleteDialogs(page.get()));

        page.recreate();
        ShadowLooper.idleMainLooper();
        // The new page starts with none of the three dialogs, even though all three were open on
        // the old one.
        assertEquals(0, deleteDialogs(page.get()));
    }

    private static int deleteDialogs(androidx.fragment.app.FragmentActivity page) {
        int n = 0;
        // Counts only the three delete dialog types; other fragments on the page are skipped.
        for (androidx.fragment.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageCleanDeleteTipDialog || f instanceof ImageCleanDeleteProgressDialog || f instanceof app.ui.dialog.ImageCleanDeleteDialog) n++;
        }
        return n;
    }

    /** Two pictures in two camera subfolders, one 100-pixel block apart, form one similar group. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void nearlyIdenticalPicturesInTwoFoldersAreOneSimilarGroup() throws Exception {
        // Both files sit under the picture path, in two different subfolders.
        File a = new File(com.cylerix.android.keepsafe.constants.FileConstants.Companion.getPicturePath(), "Trips/beach.png");
        File b = new File(com.cylerix.android.keepsafe.constants.FileConstants.Companion.getPicturePath(), "Backup/beach.png");
        for (File f : new File[]{a, b}) {
            // Both pictures are 800 × 800, black with the left half white, and are drawn with
            // native graphics so the pixels are real.
            android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(800, 800, android.graphics.Bitmap.Config.ARGB_8888);
            picture.eraseColor(android.graphics.Color.BLACK);
            android.graphics.Canvas canvas = new android.graphics.Canvas(picture);
            android.graphics.Paint white = new android.graphics.Paint();
            white.setColor(android.graphics.Color.WHITE);
            canvas.drawRect(0, 0, 400, 800, white); // the left half white
            if (f == b) {
                // The extra 100 × 100 block changes 10,000 of 640,000 pixels, about 1.6% of b.
                canvas.drawRect(400, 0, 500, 100, white); // and one block of the right half
            }
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                // PNG is lossless, so the quality argument does not affect the pixels.
                picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        try {
            boolean grouped = false;
            for (java.util.List<String> group : com.cylerix.android.keepsafe.util.CleanUtils.getInstance().getSimilarImages().values()) {
                // As in the duplicate test, a single group holding both paths is enough.
                grouped |= group.contains(a.getAbsolutePath()) && group.contains(b.getAbsolutePath());
            }
            assertTrue(grouped);
        } finally {
            // Removed in finally, so the pictures do not reach scans in later tests.
            a.delete();
            b.delete();
        }
    }
}
