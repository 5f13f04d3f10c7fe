package com.cylerix.android.keepsafe.ui.snapshot;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.TestSetup;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.data.model.IntruderPhotoModel;
import com.cylerix.android.keepsafe.lock.view.UnlockView;
import com.pelrivik.android.base.BaseApp;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        KeyValueStore.mmkvFailed = true;
        KeyValueStore.getInstance().setContext(app);
        DaoManager.getInstance().init(app);
        // SafeApplication locks the plugins down if an earlier test in this JVM started it.
        TestSetup.unlockRxPlugins();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        new UnlockView(app).processPreviewFrame(jpeg.toByteArray(), null);
        String saved = KeyValueStore.getInstance().getString("find_intruder", null);

        List<String> listed = new ArrayList<>();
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
        shadowOf(Looper.getMainLooper()).idle();
        RxJavaPlugins.reset();

        assertNotNull(saved);
        assertTrue(listed.contains(saved));
    }
}
