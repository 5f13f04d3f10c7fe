/*
 * Lists the device's image folders and opens a tapped folder in MediaSelectorActivity, or shows an
 * empty view with a camera button when there are none. initView creates the adapter, layout
 * manager and interrupt dialog. registerEvents then wires the item click, the dialog listener and
 * an UpdateMediaCommand subscription, and initData starts the load. When the stored media-service
 * flag is set, tapping any folder other than the stored lock album shows the interrupt dialog. The
 * last opened position is stored so that each load scrolls back to it.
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

import butterknife.BindView;

/**
 * Description : 添加照片页面 图片文件夹列表
 */

public class PictureFragment extends BaseFragment {
    @BindView(IdRes.pic_recycler)
    RecyclerView picRecycler;

    @BindView(IdRes.empty_picture_view)
    ViewStub viewStub;
    /**
     * Inflated from viewStub on the first empty result only, since a ViewStub can be inflated
     * once; later empty results reuse it.
     */
    View emptyView;
    LinearLayoutManager layoutManager;
    private com.cylerix.android.safebox.adapter.LocalImageFolderAdapter adapter;
    InterruptFolderDialog interruptDialog;
    /**
     * Set by startCamera and read by onActivityResult, which deletes the prepared file when the
     * capture does not return RESULT_OK.
     */
    private String filePath;
    private String fileName;
    /**
     * entryPending: the interrupt dialog is shown and waiting. entryClicked: the user confirmed
     * it, so the next load opens the clicked folder, found by its name.
     */
    private boolean entryPending = false, entryClicked = false;
    /**
     * -1, set in initView, means no tap is waiting. loadPictures only searches for entryName while
     * this is not -1.
     */
    private int entryPosition;
    /**
     * Folder name remembered on a blocked tap. The reload finds the folder by this name because
     * its index may differ after a media update.
     */
    private String entryName;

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

