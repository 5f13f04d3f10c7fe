/*
 * Lists the JPEG files in the intruder-photo folder and deletes them on ClearSnapshotCommand
 * events from the EventBus. The constructor reads the folder once on the calling thread to set
 * hasIntruder, and it subscribes to the bus, a subscription release ends. loadPhotos re-reads the
 * folder on the io scheduler and hands the list to the view on the main thread. Clear commands run
 * on the main thread and report to the view through onClearSuccess, onClearFailed or
 * onPhotoRemoved.
 */
package com.cylerix.android.keepsafe.ui.snapshot;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cylerix.android.keepsafe.command.ClearSnapshotCommand;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.model.IntruderPhotoModel;
import com.pelrivik.android.base.EventBus;
import com.pelrivik.android.base.utils.L;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Lists the intruder photos the unlock screen saved in Constants.INTRUDER_PHOTO_DIR (newest
 * first) and deletes them when a ClearSnapshotCommand asks for it.
 */
public class SnapShotPresenter {

    /**
     * The public field is also read through isHasIntruder. It is updated only by the constructor
     * and loadPhotos, not by deletions.
     */
    public boolean hasIntruder;
    private final UnlockViewCallback view;
    private final Disposable clearSubscription;

    public SnapShotPresenter(UnlockViewCallback view, Context context) {
        this.view = view;
        // Reads the folder synchronously, on whatever thread builds the presenter.
        hasIntruder = !listPhotos().isEmpty();
        // Commands are delivered on the main thread so the view calls are safe for the UI. In
        // RxJava an error ends the subscription, so after the error is logged no further commands
        // are handled.
        clearSubscription = EventBus.getInstance().toObservable(ClearSnapshotCommand.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onClearCommand, throwable -> L.d(throwable.getMessage()));
    }

    /** Stops handling ClearSnapshotCommand; called when the screen goes away. */
    public void release() {
        clearSubscription.dispose();
    }

    public boolean isHasIntruder() {
        return hasIntruder;
    }

    /** Reads the folder off the main thread; the screen gets the list on the main thread. */
    @SuppressLint("CheckResult")
    public void loadPhotos() {
        Observable.fromCallable(this::listPhotos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(photos -> {
                    hasIntruder = !photos.isEmpty();
                    view.onIntruderPhotosLoaded(photos);
                }, throwable -> L.d(throwable.getMessage()));
    }

    private List<IntruderPhotoModel> listPhotos() {
        List<IntruderPhotoModel> photos = new ArrayList<>();
        // The suffix test is case-sensitive, so ".JPG" files are left out. A missing folder makes
        // listFiles return null and yields an empty list.
        File[] files = new File(Constants.INTRUDER_PHOTO_DIR).listFiles((dir, name) -> name.endsWith(".jpg"));
        if (files == null) {
            return photos;
        }
        // Sorted by lastModified descending, so the newest photo comes first.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // Times are shown as "yyyy-MM-dd HH:mm" in the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        for (File file : files) {
            photos.add(new IntruderPhotoModel(file.getAbsolutePath(), file.getName(), format.format(new Date(file.lastModified()))));
        }
        return photos;
    }

    private void onClearCommand(ClearSnapshotCommand command) {
        // clearAll re-lists the folder at the moment of the command. An empty folder leaves
        // cleared true and reports success.
        if (command.clearAll) {
            boolean cleared = true;
            for (IntruderPhotoModel photo : listPhotos()) {
                // The non-short-circuit &= tries every file even after a failed delete, and a
                // single failure reports onClearFailed.
                cleared &= new File(photo.mFilePath).delete();
            }
            if (cleared) {
                view.onClearSuccess();
            } else {
                view.onClearFailed();
            }
        } else if (command.intruderModel != null && new File(command.intruderModel.mFilePath).delete()) {
            view.onPhotoRemoved(command.intruderModel);
        }
    }
}
