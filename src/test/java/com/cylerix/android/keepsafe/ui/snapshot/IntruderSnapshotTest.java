/*
 * Tests the intruder-photo flow: saving a camera frame, listing photos, deleting from the viewer,
 * the clear-all command after a rotation, and the popup's settings link. The first test makes
 * RxJava io work synchronous so that saving and loading finish inside the call. The others write a
 * small JPEG into the intruder photo directory. They then drive SnapShotActivity through AppRunner
 * scripts or an ActivityController and check the file on disk or the activity on top.
 */
package com.cylerix.android.keepsafe.ui.snapshot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.AppRunner;
import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsafe.command.ClearSnapshotCommand;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.data.model.IntruderPhotoModel;
import com.cylerix.android.keepsafe.lock.view.UnlockView;
import com.cylerix.android.keepsafe.ui.dialog.SnapshotPopupDialog;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.EventBus;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The picture the camera hands to the unlock overlay is saved as an intruder photo and
 * listed for the intruder-photo screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntruderSnapshotTest {

    @Test
    public void cameraPictureIsSavedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseApp.getInstance().init(app);
        // The flag is set before setContext so the store is set up with it already in place.
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(app);
        DaoManager.getInstance().init(app);
        // SafeApplication locks the plugins down if an earlier test in this JVM started it.
        TestSetup.unlockRxPlugins();
        // Trampoline runs io work on the calling thread, so the save below finishes before
        // processPreviewFrame returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 4×4 ARGB bitmap compressed to JPEG at quality 90 is a small valid image to stand for
        // the camera frame.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        new UnlockView(app).processPreviewFrame(jpeg.toByteArray(), null);
        // Read straight after the call; this only works because the trampoline scheduler made the
        // save synchronous.
        String saved = KeyValueStore.getInstance().getString("find_intruder", null);

        List<String> listed = new ArrayList<>();
        // Only onIntruderPhotosLoaded records anything; it collects each photo's file path so the
        // saved path can be looked up.
        new SnapShotPresenter(new UnlockViewCallback() {
            public void onMoreClick() {}
            public void closeActivity() {}
            public void onIntruderPhotosLoaded(List<IntruderPhotoModel> list) {
                for (IntruderPhotoModel photo : list) {
                    listed.add(photo.mFilePath);
                }
            }
            public void onPhotoRemoved(IntruderPhotoModel photoModel) {}
            public void onClearSuccess() {}
            public void onClearFailed() {}
        }, app).loadPhotos();
        // Delivers results the presenter posted to the main thread before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Resets after idling so the trampoline scheduler does not leak into later tests in the
        // same JVM.
        RxJavaPlugins.reset();

        assertNotNull(saved);
        assertTrue(listed.contains(saved));
    }

    /** With the selfie switch on and a photo taken, the viewer's delete button deletes the photo opened from the grid. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void viewerDeleteButtonDeletesThePhoto() throws Exception {
        Application app = TestSetup.lockDb();
        TestSetup.kvStore();
        KeyValueStore.getInstance().putBoolean("switch_snapshot_status", true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = intruderPhoto("intruder_viewer.jpg");

        // the viewer's bottom bar holds the date and the save and delete buttons
        new AppRunner().run(new Intent(app, SnapShotActivity.class), "wait:500;touch:snapshot_recyclerview@15%,5%;wait:500;tap:delete;wait:500");

        assertFalse(photo.exists());
    }

    /** A screen destroyed by a rotation no longer acts on the clear-all command; only the new one does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenDestroyedByRotationIgnoresClearAll() throws Exception {
        Application app = TestSetup.lockDb();
        TestSetup.kvStore();
        KeyValueStore.getInstance().putBoolean("switch_snapshot_status", true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = intruderPhoto("intruder_rotated.jpg");
        ActivityController<SnapShotActivity> controller = Robolectric.buildActivity(SnapShotActivity.class, new Intent(app, SnapShotActivity.class)).setup();
        SnapShotActivity old = controller.get();
        // Waits until the old screen's adapter has loaded the photo, so that its later count can
        // show it was left alone.
        TestSetup.waitFor(() -> old.adapter.getItemCount() > 0, 40, 50, 200);

        // recreate destroys the old activity and builds a new one, as a rotation would.
        controller.recreate();
        EventBus.getInstance().post(new ClearSnapshotCommand(true));
        // Idling runs the handlers that react to the posted command before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The file is gone, which shows the new screen handled the command.
        assertFalse(photo.exists());
        // the destroyed screen's grid is left as it was
        assertTrue(old.adapter.getItemCount() > 0);
    }

    /** The intruder popup's subtitle ends in the e-mail link, and tapping it opens the intruder-photo settings. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void popupEmailLinkOpensTheSettings() throws Exception {
        Application app = TestSetup.lockDb();
        TestSetup.kvStore();
        // With the switch off, the screen's content stays empty, and the popup below is shown over
        // it directly.
        KeyValueStore.getInstance().putBoolean("switch_snapshot_status", false);
        AppRunner runner = new AppRunner();
        SnapShotActivity screen = (SnapShotActivity) runner.run(new Intent(app, SnapShotActivity.class), "wait:500");
        new SnapshotPopupDialog().show(screen.getSupportFragmentManager(), SnapshotPopupDialog.class.getName());

        // A null intent makes the runner carry on with the screen already running; the touch at
        // 75% across the subtitle aims at its end, where the link sits.
        android.app.Activity top = runner.run(null, "wait:500;touch:snapshot_popup_subtitle@20%,75%;wait:500");

        assertSame(SnapshotSettingActivity.class, top.getClass());
    }

    /** A 4x4 JPEG written as an intruder photo of that name. */
    private static File intruderPhoto(String name) throws java.io.IOException {
        // mkdirs makes sure the directory exists before writing; try-with-resources closes the
        // stream so the file is complete before the test uses it.
        File photo = new File(Constants.INTRUDER_PHOTO_DIR, name);
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }
}
