/*
 * Lists the saved image folders and lets the user open one, take a new photo into a fixed
 * directory, or go to the add-media screen. Folders come from MediaLoader in loadFolders, which
 * runs on every onResume and after UpdateSafeEditCommand events. Each folder becomes a type-1
 * MultipleItem in the adapter, and the empty page shows instead when none load. When the
 * media-service flag in KeyValueStore is set, tapping a folder can raise
 * InterruptSafeFolderDialog. A confirm there marks the folder as pending, and the next load
 * reopens it by name unless onPause has cleared the mark first.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylerix.android.safebox.DrawableIds;
import com.cylerix.android.safebox.IdRes;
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
import com.pelrivik.android.base.EventBus;
import com.pelrivik.android.base.utils.UriUtils;
import app.storage.FileUtil;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;
import app.storage.KeyValueStore;
import com.blankj.utilcode.util.PathUtils;
import com.cylerix.android.keepsafe.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class SavePicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    
    RecyclerView picRecycler;
    RelativeLayout emptyPage;
    ViewStub mViewStub;
    ImageView mCameraBtn;
    
    SwipeRefreshLayout swipeRefreshLayout;
    private boolean isEmptyPage;
    LinearLayoutManager layoutManager;
    /**
     * loadFolders reuses this list: it clears it, refills it, then hands it to the adapter through
     * setNewData.
     */
    private List<MultipleItem> items = new LinkedList<>();
    private SafeImgMultiAdapter adapter;
    /**
     * Holds the result of the latest load. A null or empty result switches the screen to the empty
     * page.
     */
    private ArrayList<MediaFolder<Media>> folders;
    View guideView;
    private MediaLoader folderLoader;
    InterruptSafeFolderDialog interruptDialog;
    private Disposable subscription;
    /**
     * Set while the interrupt dialog is waiting for a response. It is cleared by either dialog
     * button or by UpdateSafeEditCommand.
     */
    private boolean waitingForUnlock = false;
    /**
     * The dialog's confirm button sets this, and loadFolders then reopens the folder named
     * pendingFolderName.
     */
    private boolean pendingOpenFolder = false;
    /**
     * initView sets this to -1, meaning no folder was picked, and loadFolders only tries a reopen
     * when it is not -1. The folder itself is found by pendingFolderName, not by this value.
     */
    private int pendingFolderPosition;
    private String pendingFolderName;

    /**
     * openCamera sets photoDirectory and photoFileName before the capture starts. onActivityResult
     * reads them to delete the file when the result is not RESULT_OK.
     */
    private String photoDirectory;
    private String photoFileName;
    
    /**
     * The view binding attaches this to the floating picture button. The extra names this screen
     * as the caller.
     */
    public void clickView(View view) {
        onClickEvent("SafeAddClick");
        Intent intent = new Intent(getContext(), PictureAndVideoActivity.class);
        intent.putExtra("intent_from_save_box", "intent_from_save_picture");
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_save_picture;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.debug("startCamera resultCode : " + resultCode + " requestCode: " + requestCode);
        // Any request code lands here, not only the camera's 100. Every result other than
        // RESULT_OK, a cancel included, deletes the file that startCameraIntent created.
        if (resultCode == Activity.RESULT_OK) {
            L.debug("startCamera success");
            ToastUtils.showToast(ResStrings.toast_camera_photo_lock);
        }else{
            MediaLoader.deleteMediaFile(photoDirectory + photoFileName, getContext());
            L.debug("startCamera fail");
        }
    }
    
    /**
     * Logs the click, with an extra event when the list is empty. The camera opens at once if
     * CAMERA is granted. Otherwise the permission is requested with code 10001, and onSucceed then
     * calls openCamera.
     */
    public void onClickCamera(View view) {
        onClickEvent("SafeCamera");
        if (isEmptyPage) {
            onClickEvent("SafeCameraNone");
        }

        if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(),
                new String[]{Manifest.permission.CAMERA})) {
            openCamera();
        } else {
            PermissionsHelper.requestPermissions(BaseApp.getInstance().getContext(), this, 10001, getPermissionHost(), Manifest.permission.CAMERA);
        }
    }
    
    @Override
    public void onDestroy() {
        if (null != interruptDialog) {
            if (interruptDialog.isVisible()) {
                // State loss is allowed here because the host may already have saved its state by
                // the time onDestroy runs.
                interruptDialog.dismissAllowingStateLoss();
            }
            interruptDialog = null;
        }
        super.onDestroy();
        releaseState();
        // Resets the stored scroll position, so the next instance of this screen starts at the top
        // rather than at the last opened folder.
        KeyValueStore.getInstance().putInt("safe_pic_folder_position", 0);
        // With the adapter null, onMediaServiceStopped returns early for any event that arrives
        // after destroy.
        adapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases subscription if one is held. The UpdateSafeEditCommand stream is tied to the
        // lifecycle by bindToLifecycle in registerEvents.
        disposeSubscription();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending reopen must not outlive leaving the screen; otherwise the reload in onResume
        // would open the same folder again after returning from SaveMediaSelectorActivity.
        pendingOpenFolder = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so folder changes made in other activities show
        // up here.
        loadFolders();
    }
    
    /**
     * Only turns the spinner on and starts no load. The spinner stays until loadFolders or
     * onRefresh turns it off.
     */
    public void startRefresh() {
        showRefreshing();
    }
    
    public void openCamera() {
        try {
            // Builds a fixed directory under external storage and a millisecond-timestamp file
            // name, and keeps both for onActivityResult. Any exception, such as one from creating
            // the file, is only printed, and no camera starts.
            photoDirectory = PathUtils.getExternalStoragePath()
                    + File.separator + ".se2ur1tyh1de/KeepSecurityGallery/";
            photoFileName = System.currentTimeMillis() + ".jpg";
            startCameraIntent(photoDirectory, photoFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void setListeners() {
        // With the media-service flag off, a tapped folder opens at once. With it on, the folder
        // opens at once only if the unlock-album flag is true and the stored album name equals
        // this folder's name. In every other case the dialog shows, and the folder's position and
        // name are kept so loadFolders can reopen it after a confirm.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MultipleItem item = (MultipleItem) adapter.getItem(position);
                if (item == null) return;
                // Only type-1 items respond, and loadFolders builds one per folder. Other item
                // types are ignored.
                if (item.getItemType() == 1) {
                    final MediaFolder<Media> folder = item.getFolder();
                    if (KeyValueStore.getInstance().getBoolean("sp_safe_media_service_alive", false)) { 
                        if (KeyValueStore.getInstance().getBoolean("sp_unlock_album_type", false) &&
                                KeyValueStore.getInstance().getString("sp_unlock_album", "").equals(folder.getName())) {
                            openFolder(folder, position);
                        } else {
                            showInterruptDialog();
                            waitingForUnlock = true;
                            pendingFolderPosition = position;
                            pendingFolderName = folder.getName();
                        }
                    } else {
                        openFolder(folder, position);
                    }
                }
            }
        });
        
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }
    
    /**
     * Uses interruptDialog, which initView creates, so initView must run first. Each
     * UpdateSafeEditCommand goes to onMediaServiceStopped for as long as bindToLifecycle keeps the
     * stream open.
     */
    @Override
    public void registerEvents() {
        // errors from the event stream are ignored
        EventBus.getInstance().toObservable(UpdateSafeEditCommand.class).compose(bindToLifecycle()).subscribe(this::onMediaServiceStopped, throwable -> { });
        // showInterruptDialog reuses this instance, so its buttons reach these handlers. Confirm
        // does not open the folder itself; it only sets pendingOpenFolder, and the open happens on
        // the next loadFolders.
        interruptDialog.setCallback(new InterruptSafeFolderDialog.SafeFolderDialogCallback() {
            @Override
            public void onConfirm() {
                waitingForUnlock = false;
                pendingOpenFolder = true;
            }

            @Override
            public void onCancel() {
                waitingForUnlock = false;
            }
        });
    }
    
    /**
     * Creates the target file first and passes its Uri from UriUtils as EXTRA_OUTPUT, so the
     * camera app writes the full image there. Request code 100 tags the result that
     * onActivityResult receives.
     */
    public void startCameraIntent(String safeDir, String photoFileName) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File safeFile = FileUtil.createFile(safeDir, photoFileName);
        Uri contentUri = UriUtils.getUriForFile(getContext(), safeFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        startActivityForResult(intent, 100);
    }
    
    @Override
    public void onSucceed(int requestCode, @NonNull List<String> perms) {
        openCamera();
    }
    
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        hideTitleBar();
        hideStatusBar();
        pendingFolderPosition = -1;

        folderLoader = new MediaLoader();
        interruptDialog = new InterruptSafeFolderDialog();
        emptyPage.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(getContext());
        picRecycler.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new SafeImgMultiAdapter(null);
        picRecycler.setAdapter(adapter);
        Drawable cameraDrawable = getContext().getResources().getDrawable(DrawableIds.floating_camera);
        mCameraBtn.setImageBitmap(BitmapUtils.drawableToBitmap(cameraDrawable));
        // show guide view
        if (!KeyValueStore.getInstance().getBoolean("showed_save_box_camera_guide", false)) {
            // The guide stub is inflated only while the shown-flag is false. dismissGuide sets
            // that flag, so the guide keeps appearing until it is tapped once.
            guideView = mViewStub.inflate();
            ((ImageView) guideView.findViewById(IdRes.guide_camera_btn))
                    .setImageBitmap(BitmapUtils.drawableToBitmap(getContext().getResources()
                    .getDrawable(DrawableIds.floating_camera)));
            guideView.setOnClickListener(this::dismissGuide);
        }
    }
    
    /**
     * Only guideView's click listener calls this, and guideView is set only when the stub was
     * inflated.
     */
    public void dismissGuide(View view) {
        KeyValueStore.getInstance().putBoolean("showed_save_box_camera_guide", true);
        guideView.setVisibility(View.GONE);
    }
    
    /**
     * Runs on each UpdateSafeEditCommand. Once onDestroy has nulled the adapter it returns early.
     * Otherwise it stops HSafeMediaService, reloads the folders and closes the dialog if it is
     * still waiting. The reload is where a folder confirmed in the dialog gets reopened.
     */
    public void onMediaServiceStopped(UpdateSafeEditCommand event) throws Exception {
        if (null == adapter) return;
        getActivity().stopService(new Intent(getContext(), HSafeMediaService.class));
        loadFolders();
        if (waitingForUnlock) {
            dismissInterruptDialog();
            waitingForUnlock = false;
        }
    }

    /**
     * The callback replaces folders and rebuilds items on each call, and a null or empty result
     * clears the adapter and shows the empty page. After a non-empty load the list scrolls to the
     * stored position, which openFolder writes and onDestroy resets to 0.
     */
    private void loadFolders() {
        folderLoader.loadImages(new MediaLoader.DataCallback<Media>() {
            @Override
            public void onFoldersLoaded(ArrayList<MediaFolder<Media>> images) {
                folders = images;
                if (null == folders || folders.isEmpty()) {
                    hideRefreshing();
                    adapter.setNewData(null);
                    emptyPage.setVisibility(View.VISIBLE);
                    isEmptyPage = true;
                    return;
                }
                
                emptyPage.setVisibility(View.GONE);
                isEmptyPage = false;
                items.clear();
                for (MediaFolder<Media> folder : folders) {
                    items.add(new MultipleItem(1, folder));
                }
                hideRefreshing();
                adapter.setNewData(items);
                CommonUtil.scrollToPositionVisible(layoutManager, picRecycler, KeyValueStore.getInstance().getInt("safe_pic_folder_position", 0));
                // Example: the user confirms on folder "Trips" at position 3, and after the reload
                // "Trips" sits at index 1. openFolder then gets index 1, and that becomes the
                // stored scroll position.
                if (pendingOpenFolder && pendingFolderPosition != -1) {
                    // The folder is found again by name, as the reload can drop or reorder folders.
                    for (int i = 0; i < images.size(); i++) {
                        if (java.util.Objects.equals(images.get(i).getName(), pendingFolderName)) {
                            openFolder(images.get(i), i);
                            // Only the first folder with a matching name opens. If no name
                            // matches, nothing opens.
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the folder's media list and name to SaveMediaSelectorActivity and stores position for
     * loadFolders to scroll back to.
     */
    private void openFolder(MediaFolder<Media> folder, int position) {
        Intent intent = new Intent(getContext(), SaveMediaSelectorActivity.class);
        intent.putExtra("intent_picture_selector", folder.getMediaList());
        intent.putExtra("intent_media_selector_name", folder.getName());
        startActivity(intent);
        KeyValueStore.getInstance().putInt("safe_pic_folder_position", position);
    }

    private void showInterruptDialog() {
        // Builds a new dialog only if onDestroy has cleared the old one. The arguments are set
        // again before each show.
        if (null == interruptDialog) {
            interruptDialog = new InterruptSafeFolderDialog();
        }

        Bundle dialogArgs = new Bundle();
        dialogArgs.putString("dialog_interrupt_flag", "dialog_interrupt_safe");
        interruptDialog.setArguments(dialogArgs);
        interruptDialog.show(getActivity().getSupportFragmentManager(), InterruptSafeFolderDialog.class.getName());
    }

    private void showRefreshing() {
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }
    
    private void disposeSubscription() {
        if (null != subscription) {
            if (!subscription.isDisposed()) {
                subscription.dispose();
            }
            subscription = null;
        }
    }
    
    private void dismissInterruptDialog() {
        if (null != interruptDialog) {
            interruptDialog.dismiss();
        }

    }
    
    private void releaseState() {
    }
    
    public Object getPermissionHost() {
        return this;
    }
    
    private void hideRefreshing() {
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    
    @Override
    public void onRefresh() {
        // Pull-to-refresh only stops the spinner. Reloading happens in onResume and after
        // UpdateSafeEditCommand.
        hideRefreshing();
    }


}
