/*
 * Shows recycle-bin media in a four-column grid, grouped by day: each group starts with a header
 * row built from LockFile.getLastDay, optionally carrying a select or cancel label. The base
 * class's allFiles and selectedFiles lists hold the data and the user's picks. Each action
 * (restore, delete, clear all, select all, day toggle, single tap) edits those lists or the
 * checked flags, then refills the sections list and hands it to the adapter. A new header starts
 * only when the day differs from the previous file's, so allFiles must already be ordered by day
 * or a day will get several headers.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.adapter.RecycleBinAdapter;
import com.cylerix.android.safebox.adapter.section.RecycleBinSection;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.utils.CommonUtil;
import com.cylerix.android.safebox.utils.SpUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelrivik.android.base.utils.L;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecycleMediaFragment extends BaseRecycleFragment {
    RecycleBinAdapter adapter;
    /**
     * Flat list of header and file rows given to the adapter; every rebuild clears and refills
     * this same list object.
     */
    List<RecycleBinSection> sections = new ArrayList<>();
    /**
     * Day of the last header added while building, with -1 meaning none yet; buildSections does
     * not reset it and relies on this starting value.
     */
    private int lastDay = -1;

    /**
     * 逐个处理传入的文件，并从列表中移除
     *
     * @param files
     */
    private void removeSelectedFiles(ArrayList<LockFile> files) {
        // Each file is restored in the data source first, then removed from allFiles, the grid is
        // rebuilt, and finally it is dropped from selectedFiles.
        for (LockFile lockFile : files) {
            recycleDataSource.restoreFile(lockFile);
        }
        allFiles.removeAll(files);// 从数据结果中删除
        rebuildSections(allFiles);
        selectedFiles.removeAll(files);// 从已选中数据中删除
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 4);
    }

    @Override
    protected RecyclerView.Adapter getRecyclerAdapter() {
        return adapter;
    }

    @Override
    protected void onSelectedDeleted() {

        // Works from a snapshot of the selection so both removals below use the same fixed set of
        // files.
        ArrayList<LockFile> selectFiles = new ArrayList<>(selectedFiles);
        allFiles.removeAll(selectFiles);// 从数据结果中删除
        rebuildSections(allFiles);
        selectedFiles.removeAll(selectFiles);// 从已选中数据中删除
    }

    @Override
    protected void onClearAllFinished() {
        // The cleared files are read back from shared preferences under "sp_delete_medias";
        // removeAll matches them against allFiles with LockFile.equals.
        ArrayList<LockFile> clearAlls = SpUtil.getInstance().getLockFiles("sp_delete_medias");
        allFiles.removeAll(clearAlls);
        rebuildSections(allFiles);
        selectedFiles.removeAll(clearAlls);// 从已选中数据中删除
    }

    @Override
    protected void onSelectAllChanged() {
        // The select-all flag decides select/deselect and edit mode decides the header buttons.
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
        // Toggles one file in edit mode: selectedFiles is updated from the file's current checked
        // flag before that flag is flipped, so the list and the flags stay in step.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clicks outside edit mode are ignored.
                if(!isEdit){
                    return;
                }
                // Positions with no item behind them are ignored.
                if (adapter.getItem(position) == null) {
                    return;
                }
                // Rows whose t holds no file are skipped by the check below.
                LockFile lockFile = ((RecycleBinSection) adapter.getItem(position)).t;
                if (lockFile == null) {
                    return;
                }
                if (lockFile.isChecked()) {
                    selectedFiles.remove(lockFile);
                } else {
                    selectedFiles.add(lockFile);
                }
                onVisibleWithoutFetch();
                lockFile.setChecked(!lockFile.isChecked());
                adapter.refreshNotifyItemChanged(position);
                L.d("RecyclePicFragment onClick >>> " + position);
            }
        });
        // The clicked child is the header's select label: its current text decides whether the
        // whole day is selected or deselected, and the text is flipped at once.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TextView tvSelect = (TextView) view;
                RecycleBinSection section = (RecycleBinSection) adapter.getItem(position);
                if (section == null) {
                    return;
                }
                List<LockFile> selectFiles;
                boolean isSelect;
                // The day is parsed back out of the header text built from getLastDay, and that
                // day's files are queried from the data source rather than taken from allFiles.
                int selectDay = CommonUtil.extractNumber(section.header);
                selectFiles = recycleDataSource.queryRecycleFilesByDay(selectDay);
                if (getString(R.string.select).equals(tvSelect.getText())) {// 点击“全选”
                    tvSelect.setText(R.string.cancel_select);
                    isSelect = true;

                    selectedFiles.addAll(selectFiles);

                    onClickEvent("VaultRecentlyDeletedSelectDayClick");

                } else {// 点击“取消选择”
                    tvSelect.setText(R.string.select);
                    isSelect = false;

                    selectedFiles.removeAll(selectFiles);

                    onClickEvent("VaultRecentlyDeletedDeselectDayClick");

                }
                onVisibleWithoutFetch();
                // updateCheckState matches these queried files to allFiles by new path, because
                // they are separate objects from those shown in the grid.
                updateCheckState(selectFiles, isSelect, selectDay);
            }
        });
    }

    protected View createFooterView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View emptyView = inflater.inflate(R.layout.footer_view_recycle_bin, null,
                false); // vg can be null
        return emptyView;
    }

    @Override
    public void onCreated(View view, Bundle savedInstanceState) {
        super.onCreated(view, savedInstanceState);
        // Made once the files are read and before initView and initListener use it.
        adapter = new RecycleBinAdapter(buildSections(allFiles));
        adapter.setEmptyView(createEmptyView());
        adapter.setHeaderView(createHeaderView());
        adapter.setFooterView(createFooterView());
    }


    /**
     * Regroups entities from scratch. For example, days 5, 5, 3 give header 5, two file rows,
     * header 3 and one file row. Unlike buildSections, every header gets a label, chosen only by
     * isSelectAll and not by edit mode.
     */
    private void rebuildSections(final List<LockFile> entities) {

        sections.clear();

        lastDay = -1;
        for (LockFile file : entities) {
            if (lastDay != file.getLastDay()) {
                lastDay = file.getLastDay();
                if (isSelectAll) {
                    sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, lastDay), getString(R.string.cancel_select)));
                } else {
                    sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, lastDay), getString(R.string.select)));
                }

            }
            sections.add(new RecycleBinSection(file));
        }
        adapter.setNewData(sections);
    }

    @Override
    protected void restoreFiles(ArrayList<LockFile> lockFiles) {
        removeSelectedFiles(lockFiles);
    }

    /**
     * Builds the adapter's first rows. Headers carry a select label only in edit mode, and the
     * method returns the sections field itself rather than a copy.
     */
    private List buildSections(List<LockFile> entities) {
        sections.clear();
        for (LockFile file : entities) {
            if (lastDay != file.getLastDay()) {
                lastDay = file.getLastDay();

                if (isEdit) {
                    if (isSelectAll) {
                        sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, lastDay), getString(R.string.cancel_select)));
                    } else {
                        sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, lastDay), getString(R.string.select)));
                    }
                } else {
                    sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, lastDay)));
                }

            }
            sections.add(new RecycleBinSection(file));
        }
        return sections;
    }

    /**
     * Sets every file's checked flag to isSelect, rebuilds all headers with the matching label,
     * and sets the adapter's edit mode from the second argument. selectedFiles is not changed
     * here, so callers must keep it in step themselves.
     */
    private void refreshAllSelection(boolean isSelect, boolean isResumeRefresh) {// 选中自身Fragment/ViewPage 所有图片或全部取消选中
        sections.clear();
        lastDay = -1;
        for (LockFile file : allFiles) {// 设置item 选中状态
            file.setChecked(isSelect);
        }
        for (LockFile file : allFiles) {// 设置section状态
            if (lastDay != file.getLastDay()) {
                lastDay = file.getLastDay();
                if (isSelect) {
                    sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, lastDay), getString(R.string.cancel_select)));
                } else {
                    sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, lastDay), getString(R.string.select)));
                }
            }
            sections.add(new RecycleBinSection(file));
        }
        adapter.setEditMode(isResumeRefresh);
        adapter.setNewData(sections);
    }

    /**
     * Applies a select or deselect to one day: files in allFiles whose new path matches one in
     * selectFiles get the new checked value, then all rows are rebuilt. The parameter isSelectAll
     * shadows the field, which is read below as this.isSelectAll.
     */
    private void updateCheckState(List<LockFile> selectFiles, boolean isSelectAll, int selectDay) {// 更新Fragment，ViewPage上关于选中块状态
        sections.clear();
        lastDay = -1;
        // Counts matches for the log line only.
        int selectIndex = 0;
        for (LockFile file : allFiles) {//设置item 选中状态
            for (LockFile selectFile : selectFiles) {
                if (file.getNewPath().equals(selectFile.getNewPath())) {
                    file.setChecked(isSelectAll);
                    L.d("RecyclePicFragment setIsCheck " + selectIndex);
                    selectIndex++;
                }
            }
        }
        for (LockFile file : allFiles) {//设置section 状态
            if (lastDay != file.getLastDay()) {
                lastDay = file.getLastDay();
                L.d("RecyclePicFragment setSectionData lastDay " + file.getLastDay());
                // The toggled day's header label follows the action just taken.
                if (selectDay == lastDay) {
                    if (isSelectAll) {
                        sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, lastDay), getString(R.string.cancel_select)));
                    } else {
                        sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, lastDay), getString(R.string.select)));
                    }
                    L.d("RecyclePicFragment setSectionData select " + isSelectAll);
                } else {
                    // Both branches pick the label from the checked flag of the day's first file,
                    // so each other day keeps a label that matches its first file whatever the
                    // field holds.
                    if (this.isSelectAll) {//当前选中显示【取消选择】or 【全选】
                        if (file.isChecked()) {
                            sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, lastDay), getString(R.string.cancel_select)));
                        } else {
                            sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, lastDay), getString(R.string.select)));
                        }

                    } else {//当前未选中显示【全选】or显示【取消选择】
                        if (file.isChecked()) {
                            sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, lastDay), getString(R.string.cancel_select)));
                        } else {
                            sections.add(new RecycleBinSection(true, getString(R.string.recycle_bin_header_title, lastDay), getString(R.string.select)));
                        }
                    }

                }
            }
            sections.add(new RecycleBinSection(file));
        }
        adapter.setNewData(sections);
    }
}
