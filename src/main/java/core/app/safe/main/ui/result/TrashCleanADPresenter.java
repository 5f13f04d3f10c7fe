/*
 * Drives the junk result page's app list in two stages. requestAppList loads recently installed
 * apps on an IO thread and hands them to onAppsLoaded on the main thread. onAppsLoaded shows the
 * list at once, then sizes each app in the background and reports the apps one at a time. Both
 * streams are bound to the view's lifecycle, and the view reference is checked again at each stage
 * because it can be gone by then.
 */
package core.app.safe.main.ui.result;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.pelrivik.android.base.BasePresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

/**
 * Loads the recently installed apps for the result page, then measures each app's package file
 * and reports the sizes one by one.
 */
public class TrashCleanADPresenter<V extends TrashCleanADView> extends BasePresenter<V> {

    public TrashCleanADPresenter(Context context, V view) {
        super(context, view);
    }

    public void requestAppList() {
        // With no view, nothing is loaded and no stream is created.
        V view = viewRef.get();
        if (view == null) {
            return;
        }
        // A failure in the loader is only printed; the view gets no call in that case.
        Observable.fromCallable(AppInstallReceiver::getRecentInstalledApps)
                .compose(view.bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAppsLoaded, Throwable::printStackTrace);
    }

    private void onAppsLoaded(List<AppInfo> apps) {
        V view = viewRef.get();
        if (view == null) {
            return;
        }
        // Shown first with a total of 0 and no sizes, so the page does not wait for every package
        // to be measured.
        view.onAppListLoaded(apps, 0, true, false);
        Observable.fromIterable(apps)
                .map(app -> {
                    // Sets the size on the same AppInfo object the view already holds, then emits
                    // it so the row can refresh.
                    app.setSize(packageSize(app.getPackageName()));
                    return app;
                })
                .compose(view.bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(app -> {
                    // The view is re-read for each app because it may have been released between
                    // emissions.
                    V v = viewRef.get();
                    if (v != null) {
                        v.onAppSizeChanged(app, app.getSize());
                    }
                }, Throwable::printStackTrace);
    }

    /** Size of the app's installed package files (base and split APKs), 0 when unknown. */
    private long packageSize(String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // The base APK plus every split is summed. For example, 20 MB base plus splits of 3 MB
            // and 1 MB gives 24 MB. A missing sourceDir counts as 0.
            long size = info.sourceDir == null ? 0 : new File(info.sourceDir).length();
            if (info.splitSourceDirs != null) {
                for (String split : info.splitSourceDirs) {
                    size += new File(split).length();
                }
            }
            return size;
        } catch (Exception e) {
            // An uninstalled package or unreadable info yields 0 instead of ending the size
            // stream.
            return 0;
        }
    }
}
