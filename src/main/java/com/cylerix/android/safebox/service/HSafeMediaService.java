/*
 * Moves a batch of selected media or files out of the locked store on an RxJava io thread, one
 * item every half second, and reports progress over the EventBus. onStartCommand reads the batch
 * from the intent and sets totalCount and mediaType from it. It then calls unlockMedia, whose
 * worker unlockFiles posts an UpdateSafeCountCommand before each item and one more with the final
 * count. The service receives its own progress events in onUnlockProgress and stops when a count
 * equals totalCount. An InterruptSafeCommand sets the cancelled flag that the worker checks after
 * each item, and a WaitSafeCommand sets the paused flag that the worker spins on.
 */
package com.cylerix.android.safebox.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.cylerix.android.safebox.data.local.dao.LockFileDao;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.command.InterruptSafeCommand;
import com.cylerix.android.safebox.command.UpdateSafeEditCommand;
import com.cylerix.android.safebox.command.WaitSafeCommand;
import com.cylerix.android.safebox.command.UpdateSafeCountCommand;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.cylerix.android.safebox.utils.SpUtil;
import com.pelrivik.android.base.common.PropertiesModel;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ApkUtil;
import app.storage.KeyValueStore;
import com.pelrivik.android.base.EventBus;

import com.cylerix.android.keepsafe.lock.service.ForegroundNotificationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a selected batch of media or files through MediaLoader on a worker, posting
 * UpdateSafeCountCommand progress and stopping itself once the posted count equals the batch size
 * or the batch is cancelled.
 */
public class HSafeMediaService extends Service {

    /**
     * Items finished in the current run; reset to 0 at the start of unlockFiles and only touched
     * by the worker.
     */
    private int unlockedCount = 0;
    /**
     * Size of the latest non-empty batch; onUnlockProgress compares posted counts against it to
     * decide when to stop.
     */
    private int totalCount = 0;
    private ArrayList<Media> selectedMedia;
    /**
     * Written by event handlers and lifecycle callbacks and read by the worker on an io thread,
     * hence the atomic type for this flag and the next.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private AtomicBoolean paused = new AtomicBoolean(false);
    private MediaLoader lockManager;
    /**
     * Holds the three EventBus subscriptions so onDestroy can drop them together.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private LockFileDao fileRecord;
    /**
     * Type code of the first item in the batch. Values 1 and 2 take the media path and choose
     * which lock count is refreshed; any other value takes the file path.
     */
    private int mediaType;

    /**
     * Asks MediaLoader for the locked-image count and stores it in the shared properties.
     */
    private void syncImgLockNum() {
        // The callback writes the count as a decimal string into DATA_IMG_LOCKNUM and saves the
        // whole properties model.
        lockManager.loadImageCount(new MediaLoader.LoadCountCallback() {
            @Override
            public void onCount(Integer num) {
                PropertiesModel properties = ApkUtil.getProperties();
                if (!num.equals(properties.DATA_IMG_LOCKNUM)) {
                    properties.DATA_IMG_LOCKNUM = String.valueOf(num);
                    ApkUtil.saveProperties(properties);
                }
            }
        });
    }

