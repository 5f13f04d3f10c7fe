/*
 * Shared base for the recently-deleted list pages: it loads the locked files once on creation,
 * tracks which of them are selected, and turns restore or delete clicks into work on that
 * selection. Subclasses supply the query, layout manager, adapter, file type and the reactions to
 * select-all, completion and interruption. Edit and selection state change through
 * RecycleSelectCommand events from the bus. Deletion goes to RecycleBinService as queued work. Its
 * completion or interruption comes back as RecycleCompleteCommand or InterruptRecycleCommand,
 * which call the matching abstract hooks.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.android.skyunion.statistics.Crashlytics;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.command.InterruptRecycleCommand;
import com.cylerix.android.safebox.command.RecycleCompleteCommand;
import com.cylerix.android.safebox.command.RecycleProgressCommand;
import com.cylerix.android.safebox.command.RecycleSelectCommand;
import com.cylerix.android.safebox.data.local.dao.LockFileDao;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.service.RecycleBinService;
import com.cylerix.android.safebox.ui.dialog.CommonDialog;
import com.pelrivik.android.base.common.PropertiesModel;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ApkUtil;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.pelrivik.android.base.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class BaseRecycleFragment extends BaseFragment {

    RecyclerView recyclerView;
    LinearLayout menuClick;
    LinearLayout menuUnClick;
    protected LockFileDao recycleDataSource;
    protected boolean isEdit;
    protected boolean isSelectAll;

    /**
     * Snapshot from queryFiles taken in onCreated; select-all copies every entry of it into
     * selectedFiles, so later changes to the stored files are not reflected here.
     */
    List<LockFile> allFiles = new ArrayList<>();
    /**
     * Current selection; being a set, a file selected twice keeps a single entry.
     */
    HashSet<LockFile> selectedFiles = new HashSet<>();

    @Override
    public void initView() {
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(getRecyclerAdapter());
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onCreated(View view, Bundle savedInstanceState) {
        initData();
        initPresenter();
        // Must be created before saveTimestamp, which writes through it.
        recycleDataSource = new LockFileDao();
        saveTimestamp();
        allFiles = queryFiles();
    }

    private void saveTimestamp() {
        // Records the current wall-clock time in milliseconds through the DAO each time the page
        // is created.
        recycleDataSource.updateTime(System.currentTimeMillis());
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_recycle_pic;
    }


    public void onClickView(View view) {
        // Copies the selection now, so the dialog's confirm callback deletes what was selected at
        // click time even if the set changes while the dialog is open.
        ArrayList<LockFile> currentArray = new ArrayList(selectedFiles);
        int viewId = view.getId();
        if (viewId == R.id.button_restore) {
            restoreFiles(currentArray);
            onClickEvent("VaultRecentlyDeletedRecoverClick");
            ToastUtils.show(R.string.restore);
        } else if (viewId == R.id.button_delete) {

            onClickEvent("VaultRecentlyDeletedDeleteClick");
            // A finishing activity can no longer show the dialog, so the click is only logged.
            if (getActivity() != null && getActivity().isFinishing()) {
                return;
            }
            new CommonDialog()
                    .setContent(getString(R.string.dialog_delete_recycle_bin_content))
                    .setConfirmText(getString(R.string.dialog_btn_confirm))
                    .setCancelText(getString(R.string.dialog_btn_cancel))
                    .setConfirmListener(v -> {
                        deleteSelected(currentArray);
                        onClickEvent("VaultRecentlyDeleteDialogConfirmClick");
                    })
                    .setCancelListener(v -> {
                        onClickEvent("VaultRecentlyDeleteDialogCancelClick");
                    })
                    .show(getActivity().getSupportFragmentManager(), "");
            // Logged right after show() is requested; the confirm and cancel events follow only
            // from the user's choice.
            onClickEvent("VaultRecentlyDeleteDialogShow");
        }
    }

    protected abstract List<LockFile> queryFiles();

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract RecyclerView.Adapter getRecyclerAdapter();

    protected void onVisibleWithoutFetch() {
        // An empty selection shows the inactive menu bar, otherwise the active one; e.g. with two
        // files selected menuClick is visible and menuUnClick hidden.
        if (selectedFiles.isEmpty()) {
            menuClick.setVisibility(View.GONE);
            menuUnClick.setVisibility(View.VISIBLE);
        } else {
            menuClick.setVisibility(View.VISIBLE);
            menuUnClick.setVisibility(View.GONE);
        }
    }

    protected View createHeaderView() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_view_recycle_bin, null, false);
        return headerView;
    }

    private void deleteSelected(ArrayList<LockFile> currentArray) {
        // An empty list is still queued; only null returns early.
        if (currentArray == null) return;
        // Stores the batch size so RecycleMediaActivity can show the total again if it is reopened
        // while the service is still running.
        KeyValueStore.getInstance().putInt("sp_safe_delete_media_count", currentArray.size());
        try {
            Intent intent = new Intent(getContext(), RecycleBinService.class);
            intent.putParcelableArrayListExtra("select_delete_media", currentArray);
            intent.putExtra("sp_file_type", getFileType());
            // Job id 5 is the work id for RecycleBinService; JobIntentService expects the same id
            // for every enqueue to one service class.
            JobIntentService.enqueueWork(getContext(), RecycleBinService.class, 5, intent);
            // Tells the activity to show its progress overlay with this batch size; the selection
            // itself is not cleared here.
            EventBus.getDefault().post(new RecycleProgressCommand(currentArray.size()));
        } catch (Exception e) {
            Crashlytics.recordThrottled(e);
            L.log("Service error " + e.getMessage());
        }
    }


    protected abstract void restoreFiles(ArrayList<LockFile> currentArray);


    public void onSelectCommand(RecycleSelectCommand command) throws Exception {
        L.log("RecycleSelectCommand isEdit >>> " + command.fromRecycle);
        // The subclass hook runs before selectedFiles is updated below, so it still sees the
        // previous selection.
        isEdit = command.fromRecycle;
        isSelectAll = command.selected;
        onSelectAllChanged();
        if (isSelectAll) {
            selectedFiles.addAll(allFiles);
            menuClick.setVisibility(View.VISIBLE);
            menuUnClick.setVisibility(View.GONE);
        } else {
            menuClick.setVisibility(View.GONE);
            menuUnClick.setVisibility(View.VISIBLE);
            selectedFiles.clear();
        }
        // Outside edit mode both menu bars are hidden, overriding the choice made above.
        if (!isEdit) {
            menuClick.setVisibility(View.GONE);
            menuUnClick.setVisibility(View.GONE);
        }
    }

    protected abstract void onSelectAllChanged();

    public void onCompleteCommand(RecycleCompleteCommand command) throws Exception {
        onSelectedDeleted();
    }

    protected abstract void onSelectedDeleted();

    public void onRefreshCommand(InterruptRecycleCommand command) throws Exception {
        onClearAllFinished();
    }

    protected abstract void onClearAllFinished();

    /**
     * Errors are only logged, and cancel-event errors are dropped. In RxJava an error also ends
     * that subscription, so later events of that type are no longer received.
     * The base class runs this right after initView; the subscriptions stop when the fragment is
     * destroyed.
     */
    @Override
    public void registerEvents() {
        // Unlike the other two subscriptions, this one has no observeOn to the main thread.
        EventBus.getDefault().toObservable(RecycleSelectCommand.class).compose(bindToLifecycle()).subscribe(this::onSelectCommand,
                e -> L.log("RecycleSelectCommand error >>> " + e.toString()));
        EventBus.getDefault().toObservable(RecycleCompleteCommand.class).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()
        ).subscribe(this::onCompleteCommand, e -> L.log("RecycleBinService RecycleCompleteCommand error2 >>> " + e.toString()));
        EventBus.getDefault().toObservable(InterruptRecycleCommand.class).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()
        ).subscribe(this::onRefreshCommand, e -> {
        });
    }

    public void saveLockNum() {

        PropertiesModel model = ApkUtil.getProperties();

        int locknum = recycleDataSource.getLockCount();
        // Compares as strings and saves only on change: a count of 3 against a stored "3" writes
        // nothing, against "2" it saves "3".
        if (!String.valueOf(locknum).equals(model.DATA_FILE_LOCKNUM)) {
            model.DATA_FILE_LOCKNUM = String.valueOf(locknum);
            ApkUtil.saveProperties(model);
        }

    }

    protected abstract int getFileType();

}
