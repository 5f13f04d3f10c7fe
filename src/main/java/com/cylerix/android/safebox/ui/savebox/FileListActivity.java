/*
 * Shows the locked files of one type, read from LockFileDao, in a RecyclerView, and lets the user
 * select entries and then unlock or delete them. Deleting goes through CommonRemindDialog, which
 * can be skipped by a stored flag, and removes the records directly. Unlocking goes through
 * LockConfirmDialog, whose onProceed only shows the progress panel. Progress and completion then
 * arrive as RxBus events, UpdateSafeCountCommand and UpdateSafeEditCommand, and completion clears
 * the processed entries, stops HSafeMediaService and writes the new locked count into the APK
 * properties. KeyValueStore keys carry the running action and total between this screen, its
 * dialogs and a re-created instance.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.ResStrings;
import com.cylerix.android.safebox.ViewIds;
import com.cylerix.android.safebox.adapter.FileListAdater;
import com.cylerix.android.safebox.data.local.dao.LockFileDao;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.utils.SpUtil;
import com.cylerix.android.safebox.command.UpdateSafeCountCommand;
import com.cylerix.android.safebox.command.UpdateSafeEditCommand;
import com.cylerix.android.safebox.service.HSafeMediaService;
import com.cylerix.android.safebox.ui.dialog.CommonRemindDialog;
import com.cylerix.android.safebox.ui.dialog.InterruptSafeDialog;
import com.cylerix.android.safebox.ui.dialog.LockConfirmDialog;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.common.FileOpenHelper;
import com.pelrivik.android.base.common.PropertiesModel;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ApkUtil;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.List;

public class FileListActivity extends BaseActivity {
    /**
     * These view fields are filled in by FileListActivity_ViewBinding and set back to null by its
     * unbind, so they are only usable while bound.
     */
    RelativeLayout mRlProgress;
    RelativeLayout progressView;
    TextView totalCount;
    TextView addNum;
    Button btnStop;
    TextView progressText;

    LinearLayout unclickMenu;
    LinearLayout clickMenu;
    CheckBox selectAll;
    LinearLayout selectLayout;

    RelativeLayout mRlEmpty;
    RecyclerView mRecyclerView;

    /**
     * Scroll-range threshold in pixels used by updateFooterState. It is taken from mRlEmpty's
     * height in initView and replaced by 800 while it is still 0.
     */
    private int hideFooterHeight = 0;
    /**
     * Toggled by the title bar's right button. It decides whether an item click toggles selection
     * or opens the file.
     */
    private boolean selectMode = false;
    private FileListAdater lockFileAdapter;
    /**
     * File type read from the "file_type" extra, defaulting to 4. It picks the records in
     * queryByType and is handed to InterruptSafeDialog.
     */
    private int type;
    /**
     * Created lazily by whichever of loadFiles or syncLockedCount runs first.
     */
    private LockFileDao lockFileDao;

    /**
     * Both dialogs are created once and reused, and their arguments are replaced before every
     * show.
     */
    private InterruptSafeDialog interruptSafeDialog;
    private LockConfirmDialog dialog;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_file_list;
    }

    @Override
    protected void initData() {
        // If a media service run is still flagged alive, for example after the activity was
        // re-created mid-operation, the progress panel is shown again with the total stored in
        // onProceed.
        if (KeyValueStore.getInstance().getBoolean("sp_safe_media_service_alive", false)) {
            progressView.setVisibility(View.VISIBLE);
            totalCount.setText(String.format(getString(ResStrings.lock_total_count), String.valueOf(KeyValueStore.getInstance().getInt("sp_safe_edit_media_count", 0))));
        }
        type = getIntent().getIntExtra("file_type", 4);
        // Depends on lockFileAdapter already existing, which initRecyclerView creates inside
        // initView.
        loadFiles();
    }

    @Override
    protected void registerListeners() {
        // bindToLifecycle ends the subscription with the activity's lifecycle, so events stop
        // reaching a destroyed screen.
        RxBus.getInstance().toObservable(UpdateSafeEditCommand.class).compose(bindToLifecycle())
                .subscribe(this::onMediaEditDone, FileListActivity::onInterruptError);

        // Count events are moved to the main thread because onCountUpdated writes to a TextView.
        RxBus.getInstance().toObservable(UpdateSafeCountCommand.class).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCountUpdated, FileListActivity::onUpdateCountError);

        selectAll.setOnCheckedChangeListener(this::onSelectAllChanged);

        // Needs lockFileAdapter, which is built in initView.
        lockFileAdapter.setOnItemClickListener(this::onItemClick);
    }

    // error callback of the count update subscription
    static void onUpdateCountError(Throwable throwable) throws Exception {
        L.d("update count error: " + throwable.getMessage());
    }

    // error callback of the media edit done subscription
    static void onInterruptError(Throwable throwable) throws Exception {
        L.d("Interrupt error : " + throwable.getMessage());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        // The condensed font from assets is applied only to the two progress counters.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/dinot-cond.ttf");
        addNum.setTypeface(typeface);
        totalCount.setTypeface(typeface);
        titleBar.setSubPageTitle(com.pelrivik.android.base.utils.CommonUtil.nullToEmpty(getIntent().getStringExtra("file_type_title")));

        // The right button starts as "edit", and onRightClick swaps its label each time select
        // mode changes.
        titleBar.setPageRightBtn(this, -1, ResStrings.edit);

        mRlProgress.setVisibility(View.VISIBLE);
        mRlEmpty.setVisibility(View.VISIBLE);
        // If mRlEmpty has not been laid out yet this reads 0, and updateFooterState then falls
        // back to 800.
        hideFooterHeight = mRlEmpty.getHeight();
        initRecyclerView();

        // The list stays hidden until loadFiles finds records.
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void onPreInit() {
    }

    public void onClickView(View view) {
        // Rapid repeated taps are dropped before any action or logging.
        if (CommonUtil.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == ViewIds.button_remove) {
            logEvent("VaultFilesListpageUnlockClick");
            showUnlockConfirmDialog();
        } else if (id == ViewIds.button_delete) {
            logEvent("VaultFilesListpageDeleteClick");
            showDeleteConfirmDialog();
        } else if (id == ViewIds.btn_progress_stop) {
            showInterruptDialog();
        }
    }

    @SuppressLint("CheckResult")
    public void onMediaEditDone(UpdateSafeEditCommand event) throws Exception {
        if (lockFileAdapter == null) {
            return;
        }

        // The panel is hidden and editing re-enabled before the list is touched, so the UI leaves
        // its busy state even if the list is empty.
        progressView.setVisibility(View.GONE);
        titleBar.setMediaEditClickable(true);
        if (lockFileAdapter.getSelectedCount() != 0) {
            removeSelectedFromAdapter();
        } else {
            List<Media> unlockItems = SpUtil.getInstance().getMedias("sp_unlock_medias");
            for (Media media : unlockItems) {
                lockFileDao.deleteByPath(media.getPath());
            }
            loadFiles();
        }

        updateMenuState();
        updateEmptyView();
        // The service is stopped only after the result has been applied to the list.
        stopService(new Intent(getApplicationContext(), HSafeMediaService.class));
        showActionSuccessToast();

        // Runs last, so the saved count reflects the deletions above.
        syncLockedCount();
    }

    @SuppressLint("SetTextI18n")
    public void onCountUpdated(UpdateSafeCountCommand event) throws Exception {
        L.d("update count : " + event.count);
        // Appending to "" turns the int into display text.
        addNum.setText(event.count + "");
    }

    private void loadFiles() {
        // Hides the initial loading panel that initView made visible.
        mRlProgress.setVisibility(View.GONE);
        if (lockFileDao == null) {
            lockFileDao = new LockFileDao();
        }
        List<LockFile> list = lockFileDao.queryByType(type);
        // The list is cleared first, so reloading never duplicates entries.
        lockFileAdapter.clear();
        // True for both a null and an empty result, and either case shows the empty view.
        if (com.blankj.utilcode.util.ObjectUtils.isEmpty(list)) {
            mRlEmpty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            lockFileAdapter.addAll(list);
            mRlEmpty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // Footer sizing needs the list to be laid out first, which the delay allows for.
            postScrollCheck();
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        lockFileAdapter = new FileListAdater();
        // The footer is inflated against the RecyclerView for layout params but not attached
        // (false), because the adapter places it.
        View footerContainer = LayoutInflater.from(this).inflate(LayoutIds.layout_file_list_footer, mRecyclerView, false);
        lockFileAdapter.setFooterView(footerContainer);
        mRecyclerView.setAdapter(lockFileAdapter);
    }

    @SuppressLint("SetTextI18n")
    public void onSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        logEvent("SafeSelectClick");
        // Returns early when ObjectUtils reports lockFileAdapter as empty, which includes null.
        if (!com.blankj.utilcode.util.ObjectUtils.isNotEmpty(lockFileAdapter)) {
            return;
        }

        // The menus follow the checkbox state itself, so checking "select all" on an empty list
        // still shows the action menu.
        if (isChecked) {
            logEvent("VaultFilesListpageSelectAllClick");
            clickMenu.setVisibility(View.VISIBLE);
            unclickMenu.setVisibility(View.GONE);
        } else {
            logEvent("VaultFilesListpageDeselectAllClick");
            clickMenu.setVisibility(View.GONE);
            unclickMenu.setVisibility(View.VISIBLE);
        }

        lockFileAdapter.selectAll(isChecked);
    }

    /**
     * Shows the action menu (clickMenu) whenever at least one entry is selected, and the inactive
     * menu otherwise. Both item taps and edit completion call this.
     */
    private void updateMenuState() {
        if (lockFileAdapter.hasSelection()) {
            clickMenu.setVisibility(View.VISIBLE);
            unclickMenu.setVisibility(View.GONE);
        } else {
            clickMenu.setVisibility(View.GONE);
            unclickMenu.setVisibility(View.VISIBLE);
        }
    }

    private void showActionSuccessToast() {
        // Only the exact value "edit_media_action_unlock" gives the unlock toast. Any other value,
        // including the "" default, gives the delete toast.
        if (KeyValueStore.getInstance().getString("edit_media_action", "").equals("edit_media_action_unlock")) {
            ToastUtils.show(ResStrings.toast_unlock_pic_success);
        } else {
            ToastUtils.show(ResStrings.toast_delete_pic_success);
        }
    }

    private void removeSelectedFiles() {
        // Order matters here: the records are deleted using the current selection before
        // removeSelectedFromAdapter clears it, and the saved count is synced after both.
        if (lockFileAdapter != null && lockFileDao != null) {
            lockFileDao.delete(lockFileAdapter.getSelectedFiles());
            removeSelectedFromAdapter();
            updateEmptyView();
            syncLockedCount();
        }
    }

    private void removeSelectedFromAdapter() {
        if (lockFileAdapter == null) {
            return;
        }

        // Entries are removed before clearSelection because getSelectedFiles reads the selection.
        lockFileAdapter.removeAll(lockFileAdapter.getSelectedFiles());
        lockFileAdapter.clearSelection();
        lockFileAdapter.notifyDataSetChanged();
    }

    private void updateEmptyView() {
        // This only switches to the empty state. Going back to the list happens only in loadFiles.
        if (lockFileAdapter.isEmpty()) {
            mRlEmpty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    private void updateProgressText() {
        // Uses the same action key and mapping as showActionSuccessToast, so the wording and stop
        // label match the running operation.
        String action = KeyValueStore.getInstance().getString("edit_media_action", "");
        if (action.equals("edit_media_action_unlock")) {
            // unlock progress
            progressText.setText(ResStrings.progress_text_unlock_pic);
            btnStop.setText(ResStrings.btn_stop_unlock);
        } else {
            // delete progress
            progressText.setText(ResStrings.progress_text_delete_pic);
            btnStop.setText(ResStrings.btn_stop_delete);
        }
    }

    private void postScrollCheck() {
        // Waits 100 ms so the RecyclerView can lay out the new items before its scroll range is
        // measured.
        BaseApp.postDelayed(this::updateFooterState, 100);
    }

    public void updateFooterState() {
        // computeVerticalScrollRange gives the total content height in pixels. For example, with
        // the 800 fallback, a range of 600 passes false and a range of 1200 passes true.
        int height = mRecyclerView.computeVerticalScrollRange();
        if (hideFooterHeight == 0) {
            hideFooterHeight = 800;
        }
        boolean isScroll = height >= hideFooterHeight;
        lockFileAdapter.setFooterView(isScroll);
    }

    public void refreshUi() {
        // Can be called from any thread, because loadFiles, which touches views, is posted to the
        // UI thread.
        runOnUiThread(this::loadFiles);
    }

    private void showInterruptDialog() {
        if (interruptSafeDialog == null) {
            interruptSafeDialog = new InterruptSafeDialog();
        }

        Bundle args = new Bundle();
        args.putInt("dialog_interrupt_media_type", type);
        // The dialog gets the running action so it can word its prompt to match. The "" default
        // applies when no action is stored.
        args.putString("edit_media_action", KeyValueStore.getInstance().getString("edit_media_action", ""));
        interruptSafeDialog.setArguments(args);

        interruptSafeDialog.show(getSupportFragmentManager(), InterruptSafeDialog.class.getName());
    }

    private void showUnlockConfirmDialog() {
        if (dialog == null) {
            dialog = new LockConfirmDialog();
            // The listener is attached only when the dialog is first created. Its callbacks read
            // the adapter's selection when they fire, not when the dialog was built.
            dialog.setActionListener(new LockConfirmDialog.LockConfirmActionListener() {
                @Override
                public void onProceed() {
                    progressView.setVisibility(View.VISIBLE);
                    titleBar.setMediaEditClickable(false);
                    // The selected count is stored so a re-created activity can show the same
                    // total in initData.
                    KeyValueStore.getInstance().putInt("sp_safe_edit_media_count", lockFileAdapter.getSelectedCount());
                    totalCount.setText(String.format(getString(ResStrings.lock_total_count), String.valueOf(lockFileAdapter.getSelectedCount())));
                    updateProgressText();
                }

                @Override
                public void onDelete() {
                    // The records are deleted while the selection still exists, because
                    // removeSelectedFromAdapter clears it afterwards.
                    lockFileDao.delete(lockFileAdapter.getSelectedFiles());
                    removeSelectedFromAdapter();
                }
            });
        }

        Bundle b = new Bundle();
        // The dialog receives the selected entries as Media parcelables under
        // "select_unlock_media".
        b.putParcelableArrayList("select_unlock_media", lockFileAdapter.getSelectedMedia());
        dialog.setArguments(b);
        dialog.show(getSupportFragmentManager(), LockConfirmDialog.class.getName());
    }

    private void showDeleteConfirmDialog() {
        // Showing a dialog on a finishing activity is avoided by returning here.
        if (this.isFinishing()) {
            // activity is finishing, cancel
            return;
        }
        logEvent("VaultRecentlyDialogShow");
        boolean dontShowDeleteRemind = KeyValueStore.getInstance().getBoolean("flag_dont_show_delete_file_remind", false);
        // Once the user has opted out of the reminder, delete removes the selected files
        // immediately, with no dialog.
        if (dontShowDeleteRemind) {
            removeSelectedFiles();
            return;
        }

        CommonRemindDialog remindDialog = new CommonRemindDialog(
                getString(ResStrings.delete_file_remind_dialog_content), getString(ResStrings.dialog_btn_confirm), getString(ResStrings.dialog_btn_cancel),
                new CommonRemindDialog.RemindListener() {
                    @Override
                    public void onBackPressed(boolean dontShowAgain) {
                        // Pressing back counts as cancelling.
                        cancel(dontShowAgain);
                    }

                    @Override
                    public void onConfirm(boolean dontShowAgain) {
                        logEvent("VaultRecentlyDialogConfirmClick");
                        saveDontShowDeleteRemind(dontShowAgain);
                        removeSelectedFiles();
                    }

                    @Override
                    public void cancel(boolean dontShowAgain) {
                        // On cancel the checkbox is ignored; false is passed, so cancelling never
                        // stores the opt-out.
                        saveDontShowDeleteRemind(false);
                        logEvent("VaultRecentlyDialogCancelClick");
                    }
                });
        remindDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Only ever stores true, so once the opt-out flag is set, nothing here clears it.
     */
    private void saveDontShowDeleteRemind(boolean dontShowAgain) {
        if (dontShowAgain) {
            KeyValueStore.getInstance().putBoolean("flag_dont_show_delete_file_remind", true);
            logEvent("VaultRecentlyDialogNoremindChose");
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onRightClick() {
        selectMode = !selectMode;

        if (selectMode) {
            logEvent("VaultFilesListpageSelectClick");
            unclickMenu.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
            titleBar.setPageRightBtn(this, -1, ResStrings.edit_media_cancel);
        } else {
            logEvent("VaultFilesListpageCancelClick");
            // Leaving select mode hides both menus and the select-all row, and the right button's
            // label goes back to "edit".
            clickMenu.setVisibility(View.GONE);
            unclickMenu.setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
            titleBar.setPageRightBtn(this, -1, ResStrings.edit);

        }

        // The adapter is told the new mode after the surrounding views change.
        lockFileAdapter.setEditMode(selectMode);
    }

    /**
     * Writes lockFileDao.count() into the properties' DATA_FILE_LOCKNUM as text, and saves only
     * when the value differs. For example, a count of 3 against a stored "5" saves "3", while an
     * equal value skips the save.
     */
    public void syncLockedCount() {
        if (lockFileDao == null) {
            lockFileDao = new LockFileDao();
        }
        PropertiesModel propertiesModel = ApkUtil.getProperties();
        int count = lockFileDao.count();
        if (!String.valueOf(count).equals(propertiesModel.DATA_FILE_LOCKNUM)) {
            propertiesModel.DATA_FILE_LOCKNUM = String.valueOf(count);
            ApkUtil.saveProperties(propertiesModel);
        }
    }

    public void onItemClick(View view, LockFile lockFile, int position) {
        if (selectMode) {
            // select mode, select the item
            lockFileAdapter.toggleSelection(lockFile.getNewPath());
            lockFileAdapter.notifyItemChanged(position);
            updateMenuState();
        } else {
            // open the file
            logEvent("VaultFilesListpageFileClick");
            String path = lockFile.getNewPath();
            // The extension is taken from the last dot and keeps the dot, so "/a/b.pdf" gives
            // ".pdf". A path with no dot shows the no-app toast instead.
            int index = path.lastIndexOf(".");
            if (index >= path.length() || index == -1) {
                ToastUtils.show(ResStrings.no_open_file_app);
                return;
            }
            String ext = path.substring(index);
            // A false result from FileOpenHelper means no app could open the file, and the same
            // toast is shown.
            if (!FileOpenHelper.openFile(FileListActivity.this, new File(lockFile.getNewPath()), ext)) {
                ToastUtils.show(ResStrings.no_open_file_app);
            }
        }
    }
}
