/*
 * Recycler adapter for LockFile rows with a multi-select edit mode. The selection is a set of each
 * file's new path, so lookups and counts use that set, not list positions. onBindView gives every
 * holder the edit flag and the set. selectAll and setEditMode rebuild the set and refresh all
 * rows, while toggleSelection and clearSelection change only the set and leave redrawing to the
 * caller.
 */
package com.cylerix.android.safebox.adapter;

import android.view.ViewGroup;

import com.cylerix.android.safebox.adapter.holder.FileListItemViewHolder;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashSet;

public class FileListAdater extends BaseRecyclerAdapter<LockFile, FileListItemViewHolder> {

    private boolean editMode = false;
    /**
     * Keys are new paths, so two files with the same path count as one selection.
     */
    private HashSet<String> selectedKeys = new HashSet<String>();

    public void toggleSelection(String ids){
        if (selectedKeys == null) {
            return;
        }
        if (selectedKeys.contains(ids)){
            selectedKeys.remove(ids);
        }else {
            selectedKeys.add(ids);
        }
    }
    public void setEditMode(boolean isEdit) {
        editMode = isEdit;
        // Each switch starts with an empty selection, and the notifyDataSetChanged inside
        // selectAll redraws the rows with the new flag.
        selectAll(false);
    }

    public void clearSelection(){
        if (selectedKeys != null){
            selectedKeys.clear();
        }
    }

    public int getSelectedCount(){
        if (selectedKeys == null) {
            return 0;
        }
        return selectedKeys.size();
    }
    /**
     * Walks the items in list order and wraps each selected path in a new Media, so the output
     * follows list order, not the order of clicks.
     */
    public ArrayList<Media> getSelectedMedia(){
        ArrayList<Media> selectedList = new ArrayList<Media>();
        for (LockFile file:this){
            if (isSelected(file.getNewPath())){
                selectedList.add(new Media(file.getNewPath()));
            }
        }
        return selectedList;
    }
    public ArrayList<LockFile> getSelectedFiles(){
        ArrayList<LockFile> selectedList = new ArrayList<LockFile>();
        for (LockFile file:this){
            if (isSelected(file.getNewPath())){
                selectedList.add(file);
            }
        }
        return selectedList;
    }
    public boolean hasSelection() {
        if (selectedKeys == null) {
            return false;
        }
        return !selectedKeys.isEmpty();
    }
    @Override
    protected FileListItemViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        return new FileListItemViewHolder(parent.getContext());
    }

    @Override
    protected void onBindView(FileListItemViewHolder holder, LockFile data, int position) {
        holder.setShowCheck(editMode);
        holder.setCheckMap(selectedKeys);
        holder.bind(data);
    }

    public void selectAll(boolean isSelect){
        if (selectedKeys == null){
            return;
        }
        if (!selectedKeys.isEmpty() ){
            selectedKeys.clear();
        }
        if (isSelect){
            // Select-all adds the path of every item present now; files added later are not
            // selected.
            for (LockFile file:this){
                selectedKeys.add(file.getNewPath());
            }
        }
        notifyDataSetChanged();
    }

    public boolean isSelected(String path){
        if (selectedKeys == null){
            return false;
        }
        return selectedKeys.contains(path);
    }
}
