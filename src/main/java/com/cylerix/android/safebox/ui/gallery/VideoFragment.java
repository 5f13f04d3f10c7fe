/*
 * Lists the device's video folders with the same adapter and flow as the picture page, opening a
 * tapped folder in MediaSelectorActivity or offering video capture when there are none. Here
 * initData wires the item click and starts the load, while registerEvents handles
 * UpdateMediaCommand and the interrupt dialog. The lock album matches only when its stored type is
 * 2. The loaded list is kept in the videos field, and because loadVideos adds without clearing,
 * each caller clears the adapter first.
 */
package com.cylerix.android.safebox.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.safebox.DrawableIds;
import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.ResStrings;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.data.model.MediaFolder;
import com.cylerix.android.safebox.command.UpdateMediaCommand;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.cylerix.android.safebox.utils.CommonUtil;
import com.cylerix.android.safebox.service.HMediaService;
import com.cylerix.android.safebox.ui.dialog.InterruptFolderDialog;
import com.cylerix.android.safebox.ui.dialog.TipDialog;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.EventBus;
import app.storage.FileUtil;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.pelrivik.android.base.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import butterknife.BindView;

/**
 * Description : 添加视频页面 视频列表
 */

public class VideoFragment extends BaseFragment {

    @BindView(IdRes.video_recycler)
    RecyclerView videoRecycler;
    @BindView(IdRes.empty_picture_view)
    ViewStub viewStub;
    /**
     * Inflated from viewStub on the first empty result; later empty results reuse it.
     */
    View emptyView;
    private com.cylerix.android.safebox.adapter.LocalImageFolderAdapter adapter;
    /**
     * Latest result of loadVideos, cleared and dropped in onDestroy.
     */
    private ArrayList<MediaFolder<Media>> videos;
    LinearLayoutManager layoutManager;
    InterruptFolderDialog interruptDialog;
    /**
     * entryPending: the interrupt dialog is waiting. entryClicked: it was confirmed, so the next
     * load opens the clicked folder, found by its name.
     */
    private boolean entryPending = false, entryClicked = false;
    /**
     * -1 until the dialog blocks a tap. The reload only searches for entryName when this is not
     * -1.
     */
    private int entryPosition;
    private String entryName;
    /**
     * Set by startCamera. onActivityResult deletes this file when the capture does not return
     * RESULT_OK.
     */
    private String filePath;
    private String fileName;

    private void showInterruptDialog() {
        if (interruptDialog == null) {
            interruptDialog = new InterruptFolderDialog();
        }
        Bundle bundle = new Bundle();
        bundle.putString("dialog_interrupt_flag", "dialog_interrupt_gallery");
        interruptDialog.setArguments(bundle);
        interruptDialog.show(getActivity().getSupportFragmentManager(), InterruptFolderDialog.class.getName());
    }

    private void dismissInterruptDialog() {
        if (interruptDialog != null) {
            interruptDialog.dismiss();
        }
    }


    @Override
    public void initData() {
        // With adapter null, neither the click listener nor the load is set up.
        if(adapter != null) {
            adapter.setOnItemClickListener((view, item, position) -> {
                // With the flag false the folder opens at once. With it true, the folder opens
                // only when the stored type is 2 and the stored lock album names it; otherwise the
                // dialog shows and the tap is remembered. With the default type 4, every tap shows
                // the dialog.
                if (KeyValueStore.getInstance().getBoolean("sp_media_service_alive", false)) {
                    if (2 == KeyValueStore.getInstance().getInt("sp_lock_album_type", 4)
                            && KeyValueStore.getInstance().getString("sp_lock_album", "").equals(((MediaFolder<Media>) item).getName())) {
                        openMediaSelector((MediaFolder<Media>) item, position);
                    } else {
                        showInterruptDialog();
                        entryPending = true;
                        entryPosition = position;
                        entryName = ((MediaFolder<Media>) item).getName();
                    }
                } else {
                    openMediaSelector((MediaFolder<Media>) item, position);
                }
            });
            // loadVideos adds without clearing, so the adapter is cleared here first.
            adapter.clear();
            loadVideos();
        }
    }

