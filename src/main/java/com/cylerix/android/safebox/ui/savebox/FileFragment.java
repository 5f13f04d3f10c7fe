/*
 * Shows the vault's file screen: three category rows (music, other files, apps) with counts read
 * from LockFileDao, a floating add button that opens a system file chooser, and a progress panel
 * shown while a lock job runs. A picked file goes through onActivityResult, which resolves its
 * path, checks its size and shows LockConfirmDialog with that file as its argument; confirming
 * shows the progress panel and stores the count and album type in KeyValueStore. An
 * UpdateMediaCommand on the EventBus hides the panel and recounts the rows, and each recount also
 * saves the total into KeyValueStore and the ApkUtil properties. setListeners dereferences
 * lockConfirmDialog, so initView must run before it.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.android.safebox.DrawableIds;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.ResStrings;
import com.cylerix.android.safebox.ViewIds;
import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.safebox.data.local.dao.LockFileDao;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.command.UpdateMediaCommand;
import com.cylerix.android.safebox.utils.FileUtils;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.cylerix.android.safebox.ui.dialog.InterruptGalleryDialog;
import com.cylerix.android.safebox.ui.dialog.LockConfirmDialog;
import com.cylerix.android.safebox.widget.FileItemLayout;
import com.blankj.utilcode.util.ObjectUtils;
import com.pelrivik.android.base.EventBus;
import com.pelrivik.android.base.common.PropertiesModel;
import com.cylerix.android.safebox.utils.CommonUtil;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ApkUtil;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.util.ToastUtils;

import app.storage.FileUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileFragment extends BaseFragment implements FileItemLayout.OnFileItemClickListener {

    /**
     * Category rows, rebuilt by refreshFileItems; onRefreshEvent returns early while this is still
     * empty.
     */
    FileItemLayout fileItems;

    TextView progressText;
    RelativeLayout progressView;
    TextView totalCount;
    Button mBtnProgressStop;
    TextView addNum;


    /**
     * Created on demand in initView, refreshFileItems and updateLockedFileCount, so whichever of
     * these runs first has a DAO.
     */
    private LockFileDao lockFileRepository;
    /**
     * Set from the picked file in onActivityResult, then passed to both dialogs and stored as the
     * lock album type when the user confirms.
     */
    private int mediaType;

    /**
     * Built in initView and nulled in onDestroy; onActivityResult rebuilds it if it is null.
     */
    private LockConfirmDialog lockConfirmDialog;

    /**
     * Runs on the main thread after the first-run scan emits; the emitted string is ignored.
     */
    public void onLockedFilesChanged(String event) {
        refreshFileItems();
    }

    @Override
    public void refreshData() {
        // If the media service flag is set, a lock job is still in progress, so the panel is shown
        // again with the stored item count.
        if (KeyValueStore.getInstance().getBoolean("sp_media_service_alive", false)) {
            L.log("media service （ alive ） " + "selector activity");
            progressView.setVisibility(View.VISIBLE);
            totalCount.setText(String.format(getString(ResStrings.lock_total_count), String.valueOf(KeyValueStore.getInstance().getInt("sp_lock_media_count", 0))));
        } else {
            L.log("media service （ dead ）" + "selector activity");
        }
        checkFirstRun();
    }

    @Override
    public void setListeners() {
        // bindToLifecycle ends the subscription with the fragment; stream errors are only logged.
        EventBus.getInstance().toObservable(UpdateMediaCommand.class)
                .compose(bindToLifecycle())
                .subscribe(this::onRefreshEvent, FileFragment::logRefreshError);
        lockConfirmDialog.setActionListener(new LockConfirmDialog.LockConfirmActionListener() {
            @Override
            public void onProceed() {
                onClickEvent("VaultFilesAddDialogConfirmClick");
                progressView.setVisibility(View.VISIBLE);
                // A single file is picked per chooser result, so the running count starts at 1.
                KeyValueStore.getInstance().putInt("sp_lock_media_count", 1);
                totalCount.setText(String.format(getString(ResStrings.lock_total_count), String.valueOf(1)));
                // Media editing in the title bar stays off while the lock job runs.
                mPTitleBarView.setMediaEditClickable(false);
                KeyValueStore.getInstance().putInt("sp_lock_album_type", mediaType);
                progressText.setText(ResStrings.progress_text_pic);
            }

            @Override
            public void onDelete() {
            }
        });
        // Cancelling the dialog is only recorded as an event.
        lockConfirmDialog.setCancelCallback(this::trackAddCancel);
    }

    private InterruptGalleryDialog interruptDialog;

    private void dismissInterruptDialog() {
        // The dialog exists only after the first stop tap, so this can be null.
        if (null != interruptDialog) {
            interruptDialog.dismiss();
        }
    }

    private void showInterruptDialog() {
        // The dialog is created once and reused; its arguments are replaced on every show so it
        // sees the current mediaType.
        if (null == interruptDialog) {
            interruptDialog = new InterruptGalleryDialog();
            interruptDialog.setCallback(new InterruptGalleryDialog.GalleryDialogCallback() {
                @Override
                public void onCancel() {
                    dismissInterruptDialog();
                }

                @Override
                public void onConfirm() {
                }
            });
        }
        Bundle args = new Bundle();
        args.putInt("dialog_interrupt_media_type", mediaType);
        interruptDialog.setArguments(args);
        interruptDialog.show(getActivity().getSupportFragmentManager(), InterruptGalleryDialog.class.getName());
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_file;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        hideTitleBar();
        hideStatusBar();
        mBtnProgressStop.setVisibility(View.GONE);
        lockFileRepository = new LockFileDao();
        lockConfirmDialog = new LockConfirmDialog();
        addNum.setText(String.valueOf(0));
    }

    public void openFilePicker(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(ResStrings.im_file_txt_choose2)), requestCode);
        } catch (ActivityNotFoundException ignored) {
            ToastUtils.show(ResStrings.im_file_msg_send);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100, the one onClick uses, is handled; a null intent or null Uri means
        // nothing was picked.
        if (100 == requestCode && null != data && null != data.getData()) {
            final String path = FileUtils.getPath(getActivity(), data.getData());
            long fileLength = FileUtil.getFileSize(path);
            // Only a file with a positive length goes on to the confirm dialog; anything else
            // shows the failure toast.
            if (fileLength > 0) {
                // onDestroy may have nulled the dialog, so it is rebuilt before use.
                if (null == lockConfirmDialog) {
                    lockConfirmDialog = new LockConfirmDialog();
                }
                mediaType = MediaLoader.getFileType(path);
                Bundle args = new Bundle();
                ArrayList<Media> medias = new ArrayList<>();
                // The dialog gets a one-item list under "select_lock_media", plus the file's type.
                medias.add(new Media(path));
                args.putParcelableArrayList("select_lock_media", medias);
                args.putInt("dialog_interrupt_media_type", mediaType);
                lockConfirmDialog.setArguments(args);
                onClickEvent("VaultFilesAddDialogShow");
                lockConfirmDialog.show(getActivity().getSupportFragmentManager(), LockConfirmDialog.class.getName());
            } else {
                ToastUtils.show(ResStrings.file_send_failed_tips);
            }
        }
    }

    public void trackAddCancel() {
        onClickEvent("VaultFilesAddDialogCancelClick");
    }

    public void onClick(View view) {
        // isFastClick drops taps that come too close together.
        if (CommonUtil.isFastClick()) return;
        int id = view.getId();
        if (id == ViewIds.floating_file) {
            onClickEvent("VaultFilesAddClick");
            openFilePicker(100);
        } else if (id == ViewIds.btn_progress_stop) {
            showInterruptDialog();
        }
    }

    @Override
    public void onDestroy() {
        // dismissAllowingStateLoss avoids an exception if the state has already been saved;
        // clearing the listener drops the dialog's reference to this fragment.
        if (null != lockConfirmDialog) {
            if (lockConfirmDialog.isVisible()) {
                lockConfirmDialog.dismissAllowingStateLoss();
            }
            lockConfirmDialog.setActionListener(null);
            lockConfirmDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are rebuilt on every resume so they pick up changes made while the fragment was
        // hidden.
        refreshFileItems();
    }

    @Override
    public void lazyLoad() {
        doNothing();
    }

    private void doNothing() {
    }

    // On the first start, imports lockable files when the vault is still empty
    protected void checkFirstRun() {
        // The flag is written before scanning, so the import is tried at most once, even if the
        // scan later fails.
        if (!KeyValueStore.getInstance().getBoolean("no_first_safe_box", false)) {
            KeyValueStore.getInstance().putBoolean("no_first_safe_box", true);

            boolean noFile = lockFileRepository.count() == 0;
            if (noFile && MediaLoader.hasLockedFiles()) {
                scanLockableFiles();
            }
        }

    }

    private void refreshFileItems() {
        if (null == lockFileRepository) {
            lockFileRepository = new LockFileDao();
        }
        ArrayList<FileItemLayout.FileItem> items = new ArrayList<>();
        // Type 3 counts music and type 5 apps, the same codes openFileList receives for those
        // rows; other files use their own count query.
        int musicSize = lockFileRepository.countByType(3);
        int otherSize = lockFileRepository.countOtherFiles();
        int applySize = lockFileRepository.countByType(5);

        String music_tips = getString(ResStrings.no_file_desc);
        String other_tips = getString(ResStrings.no_file_desc);
        String apply_tips = getString(ResStrings.no_file_desc);
        // Each row shows the no-file text unless its count is positive, e.g. musicSize 2 formats
        // already_lock_file with "2".
        if (musicSize > 0) {
            music_tips  = getString(ResStrings.already_lock_file, String.valueOf(musicSize));
        }
        if (otherSize > 0) {
            other_tips = getString(ResStrings.already_lock_file, String.valueOf(otherSize));
        }
        if (applySize > 0) {
            apply_tips = getString(ResStrings.already_lock_file, String.valueOf(applySize));
        }
        items.add(new FileItemLayout.FileItem(DrawableIds.ic_filesaudio, ResStrings.music, music_tips));
        items.add(new FileItemLayout.FileItem(DrawableIds.ic_filesfile, ResStrings.other_file, other_tips));
        items.add(new FileItemLayout.FileItem(DrawableIds.ic_filesapplication, ResStrings.apply, apply_tips));

        // This fragment is the row click listener, so taps arrive in onItemClick.
        fileItems.setUpData(items, this);
        updateLockedFileCount();
    }

    public void onRefreshEvent(UpdateMediaCommand event) throws Exception {
        // Returns early while the row view is not bound.
        if (ObjectUtils.isEmpty(fileItems)) return;
        progressView.setVisibility(View.GONE);
        refreshFileItems();
    }

    static void logScanError(Throwable e) {
        L.log(e.getMessage());
    }

    static void logRefreshError(Throwable e) throws Exception {
        L.log(e.toString());
    }

    @Override
    public void onItemClick(FileItemLayout.FileItem item) {
        // Rows are told apart by their title resource, which maps to type codes 3, 4 and 5.
        if (item.titleResId == ResStrings.music) {
            onClickEvent("VaultFilesAudioClick");
            openFileList(3, getString(item.titleResId));
        } else if (item.titleResId == ResStrings.other_file) {
            onClickEvent("VaultFilesOthersClick");
            openFileList(4, getString(item.titleResId));
        } else if (item.titleResId == ResStrings.apply) {
            onClickEvent("VaultFilesAppsClick");
            openFileList(5, getString(item.titleResId));
        }
    }

    public void saveSelectedFiles(Subscriber<? super String> e) {
        // Runs on an IO thread through scanLockableFiles; each path becomes a LockFile whose new
        // path is the file itself, with an empty old path, the current time, a type from
        // MediaLoader and delete time 0.
        List<String> files = (new MediaLoader()).getOtherPaths();
        for (String file : files) {
            LockFile lockFile = new LockFile();
            lockFile.setFileName(FileUtils.getFileName(file));
            lockFile.setOldPath("");
            lockFile.setNewPath(file);
            lockFile.setTime(System.currentTimeMillis());
            lockFile.setType(MediaLoader.getFileType(file));
            lockFile.setDeleteTime(0L);
            lockFileRepository.insert(lockFile);
        }
        // A single empty-string emission is enough to trigger the refresh on the main thread.
        e.onNext("");
    }


    public void scanLockableFiles() {
        // Inserts run on the IO scheduler and the result is observed on the main thread, so the
        // database work stays off the UI thread while the refresh touches views.
        Observable.<String>create(this::saveSelectedFiles).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLockedFilesChanged, FileFragment::logScanError);
    }

    public void updateLockedFileCount() {
        if (null == lockFileRepository) {
            lockFileRepository = new LockFileDao();
        }
        PropertiesModel model = ApkUtil.getProperties();
        int count_safe_files = lockFileRepository.countAll();    // 保险箱加密文件总数
        // The stored count is updated on every call.
        KeyValueStore.getInstance().putInt("count_safe_files", count_safe_files);
        // Properties are saved only when the text differs: a count of 7 with DATA_FILE_LOCKNUM "7"
        // saves nothing, while "6" becomes "7" and is saved.
        if (!String.valueOf(count_safe_files).equals(model.DATA_FILE_LOCKNUM)) {
            model.DATA_FILE_LOCKNUM = String.valueOf(count_safe_files);
            ApkUtil.saveProperties(model);
        }
    }

    private void openFileList(int type, String title) {
        // Passes the type code and the row's title to FileListActivity as extras.
        startActivity(new Intent(getContext(), FileListActivity.class)
                .putExtra("file_type", type).putExtra("file_type_title", title));
    }
}
