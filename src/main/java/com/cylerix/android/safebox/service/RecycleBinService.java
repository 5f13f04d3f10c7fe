/*
 * Deletes a batch of locked files on the job's work thread, waiting half a second per file, and
 * reports progress over the EventBus. onHandleWork reads the batch and file type from the intent
 * and calls deleteFiles, which runs deleteFilesInBackground directly on that thread. The loop
 * posts an UpdateRecycleCountCommand before each file and follows the paused and cancelled flags
 * set by WaitRecycleCommand and InterruptRecycleCommand events. Afterwards it saves the processed
 * files under "sp_delete_medias". The single result goes to the main thread, which posts
 * RecycleCompleteCommand unless the run was cancelled and refreshes the image or video lock count.
 */
package com.cylerix.android.safebox.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.BaseJobIntentService;

import com.cylerix.android.safebox.data.local.dao.LockFileDao;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.command.InterruptRecycleCommand;
import com.cylerix.android.safebox.command.RecycleCompleteCommand;
import com.cylerix.android.safebox.command.UpdateRecycleCountCommand;
import com.cylerix.android.safebox.command.WaitRecycleCommand;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.cylerix.android.safebox.utils.SpUtil;
import com.pelrivik.android.base.common.PropertiesModel;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ApkUtil;
import app.storage.KeyValueStore;
import com.pelrivik.android.base.EventBus;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Deletes selected locked files one by one on the job's work thread. It posts UpdateRecycleCountCommand
 * per file and RecycleCompleteCommand at the end unless cancelled.
 */
public class RecycleBinService extends BaseJobIntentService {

    /**
     * Files removed so far; reset to 0 only in onNext on the main thread, not when a run starts.
     */
    private int deletedCount = 0;
    private ArrayList<LockFile> selectedFiles;
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private AtomicBoolean paused = new AtomicBoolean(false);
    private MediaLoader lockManager;
    private LockFileDao fileRecord;
    /**
     * Type code from the "sp_file_type" extra, -1 when absent; 1 refreshes the image count, 2 the
     * video count, and anything else neither.
     */
    private int fileType;

    @Override
    public void onCreate() {
        super.onCreate();
        lockManager = new MediaLoader();
        fileRecord = new LockFileDao();
        KeyValueStore.getInstance().put("sp_recycle_bin_service_alive", true);
        // Cancel and pause events set the flags that the delete loop polls.
        EventBus.getInstance().toObservable(InterruptRecycleCommand.class).subscribe(this::onCancelEvent);
        EventBus.getInstance().toObservable(WaitRecycleCommand.class).subscribe(this::onPauseEvent, throwable -> { });
    }

    @Override
    public void onDestroy() {
        // Cancelling and then releasing the pause lets a running loop leave its spin and break
        // after its current file.
        setCancelled(true);
        setPaused(false);
        KeyValueStore.getInstance().put("handler_recycle_bin_completed", false);
        KeyValueStore.getInstance().put("sp_recycle_bin_service_alive", false);
        super.onDestroy();
        L.d("media service destroy");
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent == null) {
            stopSelf();
        }
        // Clears a cancel from an earlier batch; JobIntentService hands work items to this method
        // one at a time.
        setCancelled(false);
        selectedFiles = intent.getParcelableArrayListExtra("select_delete_media");
        fileType = intent.getIntExtra("sp_file_type", -1);
        // Cleared before the work and set to true again in onNext.
        KeyValueStore.getInstance().put("handler_recycle_bin_completed", false);
        deleteFiles();
    }

    /**
     * Writes the video count as a decimal string into DATA_VIDEO_LOCKNUM and saves the properties
     * model; syncImgLockNum does the same for the image count.
     */
    private void syncVideoLockNum() {
        lockManager.loadVideoCount(new MediaLoader.LoadCountCallback() {
            @Override
            public void onCount(Integer num) {
                PropertiesModel properties = ApkUtil.getProperties();
                if (!num.equals(properties.DATA_VIDEO_LOCKNUM)) {
                    properties.DATA_VIDEO_LOCKNUM = String.valueOf(num);
                    ApkUtil.saveProperties(properties);
                }
            }
        });
    }

    public void setPaused(boolean flag) {
        paused.set(flag);
    }

    private void syncImgLockNum() {
        lockManager.loadImageCount(new MediaLoader.LoadCountCallback() {
            @Override
            public void onCount(Integer integer) {
                PropertiesModel properties = ApkUtil.getProperties();
                if (!integer.equals(properties.DATA_IMG_LOCKNUM)) {
                    properties.DATA_IMG_LOCKNUM = String.valueOf(integer);
                    ApkUtil.saveProperties(properties);
                }
            }
        });
    }

    public void setCancelled(boolean flag) {
        cancelled.set(flag);
    }

    /**
     * Runs deleteFilesInBackground as the Observable's source. onNext receives the number of files
     * deleted.
     */
    private void deleteFiles() {
        // With no subscribeOn, the source runs synchronously on the subscribing thread, the job's
        // work thread, so onHandleWork returns only after the loop; observeOn moves the result to
        // the main thread.
        rx.Observable.<Integer>create(this::deleteFilesInBackground)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                        L.d("RecycleBinService onCompleted ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.d("RecycleBinService onError >>> " + e.toString());
                    }

                    @Override
                    public void onNext(Integer num) {
                        // Reset here on the main thread rather than at the start of
                        // deleteFilesInBackground.
                        deletedCount = 0;
                        KeyValueStore.getInstance().put("handler_recycle_bin_completed", true);
                        // A cancelled run still sets the completed flag and refreshes counts, but
                        // it posts no RecycleCompleteCommand.
                        if (!cancelled.get()) {
                            EventBus.getInstance().post(new RecycleCompleteCommand());
                        }
                        L.d("RecycleBinService onNext ");
                        switch (fileType) {
                            case 1:
                                syncImgLockNum();
                                break;
                            case 2:
                                syncVideoLockNum();
                                break;
                        }
                    }
                });
    }

    public void deleteFilesInBackground(rx.Subscriber<? super Integer> subscriber) {
        ArrayList<LockFile> files = new ArrayList<>();
        // Requires the "select_delete_media" extra, because selectedFiles is iterated without a
        // null check.
        for (LockFile lockFile : selectedFiles) {
            // Posted before each file with the count so far, e.g. 0, 1, 2 for three files; the
            // final total is not posted as progress.
            UpdateRecycleCountCommand event = new UpdateRecycleCountCommand(deletedCount);
            EventBus.getInstance().post(event);
            // Each file is removed from storage by its new path and its row is deleted, then the
            // file is recorded in files.
            MediaLoader.deleteMediaFile(lockFile.getNewPath(), getApplicationContext());
            fileRecord.delete(lockFile);
            files.add(lockFile);
            deletedCount++;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // block while paused
            while (paused.get()) {
            }
            // Checked after the file is fully handled and any pause has ended, so the current file
            // is never left half done.
            if (cancelled.get()) {
                break;
            }
        }
        // Only files actually processed are saved, so a cancelled run stores a shorter list.
        SpUtil.getInstance().saveLockFiles("sp_delete_medias", files);
        subscriber.onNext(deletedCount);
    }

    public void onCancelEvent(InterruptRecycleCommand event) throws Exception {
        setCancelled(true);
    }

    public void onPauseEvent(WaitRecycleCommand event) throws Exception {
        if (event.paused) {
            setPaused(true);
        } else {
            setPaused(false);
        }
        L.d("RecycleBinService pause" + paused.get());
    }
}
