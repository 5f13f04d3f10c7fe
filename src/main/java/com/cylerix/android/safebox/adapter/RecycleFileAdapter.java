/*
 * Binds locked files in the recycle bin to a flat list row. Each row shows an icon picked from the
 * file name, a title taken from the new path, a description built from the remaining days, and a
 * check mark. editMode decides whether the check mark shows at all, and each item's checked state
 * picks the selected or unselected drawable.
 */
package com.cylerix.android.safebox.adapter;

import androidx.annotation.Nullable;

import com.cylerix.android.safebox.DrawableIds;
import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.ResStrings;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.storage.FileUtil;

import java.util.List;

public class RecycleFileAdapter  extends BaseQuickAdapter<LockFile,BaseViewHolder>{

    private boolean editMode;

    public RecycleFileAdapter(@Nullable List<LockFile> data) {
        super(LayoutIds.item_lock_file_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LockFile item) {
        helper.setImageResource(IdRes.ic_file,MediaLoader.getFileIconRes(item.getFileName()));
        helper.setText(IdRes.tv_title, FileUtil.getFileName(item.getNewPath()));
        // getLastDay fills the format argument of the recycle_bin_header_title string resource.
        helper.setText(IdRes.tv_desc, mContext.getResources().getString(ResStrings.recycle_bin_header_title, item.getLastDay()));
        helper.setVisible(IdRes.iv_check,editMode);
        if (item.isChecked()) {
            helper.setImageResource(IdRes.iv_check, DrawableIds.ic_register_selected);
        } else {
            helper.setImageResource(IdRes.iv_check, DrawableIds.ic_register_unselected);

        }
    }

    public void setEditMode(boolean select) {
        editMode = select;
    }
}