    private void loadPictures() {
        MediaLoader.loadDeviceImages(getContext(), new MediaLoader.DataCallback<Media>() {

            @Override
            public void onFoldersLoaded(final ArrayList<MediaFolder<Media>> photos) {
                // A null result and an empty result are handled alike: the empty view with the
                // camera button is shown.
                if (photos == null || photos.isEmpty()) {
                    if (emptyView == null) {
                        emptyView = viewStub.inflate();
                    }
                    ((ImageView) emptyView.findViewById(IdRes.icon_empty)).setImageResource(DrawableIds.chat_add_photo_pictures);
                    TextView textView = (TextView) emptyView.findViewById(IdRes.goto_camera);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickEvent("Shoot");
                            // If CAMERA is already granted, a tip dialog appears whose button
                            // starts the camera. Otherwise the permission is requested, and a
                            // denial reaches onFailed, which shows the same tip.
                            if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(),new String[]{"android.permission.CAMERA"})){
                                showCameraPermissionTip();
                            }else {
                                PermissionsHelper.requestPermissions(BaseApp.getInstance().getContext(), PictureFragment.this,
                                        "android.permission.CAMERA");
                            }
                        }
                    });
                } else {
                    // A callback arriving after onDestroy finds adapter null and does nothing.
                    if (adapter == null) {
                        return;
                    }
                    // Clearing before addAll makes each load replace the list instead of appending
                    // to it.
                    adapter.clear();
                    adapter.addAll(photos);
                    // Scrolls to the position openMediaSelector last stored, or 0 when none is
                    // stored or after onDestroy has reset it.
                    CommonUtil.scrollToPositionVisible(layoutManager, picRecycler, KeyValueStore.getInstance().getInt("gallery_pic_position", 0));
                    if (entryClicked) {
                        L.d("entry is wanna pic");
                        if (entryPosition != -1) {
                            L.d("entry position: " + entryPosition);
                            // Example: the folder was tapped at position 3 and after the update
                            // sits at index 2. The loop matches its name at 2, opens it and stores
                            // 2 as the scroll position. Only the first name match opens.
                            for (int i = 0; i < photos.size(); i++) {
                                if (java.util.Objects.equals(photos.get(i).getName(), entryName)) {
                                    openMediaSelector(photos.get(i), i);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the folder's media list and name to MediaSelectorActivity, then stores position as the
     * scroll target of the next load.
     */
    private void openMediaSelector(MediaFolder<Media> mediaFolder, int position) {
        Intent intent = new Intent(getContext(), MediaSelectorActivity.class);
        intent.putExtra("intent_picture_selector", mediaFolder.getMediaList());
        intent.putExtra("intent_media_selector_name", mediaFolder.getName());
        startActivity(intent);
        KeyValueStore.getInstance().putInt("gallery_pic_position", position);
    }


    @Override
    public void initData() {
        try {
            //  得到所有的图片列表
            loadPictures();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter != null) {
            adapter.clear();
            loadPictures();
        }
    }

    @Override
    public void registerEvents() {
        // On UpdateMediaCommand the service is stopped, any pending interrupt dialog is closed,
        // and the list reloads 500 ms later.
        EventBus.getInstance().toObservable(UpdateMediaCommand.class).compose(bindToLifecycle()).subscribe(event -> {
            // adapter is null once onDestroy has run, so late events are ignored. bindToLifecycle
            // ends the subscription with the fragment's lifecycle.
            if (adapter == null) return;
            L.d("media service pic fragment");
            getActivity().stopService(new Intent(getContext(), HMediaService.class));
            // Closes only a dialog that is still waiting. A confirmed tap has already cleared
            // entryPending, so its entryClicked mark survives for the reload.
            if (entryPending) {
                dismissInterruptDialog();
                entryPending = false;
            }
            // Posted 500 ms later. reloadPictures does nothing if adapter has been cleared by
            // then.
            BaseApp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadPictures();
                }
            }, 500L);
        }, throwable -> L.d(throwable.toString()));
        // Needs the adapter from initView. With the flag false the folder opens at once. With it
        // true, the folder opens only when "sp_lock_album_type" is 1 and "sp_lock_album" names it;
        // otherwise the dialog shows and the tap is remembered. With the default type 4, every tap
        // shows the dialog.
        adapter.setOnItemClickListener((view, item, position) -> {
            if (KeyValueStore.getInstance().getBoolean("sp_media_service_alive", false)) {
                if (1 == KeyValueStore.getInstance().getInt("sp_lock_album_type", 4)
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
        // Needs the dialog created in initView. Confirm marks the remembered tap for the next
        // load. Cancel only ends the wait; entryName and entryPosition stay but go unused while
        // entryClicked is false.
        interruptDialog.setListener(new InterruptFolderDialog.FolderListener() {
            @Override
            public void onConfirm() {
                //加密相册文件选定
                L.d("entry dialog click pic");
                entryClicked = true;
                entryPending = false;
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
        return LayoutIds.fragment_picture;
    }

    public void onCameraClick(View v) {
        startCamera();
    }

    public void startCamera() {
        try {
            // The folder is a fixed dot-prefixed directory under external storage, and the file is
            // named from the current time in milliseconds.
            filePath = com.blankj.utilcode.util.PathUtils.getExternalStoragePath() + File.separator + ".se2ur1tyh1de/KeepSecurityGallery/";
            fileName = System.currentTimeMillis() + ".jpg";
            launchCamera(filePath, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            L.d(e.getClass().getName() + ":" + e.getMessage());
        }
    }

    public void launchCamera(String fileFolder, String fileName) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The file is created before launch so its URI can go in EXTRA_OUTPUT, where the camera
        // app writes the full-size image.
        File file = FileUtil.createFile(fileFolder, fileName);
        Uri uri = UriUtils.getUriForFile(getContext(), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // onActivityResult does not check request code 100, so any result delivered here is
        // treated as the camera result.
        startActivityForResult(intent, 100);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        initTitleBar();
        hideTitleBar();
        entryPosition = -1;
        interruptDialog = new InterruptFolderDialog();
        layoutManager = new LinearLayoutManager(getContext());
        picRecycler.setLayoutManager(layoutManager);
        adapter = new com.cylerix.android.safebox.adapter.LocalImageFolderAdapter();
        picRecycler.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.clear();
        }
        adapter = null;
        layoutManager = null;
        if (interruptDialog != null) {
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws once state has
            // been saved.
            if(interruptDialog.isVisible()) {
                interruptDialog.dismissAllowingStateLoss();
            }
            interruptDialog = null;
        }
        super.onDestroy();
        KeyValueStore.getInstance().putInt("gallery_pic_position", 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starting MediaSelectorActivity pauses this fragment, so a reopened folder opens only
        // once. A confirmed tap is also dropped if the user leaves before the reload.
        entryClicked = false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    public void reloadPictures() {
        if (adapter != null) {
            adapter.clear();
            loadPictures();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d("startCamera resultCode : " + resultCode + " requestCode: " + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            //的确是拍照完成
            L.d("startCamera success");
            ToastUtils.show(ResStrings.toast_camera_photo_lock);
        } else {
            // filePath ends with '/', so plain concatenation gives the full path of the prepared
            // file.
            MediaLoader.deleteMediaFile(filePath +fileName, getContext());
            L.d("startCamera fail");
        }
    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> perms) {
        showCameraPermissionTip();
    }
    public void showCameraPermissionTip() {
        TipDialog dialog = new TipDialog();
        dialog.setMessage(getString(ResStrings.goto_camera_tip));
        dialog.setListener(this::onCameraClick);
        dialog.show(getFragmentManager(),"");
    }
}
