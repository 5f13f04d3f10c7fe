/*
 * Shows the user's hidden video folders in a pull-to-refresh list, opens a folder's media in
 * SaveMediaSelectorActivity, and records new videos with the system camera. Each onResume calls
 * loadMediaFolders, which refills the shared folderItems list and hands it to the adapter. A
 * pull-to-refresh never reloads from storage: it only reposts that list, either after a
 * one-second-interval timer when the network is connected or at once when offline. While the media
 * service is flagged alive, a tapped folder opens directly only if it matches the stored unlock
 * album; any other tap shows an interrupt dialog and remembers the folder, which a reload after
 * confirmation reopens by name. An UpdateSafeEditCommand event stops the service and reloads.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylerix.android.safebox.DrawableIds;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.ResStrings;
import com.cylerix.android.safebox.adapter.SafeImgMultiAdapter;
import com.cylerix.android.safebox.adapter.multi.MultipleItem;
import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.data.model.MediaFolder;
import com.cylerix.android.safebox.command.UpdateSafeEditCommand;
import com.cylerix.android.safebox.service.HSafeMediaService;
import com.cylerix.android.safebox.ui.dialog.InterruptSafeFolderDialog;
import com.cylerix.android.safebox.ui.gallery.PictureAndVideoActivity;
import com.pelrivik.android.base.utils.BitmapUtils;
import com.cylerix.android.safebox.utils.CommonUtil;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import app.storage.FileUtil;
import com.pelrivik.android.base.utils.L;
import app.storage.NetworkUtil;
import com.pelrivik.android.base.utils.PermissionsHelper;
import app.storage.KeyValueStore;
import com.blankj.utilcode.util.PathUtils;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.pelrivik.android.base.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

public class SaveVideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * These view fields are assigned by SaveVideoFragment_ViewBinding and set back to null by its
     * unbind, so they must not be used after unbinding.
     */
    RecyclerView videoRecycler;

    ImageView mCameraBtn;
    RelativeLayout emptyPage;
    SwipeRefreshLayout swipeRefreshLayout;

    private MediaLoader mediaLoader;
    private String videoDirectory;
    private String videoFileName;
    private SafeImgMultiAdapter folderAdapter;
    private List<MultipleItem> folderItems = new LinkedList<>();

    /**
     * Result of the latest load, null before the first callback; onRefresh checks it so a pull
     * does nothing when no folders were found.
     */
    private ArrayList<MediaFolder<Media>> mediaFolders;

    /**
     * Adapter position and name of the folder tapped while the interrupt dialog was shown;
     * initView sets the position to -1, meaning no folder is pending.
     */
    private int pendingFolderPosition;
    private String pendingFolderName;

    /**
     * True from the moment the interrupt dialog is shown until the user confirms or cancels, or
     * until a service-stop event closes the dialog.
     */
    private boolean waitingForUnlock = false;

    private boolean openPendingFolder = false;

    InterruptSafeFolderDialog folderDialog;
    LinearLayoutManager layoutManager;

    /**
     * Set by each load; only used to log an extra event when the camera is tapped with no folders.
     */
    private boolean isListEmpty;

    /**
     * Subscription of the interval started by refreshVideoData; disposeRefreshTimer disposes it
     * and sets it back to null.
     */
    private Disposable refreshTimer;

    private void hideRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The interval emits 0, 1, 2 and so on one second apart, the first one second after
     * subscribing; onTimerTick acts on the value 1, so the list is reposted about two seconds
     * after the pull.
     */
    private void startRefreshTimer() {
        refreshTimer = io.reactivex.Observable.interval(1L, TimeUnit.SECONDS)
                .subscribe(this::onTimerTick, throwable -> L.log("loadAdtimeUp img error " + throwable.toString()));
    }

    /**
     * With a connection the spinner stays until the timer reposts the list; offline the current
     * folderItems are reposted and the spinner is hidden right away.
     */
    private void refreshVideoData() {
        if (NetworkUtil.isConnected(getContext())) {
            startRefreshTimer();
        } else {
            if (folderAdapter != null)
                folderAdapter.setNewData(folderItems);

            hideRefresh();
        }
    }

    /**
     * Loads video folders through MediaLoader and updates the views in the callback; called on
     * every resume and after a service-stop event.
     */
    private void loadMediaFolders() {
        mediaLoader.loadVideos(new MediaLoader.DataCallback<Media>() {
            @Override
            public void onFoldersLoaded(ArrayList<MediaFolder<Media>> folders) {
                mediaFolders = folders;

                // A null or empty result shows the empty page and clears the adapter's data but
                // leaves folderItems holding the previous folders.
                if (mediaFolders == null || mediaFolders.isEmpty()) {
                    emptyPage.setVisibility(View.VISIBLE);
                    isListEmpty = true;
                    folderAdapter.setNewData(null);
                    resetState();
                    return;
                }

                emptyPage.setVisibility(View.GONE);
                isListEmpty = false;

                // The same folderItems instance is handed to the adapter, so it is refilled in
                // place. refreshVideoData and refreshFolderAdapter post this list again without
                // reloading.
                folderItems.clear();
                for (MediaFolder folder : mediaFolders) {
                    folderItems.add(new MultipleItem(1, folder));
                }

                hideRefresh();
                folderAdapter.setNewData(folderItems);
                // Scrolls back to the position saved by openSaveBox, or to the top when none is
                // saved; onDestroy resets the stored value to 0.
                CommonUtil.scrollToPositionVisible(layoutManager, videoRecycler,
                        KeyValueStore.getInstance().getInt("safe_video_folder_position", 0));


                // Opens the folder tapped before the interrupt dialog was confirmed.
                // openPendingFolder is set only by onConfirm and cleared in onPause, so this runs
                // only for a reload that follows a confirmation while resumed. A
                // pendingFolderPosition of -1 means no folder is pending. The folder is found again
                // by name, as the reload can drop or reorder folders.
                if (openPendingFolder && pendingFolderPosition != -1) {
                    for (int i = 0; i < folders.size(); i++) {
                        if (java.util.Objects.equals(folders.get(i).getName(), pendingFolderName)) {
                            openSaveBox(folders.get(i), i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Reuses one dialog instance and replaces its arguments with the interrupt flag before each
     * show; getActivity() is dereferenced, so the fragment must be attached.
     */
    private void showInterruptDialog() {
        if (folderDialog == null) {
            folderDialog = new InterruptSafeFolderDialog();
        }

        Bundle bundle = new Bundle();
        bundle.putString("dialog_interrupt_flag", "dialog_interrupt_safe");
        folderDialog.setArguments(bundle);
        folderDialog.show(getActivity().getSupportFragmentManager(), InterruptSafeFolderDialog.class.getName());
    }


    public void stopRefreshing() {
        hideRefresh();
    }

    private void showRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Can be called repeatedly: a timer that is already disposed is only cleared, and a null timer
     * is skipped.
     */
    private void disposeRefreshTimer() {
        if (refreshTimer != null) {
            if (!refreshTimer.isDisposed()) {
                refreshTimer.dispose();
            }

            refreshTimer = null;
        }
    }


    private void dismissFolderDialog() {
        if (folderDialog != null) {
            folderDialog.dismiss();
        }
    }

    /**
     * Bound to the floating add view; opens the picture and video picker with an extra marking
     * that it was started from the video box.
     */
    public void clickView(View view) {
        onClickEvent("SafeAddClick");
        Intent mediaSelectorIntent = new Intent(getContext(), PictureAndVideoActivity.class);
        mediaSelectorIntent.putExtra("intent_from_save_box", "intent_from_save_video");
        startActivity(mediaSelectorIntent);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_save_video;
    }

    /**
     * Request 100 comes from startVideoCapture. Any result other than RESULT_OK, including a
     * cancel, deletes the file reserved for the recording, using the path kept in videoDirectory
     * and videoFileName.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.log("startVideoCamera resultCode : " + resultCode + " requestCode: " + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            L.log("startVideoCamera success");

            ToastUtils.show(ResStrings.toast_camera_video_lock);
        } else {
            MediaLoader.deleteMediaFile(videoDirectory + videoFileName, getContext());
            L.log("startVideoCamera fail");
        }
    }

    /**
     * With camera permission, recording starts at once; otherwise permission is requested with
     * code 10001, and onSucceed starts recording once it is granted.
     */
    public void onClickVideoCamera(View view) {
        onClickEvent("SafeCamera");
        if (isListEmpty) {
            onClickEvent("SafeCameraNone");
        }
        if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(),
                new String[]{Manifest.permission.CAMERA})) {
            startCameraCapture();
        } else {
            PermissionsHelper.requestPermissions(BaseApp.getInstance().getContext(), this,
                    10001, this,
                    Manifest.permission.CAMERA);
        }
    }

    /**
     * Nulling the adapter makes onServiceStopEvent and refreshFolderAdapter, which both check it,
     * do nothing afterwards, including a late timer tick. The saved scroll position is reset so
     * the next instance starts at the top.
     */
    @Override
    public void onDestroy() {
        folderAdapter = null;

        if (folderDialog != null) {
            if (folderDialog.isVisible()) {
                folderDialog.dismissAllowingStateLoss();
            }

            folderDialog = null;
        }

        super.onDestroy();

        KeyValueStore.getInstance().putInt("safe_video_folder_position", 0);

        resetState();

        disposeRefreshTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        openPendingFolder = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so the list reflects storage after returning from any activity
        // this fragment starts.
        loadMediaFolders();
    }

    @Override
    public void onRefresh() {
        if (mediaFolders != null && mediaFolders.size() > 0) {
            showRefresh();
            refreshVideoData();
        }
    }

    /**
     * Reposts folderItems without reloading; onTimerTick calls it on the UI thread.
     */
    public void refreshFolderAdapter() {
        if (folderAdapter != null) {
            folderAdapter.setNewData(folderItems);

            hideRefresh();
        }
    }

    /**
     * The file name is the current time in milliseconds, so each recording gets a new file; both
     * fields are kept so onActivityResult can delete the file when recording fails. Exceptions are
     * only printed, so a failure starts no recording.
     */
    public void startCameraCapture() {
        try {
            videoDirectory = PathUtils.getExternalStoragePath() + File.separator + ".se2ur1tyh1de/KeepSecurityVideo/";
            videoFileName = System.currentTimeMillis() + ".mp4";
            startVideoCapture(videoDirectory, videoFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListeners() {
        // Folders open directly unless the media service is flagged alive; in that case only the
        // stored unlock album opens, and any other tap goes through the interrupt dialog.
        folderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MultipleItem didItem = (MultipleItem) adapter.getItem(position);
                if (didItem == null) {
                    return;
                }

                MediaFolder<Media> folder = didItem.getFolder();
                // Example: service alive, sp_unlock_album_type false and sp_unlock_album equal to
                // this folder's name, so the folder opens at once; with the type flag true, every
                // tap shows the dialog.
                if (KeyValueStore.getInstance().getBoolean("sp_safe_media_service_alive", false)) {
                    if (!KeyValueStore.getInstance().getBoolean("sp_unlock_album_type", true) &&
                            KeyValueStore.getInstance().getString("sp_unlock_album", "").equals(folder.getName())) {
                        openSaveBox(folder, position);
                    } else {
                        showInterruptDialog();

                        waitingForUnlock = true;

                        // Both are kept so loadMediaFolders can reopen the folder after onConfirm;
                        // the name is what finds it again once the list is reloaded.
                        pendingFolderPosition = position;
                        pendingFolderName = folder.getName();
                    }
                } else {
                    if (com.blankj.utilcode.util.ObjectUtils.isNotEmpty(folder)) {
                        openSaveBox(folder, position);
                    }
                }
            }
        });

        folderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    private void resetState() {
    }

    @Override
    public void registerEvents() {
        // bindToLifecycle ends the subscription with the fragment's lifecycle; the empty error
        // handler keeps an error from being raised as unhandled.
        RxBus.getDefault().toObservable(UpdateSafeEditCommand.class)
                .compose(bindToLifecycle())
                .subscribe(this::onServiceStopEvent, throwable -> {
                });

        // Needs folderDialog to exist already, so this must run after initView has created it;
        // showInterruptDialog reuses that instance and its callback.
        folderDialog.setCallback(new InterruptSafeFolderDialog.SafeFolderDialogCallback() {
            @Override
            public void onConfirm() {
                waitingForUnlock = false;
                openPendingFolder = true;
            }

            @Override
            public void onCancel() {
                waitingForUnlock = false;
            }
        });
    }

    /**
     * The camera app writes to the File from FileUtil.createFile, passed through EXTRA_OUTPUT as a
     * content URI from UriUtils; the result returns to onActivityResult with request code 100.
     */
    public void startVideoCapture(String path, final String fileName) {
        Intent intent = new Intent();
        //拍摄完后，系统默认回到调用视频拍摄的程序中
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //选择录像保存的路径
        File file = FileUtil.createFile(path, fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getUriForFile(getContext(), file));

        //开始录像
        startActivityForResult(intent, 100);
    }

    /**
     * Starts recording for any granted request, since the camera permission is the only one this
     * fragment requests.
     */
    @Override
    public void onSucceed(int requestCode, @NonNull List<String> perms) {
        startCameraCapture();
    }

    /**
     * The view fields must already be bound, since they are used here. The adapter starts with no
     * data and the empty page is shown until a load finds folders.
     */
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        hideTitleBar();

        pendingFolderPosition = -1;
        emptyPage.setVisibility(View.VISIBLE);

        mediaLoader = new MediaLoader();
        folderDialog = new InterruptSafeFolderDialog();
        layoutManager = new LinearLayoutManager(getContext());
        swipeRefreshLayout.setOnRefreshListener(this);
        videoRecycler.setLayoutManager(layoutManager);
        folderAdapter = new SafeImgMultiAdapter(null);

        videoRecycler.setAdapter(folderAdapter);

        mCameraBtn.setImageBitmap(BitmapUtils.drawableToBitmap(getContext().getResources().getDrawable(DrawableIds.floating_camera)));
    }

    /**
     * Skipped once onDestroy has cleared the adapter. If a tap is waiting on the dialog, the
     * dialog is closed and the wait ended; the folder is not opened, because openPendingFolder
     * stays false.
     */
    public void onServiceStopEvent(UpdateSafeEditCommand event) throws Exception {
        if (folderAdapter != null) {
            getActivity().stopService(new Intent(getContext(), HSafeMediaService.class));

            loadMediaFolders();

            if (waitingForUnlock) {
                dismissFolderDialog();
                waitingForUnlock = false;
            }
        }
    }

    /**
     * Passes the folder's media list and name to SaveMediaSelectorActivity and saves the adapter
     * position, which loadMediaFolders scrolls back to after returning.
     */
    private void openSaveBox(MediaFolder<Media> folder, int position) {
        Intent pictureSelectorIntent = new Intent(getContext(), SaveMediaSelectorActivity.class);
        pictureSelectorIntent.putExtra("intent_picture_selector", folder.getMediaList());
        pictureSelectorIntent.putExtra("intent_media_selector_name", folder.getName());
        startActivity(pictureSelectorIntent);

        KeyValueStore.getInstance().putInt("safe_video_folder_position", position);
    }


    public void onTimerTick(Long aLong) throws Exception {
        L.log("loadAdtimeUp img time >>> " + aLong);
        // refresh the list once the timer reaches its second tick, then stop it
        if (aLong.longValue() == 1L) {
            // Interval ticks arrive on an RxJava computation thread, so the adapter update is
            // posted to the UI thread.
            BaseApp.runOnUiThread(() -> refreshFolderAdapter());

            disposeRefreshTimer();
        }
    }
}
