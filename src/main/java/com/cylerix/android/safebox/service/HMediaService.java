/*
 * Takes the media lists from the starting intent and, for a lock request, processes each item in
 * turn on a background thread, while RxBus events let other components stop or pause the run and
 * follow its progress. onStartCommand reads the lists, picks the action and total, and calls
 * doConfirm. doConfirm runs lockMedias on an rx io thread, which posts a count before each file
 * and hands the final count to an observer on the main thread. That observer republishes the
 * count, refreshes the stored image or video total and marks the batch complete. The worker and
 * the main thread share stopped, paused and processedCount.
 */
package com.cylerix.android.safebox.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.cylerix.android.safebox.data.local.dao.LockFileDao;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.command.UpdateCountCommand;
import com.cylerix.android.safebox.command.InterruptCommand;
import com.cylerix.android.safebox.command.UpdateMediaCommand;
import com.cylerix.android.safebox.command.WaitCommand;
import com.cylerix.android.safebox.utils.FileUtils;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.cylerix.android.safebox.utils.SpUtil;
import com.cylerix.android.keepsafe.lock.service.ForegroundNotificationHelper;
import com.blankj.utilcode.util.ObjectUtils;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.common.PropertiesModel;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ApkUtil;
import app.storage.KeyValueStore;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class HMediaService extends Service {
    private MediaLoader mediaLockHelper;

    // 0 lock 1 unlock 2 delete
    private int actionType = 0;

    /**
     * Filled from the starting intent; the worker walks only lockMedias, while the other two lists
     * only set totalCount.
     */
    private ArrayList<Media> lockMedias;
    private ArrayList<Media> unlockMedias;
    private ArrayList<Media> deleteMedias;

    /**
     * processedCount is written on the worker thread and read in onDestroy; lockMediaList compares
     * counts against totalCount on the main thread.
     */
    private int processedCount = 0;
    private int totalCount = 0;
    /**
     * Taken from the first lock item's path and applied to the whole batch; a start without lock
     * items leaves the earlier value, which begins at 0.
     */
    private int mediaType;

    private LockFileDao lockFileManager;

    /**
     * Atomic, so the worker thread sees changes made by event handlers and onDestroy on other
     * threads.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);
    private AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Holds the RxBus subscriptions made in subscribeEvents; onDestroy clears it so a destroyed
     * service gets no more events.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * MediaLoader delivers the image count to a callback, which stores it under count_safe_imgs
     * and copies it as a string into the app properties saved through ApkUtil.
     */
    private void updatePicLockNum() {
        L.b("HMediaService updatePicLockNum");
        mediaLockHelper.loadImageCount(new MediaLoader.LoadCountCallback() {
            @Override
            public void onCount(Integer num) {
                KeyValueStore.getInstance().putInt("count_safe_imgs", num);
                PropertiesModel properties = ApkUtil.getProperties();
                if (!num.equals(properties.DATA_IMG_LOCKNUM)) {
                    properties.DATA_IMG_LOCKNUM = String.valueOf(num);
                    ApkUtil.saveProperties(properties);
                }
            }
        });

    }

    /**
     * Video version of updatePicLockNum, using count_safe_videos and the video property.
     */
    private void updateVideoLockNum() {
        L.b("HMediaService updateVideoLockNum");
        mediaLockHelper.loadVideoCount(new MediaLoader.LoadCountCallback() {
            @Override
            public void onCount(Integer num) {
                KeyValueStore.getInstance().putInt("count_safe_videos", num);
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
        // Enters the foreground before any other setup, so the notification is in place from the
        // start.
        startForegroundNotification();
        super.onCreate();
        L.b("HMediaService onCreate");
        mediaLockHelper = new MediaLoader();
        lockFileManager = new LockFileDao();
        // Lets other components tell whether this service is running; onDestroy sets it back to
        // false.
        KeyValueStore.getInstance().putBoolean("sp_media_service_alive", true);
        subscribeEvents();
    }

    @Override
    public void onDestroy() {
        L.b("HMediaService onDestroy");
        // Setting stopped makes a running worker break after its current file. Clearing paused
        // releases the worker from its wait loop so it can reach that stop check.
        setStopped(true);
        setPaused(false);
        disposables.clear();
        // Resets the completion flag that onNext sets, and stores how many files were done so the
        // count outlives the service.
        KeyValueStore.getInstance().putBoolean("handler_media_completed", false);
        KeyValueStore.getInstance().putBoolean("sp_media_service_alive", false);
        KeyValueStore.getInstance().putInt("sp_media_done_count", processedCount);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents and RxBus events.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.b("HMediaService onStartCommand");
        // A null intent carries no lists, so the service ends at once.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        // get data here
        lockMedias = intent.getParcelableArrayListExtra("select_lock_media");
        unlockMedias = intent.getParcelableArrayListExtra("select_unlock_media");
        deleteMedias = intent.getParcelableArrayListExtra("select_delete_media");

        // The first non-empty list sets the action, checked in the order lock, unlock, delete; for
        // a lock batch of 4 items, totalCount becomes 4. If all three lists are empty, actionType,
        // totalCount and mediaType keep their earlier values.
        if (ObjectUtils.isNotEmpty(lockMedias)) {
            L.b("HMediaService onStartCommand lockMediassize:" + lockMedias.size());
            actionType = 0;
            if (ObjectUtils.isNotEmpty(lockMedias)) {
                totalCount = lockMedias.size();
                Media media = lockMedias.get(0);
                if (media != null) {
                    mediaType = MediaLoader.getFileType(media.getPath());
                }
            }
        } else if (ObjectUtils.isNotEmpty(unlockMedias)) {
            totalCount = unlockMedias.size();
            actionType = 1;
        } else if (ObjectUtils.isNotEmpty(deleteMedias)) {
            totalCount = deleteMedias.size();
            actionType = 2;
        }

        L.b("media service onStartCommand mActionType = " + actionType);
        // Clears a stop left over from an earlier batch before the new one starts.
        setStopped(false);
        // Refreshes the foreground notification on every start, not only on creation.
        startForegroundNotification();
        doConfirm();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startForegroundNotification() {
        L.b("HMediaService startForegroundNotification");
        try {
            // Runs only on Android O and later. A null notification from the helper is replaced
            // with an empty one, and any failure is printed and ignored so the start goes on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new ForegroundNotificationHelper(getApplicationContext()).getNotification();
                startForeground(10010, notification == null ? new Notification() : notification);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The worker reads this flag once per file, after its delay and any pause.
     */
    public void setStopped(boolean stopped) {
        this.stopped.set(stopped);
    }

    public void setPaused(boolean paused) {
        this.paused.set(paused);
    }

    private void subscribeEvents() {
        // The error handlers are empty, so a failure in a handler ends that subscription without
        // crashing the service.
        disposables.add(RxBus.getInstance()
                .toObservable(InterruptCommand.class)
                .subscribe(this::onStopEvent, throwable -> { }));

        disposables.add(RxBus.getInstance()
                .toObservable(WaitCommand.class)
                .subscribe(this::onPauseEvent, throwable -> { }));

        // One event type carries both progress and the final result. If a batch of 3 finishes,
        // progress counts 0, 1 and 2 are posted, then the final count of 3 equals totalCount and
        // the service stops. A stopped batch ends below totalCount and does not stop here;
        // doConfirm stops the service for it.
        disposables.add(RxBus.getInstance()
                .toObservable(UpdateCountCommand.class)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::lockMediaList, throwable -> { }));

    }

    public void onStopEvent(InterruptCommand stopEvent) throws Exception {
        // Only raises the flag; the worker finishes its current file before it notices.
        setStopped(true);
    }

    public void onPauseEvent(WaitCommand pauseEvent) throws Exception {
        // Copies the event's paused value; the worker checks it after each file's delay.
        if (pauseEvent.paused) {
            setPaused(true);
        } else {
            setPaused(false);
        }
        L.b("media service pause" + paused.get());
    }

    public void lockMediaList(UpdateCountCommand progressEvent) throws Exception {
        // Every count event, progress or final, posts the foreground notification again before the
        // total is compared.
        startForegroundNotification();
        if (progressEvent.count == totalCount) {
            stopSelf();
        }
    }

    private void doConfirm() {
        L.b("HMediaService doConfirm");
        // Only the lock action starts work: lockMedias runs on an rx io thread and its single
        // result arrives on the main thread. Other action types start nothing here.
        if (actionType == 0) {
            rx.Observable.<Integer>create(this::lockMedias)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Observer<Integer>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A worker error is only logged; no final count is posted, so
                            // lockMediaList does not stop the service for that run.
                            L.b("HMediaService onError:" + e.toString());
                        }

                        @Override
                        public void onNext(Integer integer) {
                            L.b("HMediaService onNext");

                            // A stopped run ends below totalCount, so this method stops the
                            // service itself: a stop after 2 of 5 files posts 2, then stopped is
                            // seen and stopSelf runs.
                            UpdateCountCommand countUpdateEvent = new UpdateCountCommand();
                            countUpdateEvent.count = integer;
                            RxBus.getInstance().post(countUpdateEvent);
                            if (stopped.get()) {
                                stopSelf();
                            }
                            // mediaType 1 refreshes the stored image count, 2 the video count, and
                            // any other value neither.
                            switch (mediaType) {
                                case 1:
                                    updatePicLockNum();
                                    break;
                                case 2:
                                    updateVideoLockNum();
                                default:

                                    break;
                            }
                            // Marks the batch as finished for other components, and onDestroy
                            // resets it; UpdateMediaCommand then tells listeners to reload.
                            KeyValueStore.getInstance().putBoolean("handler_media_completed", true);
                            RxBus.getInstance().post(new UpdateMediaCommand());
                        }
                    });
        }
    }

    /**
     * synchronized, so two runs on the same service instance cannot interleave over
     * processedCount. It resets the counter and saves the list through SpUtil. Then, for each
     * media, it posts the count done so far, moves the file, may record it, waits and checks the
     * control flags. The result goes out once through onNext, and onCompleted is not called.
     */
    public synchronized void lockMedias(rx.Subscriber<? super Integer> subscriber) {
        processedCount = 0;
        if (ObjectUtils.isNotEmpty(lockMedias)) {
            L.b("HMediaService doConfirm Observable.create(" + lockMedias.size());
            // The whole batch is stored under sp_lock_medias before any file is handled.
            SpUtil.getInstance().saveMedias("sp_lock_medias", lockMedias);
            for (Media media : lockMedias) {
                UpdateCountCommand progressEvent = new UpdateCountCommand();
                // Posted before the file is handled, so it counts files already finished: 0 for
                // the first, 1 for the second.
                progressEvent.count = processedCount;
                RxBus.getInstance().post(progressEvent);
                // The path that moveFileBack returns becomes the newPath of the record below.
                String encryptedPath =
                        MediaLoader.moveFileBack(media.getPath(), media.getMediaInfo(), getApplicationContext());
                // Types 1 and 2 write no LockFile. Any other type inserts a record with the
                // current time in milliseconds, deleteTime 0, lastDay 0, a null location and a
                // null id, which the DAO fills in on insert.
                switch (mediaType) {
                    case 1:
                        break;
                    case 2:
                        break;
                    default: {
                        LockFile lockFile = new LockFile();
                        lockFile.setFileName(FileUtils.getFileName(media.getPath()));
                        lockFile.setOldPath(media.getPath());
                        lockFile.setNewPath(encryptedPath);
                        lockFile.setTime(System.currentTimeMillis());
                        lockFile.setType(mediaType);
                        lockFile.setDeleteTime(0L);
                        lockFileManager.insert(lockFile);
                    }
                    break;
                }

                processedCount = processedCount + 1;

                try {
                    // Spends at least half a second on each file; an interrupt is printed and the
                    // loop goes on.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // spin until resumed
                while (paused.get()) {}

                // Checked only after the delay and any pause, so the current file is always
                // counted first: a stop during the second file leaves processedCount at 2.
                if (stopped.get()) break;
            }
        }
        // Emits processedCount once, when the loop finishes or breaks; an empty list emits 0.
        subscriber.onNext(processedCount);
    }
}
