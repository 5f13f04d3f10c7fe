/*
 * Lists recycle-bin files of type 7 in a plain vertical list, without day headers, on top of the
 * base class's allFiles and selectedFiles lists. Each action (tap in edit mode, select all,
 * delete, clear all, restore) edits those lists or the files' checked flags, then passes allFiles
 * back to the adapter with setNewData. Restoring clears each file's delete time and saves it
 * through the data source, and then records the lock count.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.adapter.RecycleFileAdapter;
import com.cylerix.android.safebox.data.model.LockFile;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelrivik.android.base.utils.L;

import java.util.ArrayList;
import java.util.List;

public class RecycleFileFragment extends BaseRecycleFragment {

    private RecycleFileAdapter adapter;
    /**
     * Type code sent to the data source query; queryFiles and getFileType both report this value.
     */
    private int fileType = 7;

    @Override
    public void onCreated(View view, Bundle savedInstanceState) {
        super.onCreated(view, savedInstanceState);
        adapter = new RecycleFileAdapter(queryFiles());
        adapter.setEmptyView(createEmptyView());
        adapter.setHeaderView(createHeaderView());
        adapter.setFooterView(createFooterView());
    }

    @Override
    protected List<LockFile> queryFiles() {
        return recycleDataSource.queryRecycleFiles(fileType);
    }

    @Override
    protected int getFileType() {
        return fileType;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected RecyclerView.Adapter getRecyclerAdapter() {
        return adapter;
    }

    @Override
    protected void onSelectedDeleted() {

        // Removes a snapshot of the selection from allFiles, then empties selectedFiles
        // completely, since every selected file has just been deleted.
        ArrayList<LockFile> selectFiles = new ArrayList<>(selectedFiles);
        allFiles.removeAll(selectFiles);// 从数据结果中删除

        adapter.setNewData(allFiles);
        selectedFiles.clear();
    }

    @Override
    protected void onClearAllFinished() {

        // After a clear all, the list is read again from the data source instead of removing
        // entries one by one.
        allFiles = queryFiles();
        adapter.setNewData(allFiles);
    }

    @Override
    protected void onSelectAllChanged() {
        refreshAllSelection(isSelectAll, isEdit);
    }

    protected View createEmptyView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View emptyView = inflater.inflate(R.layout.empty_view_recycle_bin, null,
                false); // vg can be null
        return emptyView;
    }

    @Override
    public void initListener() {
        super.initListener();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                L.d("Restore click position " + position);
                if(!isEdit){
                    return;
                }

                // Rows here are LockFile items directly, with no section wrapper, so no header
                // check is needed.
                LockFile lockFile = (LockFile) adapter.getItem(position);
                if (lockFile == null) {
                    return;
                }
                // selectedFiles is updated from the current checked flag before the flag is
                // flipped, keeping the list and the flags in step.
                if (lockFile.isChecked()) {
                    selectedFiles.remove(lockFile);
                    L.d("Restore click remove" + lockFile.getNewPath());
                } else {
                    selectedFiles.add(lockFile);
                    L.d("Restore click add" + lockFile.getNewPath());
                }
                L.d("Restore click " + selectedFiles.size());
                onVisibleWithoutFetch();
                lockFile.setChecked(!lockFile.isChecked());
                adapter.refreshNotifyItemChanged(position);
            }
        });

    }

    protected View createFooterView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View emptyView = inflater.inflate(R.layout.layout_file_list_footer, null,
                false);
        return emptyView;
    }

    /**
     * Flags every file with isSelect and sets the adapter's edit mode from the second argument;
     * selectedFiles is left unchanged.
     */
    private void refreshAllSelection(boolean isSelect, boolean isResumeRefresh) {// 选中自身Fragment/ViewPage 所有图片或全部取消选中
        for (LockFile file : allFiles) {// 设置item 选中状态
            file.setChecked(isSelect);
        }
        adapter.setEditMode(isResumeRefresh);
        adapter.setNewData(allFiles);
    }

    @Override
    protected void restoreFiles(ArrayList<LockFile> clearAll) {

        for (LockFile lockFile : clearAll) {
            // Restores by zeroing the delete time and saving, then removes the files from both
            // lists and saves the lock count.
            lockFile.setDeleteTime(0L);
            recycleDataSource.updateFile(lockFile);
        }
        // removeAll matches the given files against allFiles using LockFile.equals, and the
        // adapter is then refilled with what remains.
        allFiles.removeAll(clearAll);
        adapter.setNewData(allFiles);
        selectedFiles.removeAll(clearAll);
        saveLockNum();
    }
}
