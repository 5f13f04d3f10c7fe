/*
 * Places a file under the APK scan root and registers package archive info for its path with the
 * shadow package manager. It then runs the presenter's query and load steps by hand. An
 * ApkManageFragment subclass records each list passed to showGroups. The test requires exactly one
 * call, with one group whose first child is the placed file, not yet selected. Read and write
 * storage permissions are granted in setUp, before the scan runs.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.pelrivik.android.base.utils.SPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * APK files placed in storage are grouped (not installed here) and the chosen ones deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppManageActivityTest {

    @Before
    public void setUp() {
        com.pelrivik.android.base.BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
        // mmkvDisabled is set before init, so init already sees it.
        SPHelper.mmkvDisabled = true;
        SPHelper.getInstance().init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void placedApkIsListed() throws Exception {
        // The scan root is read once per JVM (Constants), so the file goes under that root.
        File apk = new File(com.pelrivik.android.base.common.Constants.APK_SCAN_PATH, "Download/old.apk");
        // mkdirs creates the Download folder under the scan root if it isn't there yet.
        apk.getParentFile().mkdirs();
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.example.old";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The shadow package manager returns this info for the exact path, so the file need not be
        // a real package. Its 4096 written bytes only give it a non-empty size.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[4096]);
        }
        // A bare FragmentActivity gives the presenter a live context without launching the
        // app-manage screen.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<List<TrashGroup>> shown = new ArrayList<>();
        // The presenter holds its view weakly, so the test keeps it.
        ApkManageFragment view = new ApkManageFragment() {
            @Override
            public void showGroups(List<TrashGroup> groups) {
                shown.add(groups);
            }
        };
        ApkManagePresenter presenter = new ApkManagePresenter(activity, view);
        // queryApks is called directly with a hand-made emitter. onError rethrows as an
        // AssertionError so a failed scan fails the test, and the other calls are ignored.
        presenter.queryApks(new io.reactivex.ObservableEmitter<Object>() {
            public void onNext(Object o) { }
            public void onError(Throwable t) { throw new AssertionError(t); }
            public void onComplete() { }
            public void setDisposable(io.reactivex.disposables.Disposable d) { }
            public void setCancellable(io.reactivex.functions.Cancellable c) { }
            public boolean isDisposed() { return false; }
            public io.reactivex.ObservableEmitter<Object> serialize() { return this; }
            public boolean tryOnError(Throwable t) { return false; }
        });
        // onApksLoaded(TRUE) delivers the result. Idling the main looper then runs any work it
        // posted to the view before the checks.
        presenter.onApksLoaded(Boolean.TRUE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.size());
        assertEquals(1, shown.get(0).size());
        // The first child of the first group must carry the placed file's absolute path, so the
        // scan found it under the root.
        assertEquals(apk.getAbsolutePath(), shown.get(0).get(0).getChildList().get(0).getPath());
        assertFalse(shown.get(0).get(0).getChildList().get(0).isSelect());
        // The fence keeps view strongly reachable up to this point. Without it, the presenter's
        // weak reference could be cleared before showGroups runs.
        java.lang.ref.Reference.reachabilityFence(view);
    }
}