    /**
     * Same as syncImgLockNum but for the video count, written to DATA_VIDEO_LOCKNUM.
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

    @Override
    public void onCreate() {
        // The notification is raised before anything else, and again on every start and every
        // progress event.
        startForegroundNotification();
        super.onCreate();
        L.d("media service onCreate");
        lockManager = new MediaLoader();
        fileRecord = new LockFileDao();
        // Marks the service as alive in the key-value store; onDestroy sets it back to false.
        KeyValueStore.getInstance().put("sp_safe_media_service_alive", true);
        subscribeEvents();
    }

    @Override
    public void onDestroy() {
        // Together with the next line this ends a running worker: once paused is false it leaves
        // the pause spin, then breaks on cancelled after its current item.
        setCancelled(true);
        setPaused(false);
        disposables.clear();
        KeyValueStore.getInstance().put("handler_safe_media_completed", false);
        KeyValueStore.getInstance().put("sp_safe_media_service_alive", false);
        super.onDestroy();
        L.d("media service destroy");
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no batch, so the service stops instead of running.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // Clears a cancel left over from an earlier batch; otherwise the new worker would break
        // after its first item.
        setCancelled(false);
        selectedMedia = intent.getParcelableArrayListExtra("select_unlock_media");
        // With an empty or missing batch, totalCount keeps its old value. On a fresh service that
        // value is 0, so the worker's final count of 0 matches it in onUnlockProgress and the
        // service stops.
        if (com.blankj.utilcode.util.ObjectUtils.isNotEmpty(selectedMedia) && selectedMedia.size() > 0) {
            totalCount = selectedMedia.size();
            Media media = selectedMedia.get(0);
            if (media != null) {
                // Only the first item decides the type, so the whole batch is handled as that
                // type.
                mediaType = MediaLoader.getFileType(media.getPath());
                L.d("UNLOCK mMediaType  1 " + MediaLoader.getFileType(media.getPath()));
            }
        }
        startForegroundNotification();
        unlockMedia();
        L.d("media service onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * On API 26 and up, puts the service in the foreground under the fixed id 10010 with the
     * helper's notification, or with a blank Notification when the helper returns none. Any
     * Throwable is printed and swallowed so a notification failure does not break the caller.
     */
    private void startForegroundNotification() {
        L.d("onStartCommand startForegroundNotification");
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                Notification notification = new ForegroundNotificationHelper(getApplicationContext()).getNotification();
                if (notification == null) {
                    notification = new Notification();
                }
                startForeground(10010, notification);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    /*******************************************状态***********************************************************************/

    public void setCancelled(boolean flag) {
        cancelled.set(flag);
    }

    public void setPaused(boolean flag) {
        paused.set(flag);
    }

    /*******************************************Event***********************************************************************/

    private void subscribeEvents() {
        // The empty error handlers absorb stream errors instead of passing them to RxJava's global
        // error handler; an error still ends that subscription.
        disposables.add(EventBus.getInstance().toObservable(InterruptSafeCommand.class)
                .subscribe(this::onCancelEvent, throwable -> { }));
        disposables.add(EventBus.getInstance().toObservable(WaitSafeCommand.class)
                .subscribe(this::onPauseEvent, throwable -> { }));
        // Progress events, including the ones this service posts itself, arrive on the main
        // thread, where stopSelf and the notification call run.
        disposables.add(EventBus.getInstance().toObservable(UpdateSafeCountCommand.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onUnlockProgress, throwable -> { }));
    }

    public void onCancelEvent(InterruptSafeCommand event) throws Exception {
        setCancelled(true);
    }

    public void onPauseEvent(WaitSafeCommand event) throws Exception {
        // Copies the event's value: true holds the worker in its spin after the current item, and
        // false releases it.
        if (event.paused) {
            setPaused(true);
        } else {
            setPaused(false);
        }
        L.d("media service pause" + paused.get());
    }


    /*******************************************业务逻辑处理***********************************************************************/

    public void onUnlockProgress(UpdateSafeCountCommand event) throws Exception {
        startForegroundNotification();
        // Counts run 0..n-1 before each item and n at the end. For 3 items the posts are 0, 1, 2
        // and then 3, and only the last equals totalCount 3 and stops the service.
        if (event.count == totalCount) {
            stopSelf();
        }
    }

    /**
     * Runs unlockFiles as the Observable's source. onNext receives the number of items processed.
     */
    private void unlockMedia() {
        // subscribeOn puts unlockFiles on an io thread, and observeOn brings its single result
        // back to the main thread.
        rx.Observable.<Integer>create(this::unlockFiles)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.d(e.toString());
                    }

                    @Override
                    public void onNext(Integer num) {
                        // Posts the final count, which onUnlockProgress matches against totalCount
                        // when the run is complete.
                        UpdateSafeCountCommand event = new UpdateSafeCountCommand();
                        event.count = num;
                        EventBus.getInstance().post(event);
                        // A cancelled run ends short of totalCount, so it is stopped here instead;
                        // stopSelf does not return early, so the lines below still run.
                        if (cancelled.get()) {
                            stopSelf();
                        }
                        L.d("media service unlock on next");
                        // Flags completion for other readers and notifies edit screens; onDestroy
                        // clears the flag again.
                        KeyValueStore.getInstance().put("handler_safe_media_completed", true);
                        EventBus.getInstance().post(new UpdateSafeEditCommand());
                        // Type 1 refreshes the image count and type 2 the video count; other types
                        // change neither.
                        switch (mediaType) {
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


    /**
     * synchronized keeps two runs on one instance from overlapping, since each start calls
     * unlockMedia and both runs share selectedMedia and unlockedCount. It emits one onNext with
     * the number of items handled and no onCompleted.
     */
    public synchronized void unlockFiles(rx.Subscriber<? super Integer> subscriber) {
        unlockedCount = 0;
        if (com.blankj.utilcode.util.ObjectUtils.isNotEmpty(selectedMedia)) {
            // The whole batch is saved under "sp_unlock_medias" before any item is processed,
            // including items that a later cancel skips.
            SpUtil.getInstance().saveMedias("sp_unlock_medias", selectedMedia);
            for (Media media : selectedMedia) {
                // Posted before the item's work, so it reports the items already finished: 0 for
                // the first item.
                UpdateSafeCountCommand event = new UpdateSafeCountCommand();
                event.count = unlockedCount;
                EventBus.getInstance().post(event);
                if (1 == mediaType || 2 == mediaType) {
                    L.d("UNLOCK type >>> media " + mediaType);
                    // Types 1 and 2 go through unlockMedia. Every other type is moved as a file and
                    // its row is removed from fileRecord.
                    MediaLoader.unlockMedia(media.getPath(), media.getMimeType(), getApplicationContext());
                } else {
                    L.d("UNLOCK type >>> file " + mediaType);
                    String newPath;
                    // When the media name is empty, the last path segment is used, e.g.
                    // "/x/y/a.pdf" gives "a.pdf".
                    String fileName = media.getName();
                    if (com.blankj.utilcode.util.ObjectUtils.isEmpty(fileName)) {
                        fileName = new File(media.getPath()).getName();
                    }
                    boolean state = MediaLoader.copyFileToDest(media.getPath(), MediaLoader.prepareDestPath(media.getPath()), media.getMimeType(), getApplicationContext());
                    // When the move back to the original folder fails, it is retried into the
                    // download directory under fileName. The second result is not checked.
                    if (!state) {
                        newPath = MediaLoader.getDownloadDir() + File.separator + fileName;
                        MediaLoader.copyFileToDest(media.getPath(), newPath, media.getMimeType(), getApplicationContext());
                    }
                    fileRecord.deleteByPath(media.getPath());
                }
                // Counted before the cancel check below, so a cancelled run still counts the item
                // it just handled.
                unlockedCount++;
                try {
                    // A fixed 500 ms wait per item paces the batch, so 10 items take at least 5
                    // seconds; an interrupt only cuts the current wait.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // block while paused
                while (paused.get()) {
                }
                // Cancel is checked only here, after an item is done and any pause ends, so the
                // item in progress is always finished first.
                if (cancelled.get()) {
                    break;
                }
            }
        }
        // Emitted after the loop even for an empty or cancelled batch, so onNext runs once for
        // every start with a non-null intent.
        subscriber.onNext(unlockedCount);
    }

}
