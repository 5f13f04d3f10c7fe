/*
 * Shows the storage APK list and passes its taps to ApkManagePresenter, which owns the data and
 * calls back through showGroups, showTotalSize and refreshView. initView wires the adapter's
 * listeners and starts with the delete button off. It loads at once when storage access is
 * granted, and otherwise asks for it; the answer arrives through onStoragePermissionGranted or
 * onStoragePermissionDenied. Deleting and opening a file each go through a dialog first.
 */
package com.cylerix.android.keepsafe.ui.appmanage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.cylerix.android.keepsafe.util.CleanUnitUtil;
import com.cylerix.android.keepsecure.R;

import java.util.List;

/**
 * APK tab of the app manager: the package files on storage grouped into installed / not installed;
 * checked ones are deleted after the confirm, a tap shows the file's details (and installs it).
 * Needs the storage permission; AppManageActivity passes its result on.
 */
public class ApkManageFragment extends BaseFragment implements ApkManageContract.View {

    private ApkManagePresenter presenter;
    private ApkExpandAdapter adapter;
    private RecyclerView recyclerView;
    private Button deleteButton;
    private TextView emptyText;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_apk_manage;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        hideTitleBar();
        hideStatusBar();
        presenter = new ApkManagePresenter(getContext(), this);
        recyclerView = view.findViewById(R.id.recycler_view);
        deleteButton = view.findViewById(R.id.btn_delete);
        emptyText = view.findViewById(R.id.tv_empty);
        adapter = new ApkExpandAdapter();
        // After the presenter changes the selection, the whole list is redrawn, because a group's
        // check changes its children's boxes and a child's check can change the group's status.
        adapter.setOnGroupCheckListener((groupPosition, isChecked, group) -> {
            presenter.toggleGroupSelect(groupPosition, isChecked, group);
            adapter.notifyDataSetChanged();
        });
        adapter.setOnChildCheckListener((groupPosition, childPosition, isChecked, group, child) -> {
            presenter.toggleChildSelect(groupPosition, childPosition, isChecked, group, child);
            adapter.notifyDataSetChanged();
        });
        // The detail dialog's button hands the file's path to the presenter to open it.
        adapter.setOnChildClickListener((groupPosition, childPosition, group, child) ->
                new ApkViewDetailDialog(getContext(), child.getApkInfo(), v -> presenter.openApkFile(child.getPath())).show());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        deleteButton.setOnClickListener(v -> new ApkDeleteConfirmDialog(getContext(), v2 -> presenter.deleteSelected()).show());
        // With 0 the delete button starts disabled and shows only its plain label.
        showTotalSize(0L);
        if (presenter.hasStoragePermission()) {
            presenter.loadData();
        } else {
            presenter.requestStoragePermission(getRationaleListener());
        }
    }

    /**
     * Does nothing if initView has not run yet, since presenter is still null then.
     */
    public void onStoragePermissionGranted() {
        if (presenter != null) {
            presenter.loadData();
        }
    }

    /**
     * A refusal only shows the empty text; the list stays unloaded.
     */
    public void onStoragePermissionDenied() {
        if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showTotalSize(long fileTotalSize) {
        // For example, 0 leaves the button disabled with the bare label, while 2500000 bytes
        // enables it and appends a space and the formatted size.
        deleteButton.setEnabled(fileTotalSize > 0);
        deleteButton.setText(getString(R.string.full_scan_delete) + (fileTotalSize > 0 ? " " + CleanUnitUtil.formatBytes(fileTotalSize) : ""));
    }

    @Override
    public void showGroups(List<TrashGroup> fileGroupList) {
        adapter.setDataGroup(fileGroupList);
        // The adapter reads its groups as soon as it is attached, so it is attached once they are loaded.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // A null or empty list shows the empty text in place of rows.
        emptyText.setVisibility(fileGroupList == null || fileGroupList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The two counts (installed, not installed) are already in the group names. */
    @Override
    public void showGroupsAt(List<TrashGroup> fileGroupList, int groupIndex, int childIndex) {
        showGroups(fileGroupList);
    }

    @Override
    public void refreshView() {
        // Redraws all rows from the adapter's current groups.
        adapter.notifyDataSetChanged();
    }
}
