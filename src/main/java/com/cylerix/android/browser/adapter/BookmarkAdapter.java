/*
 * Binds Bookmark items to item_bookmark rows. Edit mode is one flag for the whole adapter, and
 * changing it rebinds every row.
 */
package com.cylerix.android.browser.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylerix.android.browser.R;
import com.cylerix.android.browser.bean.Bookmark;

/**
 * Bookmark list rows: title and address; in edit mode each row shows its check mark.
 */
public class BookmarkAdapter extends BaseQuickAdapter<Bookmark, BaseViewHolder> {
    private boolean editMode;

    public BookmarkAdapter() {
        super(R.layout.item_bookmark);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Every row's check visibility depends on editMode, so the whole list is rebound rather
        // than single rows.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Bookmark item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_url, item.getUrl());
        helper.getView(R.id.iv_check).setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Boolean.TRUE.equals treats a null isCheck as unchecked instead of failing on unboxing.
        helper.getView(R.id.iv_check).setSelected(Boolean.TRUE.equals(item.isCheck()));
    }
}