    private void openMediaSelector(MediaFolder<Media> mediaFolder, int position) {
        Intent intent = new Intent(getContext(), MediaSelectorActivity.class);
        intent.putExtra("intent_picture_selector", mediaFolder.getMediaList());
        intent.putExtra("intent_media_selector_name", mediaFolder.getName());
        startActivity(intent);
        // The stored position is the scroll target of the next load; onDestroy resets it to 0.
        KeyValueStore.getInstance().putInt("gallery_video_position", position);
    }
    private void loadVideos() {
        MediaLoader.loadDeviceVideos(getContext(), new MediaLoader.DataCallback<Media>() {
            @Override
            public void onFoldersLoaded(ArrayList<MediaFolder<Media>> videos) {
                // Stored before the check, so a null or empty result also replaces the previous
                // list.
                VideoFragment.this.videos = videos;
                if (VideoFragment.this.videos == null || VideoFragment.this.videos.isEmpty()) {
                    if (emptyView == null) {
                        emptyView = viewStub.inflate();
                    }
                    ((ImageView)emptyView.findViewById(IdRes.icon_empty)).setImageResource(DrawableIds.chat_add_photo_video);
                    TextView textView =((TextView)emptyView.findViewById(IdRes.goto_camera));
                    ((TextView)emptyView.findViewById(IdRes.empty_des)).setText(ResStrings.goto_camera_video_des);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickEvent("Shoot");
                            // If CAMERA is granted, a tip appears whose button starts video
                            // capture. Otherwise the permission is requested, and a denial reaches
                            // onFailed with the same tip.
                            if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(),new String[]{"android.permission.CAMERA"})){
                                showCameraPermissionTip();
                            }else {
                                PermissionsHelper.requestPermissions(BaseApp.getInstance().getContext(), VideoFragment.this,
                                        "android.permission.CAMERA");
                            }
                        }
                    });
                    return;
                }
                // A callback arriving after onDestroy finds adapter null and stops.
                if (adapter == null) {
                    return;
                }
                adapter.addAll(VideoFragment.this.videos);
                // Scrolls to the position openMediaSelector last stored, 0 by default.
                CommonUtil.scrollToPositionVisible(layoutManager, videoRecycler, KeyValueStore.getInstance().getInt("gallery_video_position", 0));
                if (entryClicked && entryPosition !=-1) {
                    // The name lookup handles index shifts. For example, a folder tapped at 1 that
                    // now sits at 0 is opened at 0, and 0 becomes the stored scroll position.
                    for (int i = 0; i < videos.size(); i++) {
                        if (Objects.equals(videos.get(i).getName(), entryName)) {
                            openMediaSelector(videos.get(i), i);
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void registerEvents() {
        // On UpdateMediaCommand the service is stopped, any pending dialog is closed, and the
        // list reloads 500 ms later.
        EventBus.getInstance().toObservable(UpdateMediaCommand.class).compose(bindToLifecycle())
        .subscribe(event -> {
                    // Ignored once onDestroy has nulled adapter. bindToLifecycle ends the
                    // subscription with the fragment.
                    if (adapter == null) return;
                    getActivity().stopService(new Intent(getContext(), HMediaService.class));
                    // Only a still-waiting dialog is closed. A confirmed one already cleared
                    // entryPending and left entryClicked set for the reload.
                    if (entryPending) {
                        dismissInterruptDialog();
                        entryPending = false;
                    }
                    // reloadVideos clears and reloads 500 ms later, and does nothing if adapter is
                    // null by then.
                    BaseApp.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadVideos();
                        }
                    },500L);
                }, throwable -> L.d(throwable.toString()));
        // Needs the dialog created in initView. Confirm marks the remembered tap for the reload;
        // cancel only ends the wait.
        interruptDialog.setListener(new InterruptFolderDialog.FolderListener() {
            @Override
            public void onConfirm() {
                //加密相册文件选定
                L.d("entry dialog click video");
                entryPending = false;
                entryClicked = true;
            }

            @Override
            public void onCancel() {
                //加密相册取消选定
                entryPending = false;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_video;
    }

    public void onCameraClick(View v) {
        startCamera();
    }

    public void startCamera() {
        try {
            // A fixed dot-prefixed folder under external storage, with an .mp4 file named from the
            // current time in milliseconds.
            filePath = com.blankj.utilcode.util.PathUtils.getExternalStoragePath() + File.separator + ".se2ur1tyh1de/KeepSecurityVideo/";
            fileName = System.currentTimeMillis() + ".mp4";
            launchCamera(filePath, fileName);
        } catch (Exception e) {
            // Failures are only printed, and no capture starts.
            e.printStackTrace();
        }
    }

    public void launchCamera(String fileFolder, String fileName) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Created before launch so its URI can go in EXTRA_OUTPUT, where the capture app writes
        // the video.
        File file = FileUtil.createFile(fileFolder, fileName);
        Uri uri = UriUtils.getUriForFile(getContext(), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // onActivityResult does not check request code 100, so any result here counts as the
        // capture result.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d("startVideoCamera resultCode : " + resultCode + " requestCode: " + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            L.d("startVideoCamera success");
            ToastUtils.show(ResStrings.toast_camera_video_lock);
        } else {
            // filePath ends with '/', so concatenation gives the full path of the prepared file.
            MediaLoader.deleteMediaFile(filePath +fileName, getContext());
            L.d("startVideoCamera fail");
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        initTitleBar();
        hideTitleBar();
        entryPosition = -1;
        // Created here because registerEvents sets its listener right away.
        interruptDialog = new InterruptFolderDialog();
        layoutManager = new LinearLayoutManager(getContext());
        videoRecycler.setLayoutManager(layoutManager);
        adapter = new com.cylerix.android.safebox.adapter.LocalImageFolderAdapter();
        videoRecycler.setAdapter(adapter);
    }



    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.clear();
        }
        if (videos != null) {
            videos.clear();
        }
        adapter = null;
        videos = null;
        if (interruptDialog != null) {
            if(interruptDialog.isVisible()) {
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws after state
                // is saved.
                interruptDialog.dismissAllowingStateLoss();
            }
            interruptDialog = null;
        }
        layoutManager = null;
        super.onDestroy();
        KeyValueStore.getInstance().putInt("gallery_video_position", 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Opening MediaSelectorActivity pauses this fragment, so a reopened folder opens only once
        // per confirmed tap.
        entryClicked = false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void reloadVideos() {
        if (adapter != null) {
            adapter.clear();
            loadVideos();
        }
    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> perms) {
        showCameraPermissionTip();
    }
    public void showCameraPermissionTip() {
        TipDialog dialog = new TipDialog();
        dialog.setMessage(getString(ResStrings.goto_camera_video_tip));
        dialog.setListener(this::onCameraClick);
        dialog.show(getFragmentManager(),"");
    }

}
