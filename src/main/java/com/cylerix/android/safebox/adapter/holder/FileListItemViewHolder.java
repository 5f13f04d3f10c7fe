/*
 * Binds one LockFile into a list row that shows a type icon, the file name, a relative time and an
 * optional selection mark. The icon type comes from the file's path, while the selection state is
 * looked up by new path in a set that the owner passes in. Callers set showCheck and the check set
 * before bind, because bind reads both.
 */
package com.cylerix.android.safebox.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.safebox.DrawableIds;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.blankj.utilcode.util.ObjectUtils;
import com.cylerix.android.safebox.utils.CommonUtil;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import app.storage.StringUtils;

import java.util.HashSet;

public class FileListItemViewHolder extends BaseHolder<LockFile> {
    ImageView ic_file;
    ImageView iv_check;
    TextView tv_title;
    TextView tv_desc;

    /**
     * Rows start without the selection mark until setShowCheck(true) is called.
     */
    private boolean showCheck = false;
    /**
     * Stored by reference, so additions and removals the owner makes show up at the next bind; it
     * must be set before any bind with showCheck on, since isChecked reads it directly.
     */
    public HashSet<String> checkMap;

    public FileListItemViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.item_lock_file_list;
    }

    public void setCheckMap(HashSet<String> check) {
        this.checkMap = check;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    private boolean isChecked(String pat) {
        return checkMap.contains(pat);
    }

    @Override
    public void bind(LockFile bean) {
        // An empty bean returns early and leaves the row's previous content in place.
        if (ObjectUtils.isEmpty(bean)) {
            return;
        }
        // Use the new path for the icon when the old path is empty
        String path;
        path = bean.getOldPath();
        if (ObjectUtils.isEmpty(path)) {
            path = bean.getNewPath();
        }

        ic_file.setImageResource(MediaLoader.getFileIconRes(path));

        tv_title.setText(StringUtils.safeText(bean.getFileName()));
        // getTime() must be non-null because it is unboxed here.
        tv_desc.setText(StringUtils.safeText(CommonUtil.formatTimeAgo(getContext(), bean.getTime().longValue())));

        iv_check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        // Reads back the visibility just set, so this block runs only when showCheck is true.
        if (iv_check.getVisibility() == View.VISIBLE) {
            // Checked state is keyed by the new path, not by the path used for the icon.
            iv_check.setImageResource(isChecked(bean.getNewPath()) ? DrawableIds.ic_register_selected : DrawableIds.ic_register_unselected);
        }
    }
}
