/*
 * Renders recycle-bin entries as a sectioned list. Header rows show a title and a select control,
 * and item rows show a media thumbnail, a video badge and a checkbox. One editMode flag, set from
 * outside, decides whether the select controls and checkboxes show in both kinds of row.
 */
package com.cylerix.android.safebox.adapter;

import android.widget.ImageView;

import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.adapter.section.RecycleBinSection;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.storage.ImageLoader;

import java.util.List;

public class RecycleBinAdapter extends BaseSectionQuickAdapter<RecycleBinSection, BaseViewHolder> {

    private boolean editMode;


    public RecycleBinAdapter(List data) {
        super(LayoutIds.item_recycle_bin, LayoutIds.item_recycle_bin_section, data);
    }

    /**
     * Only stores the flag; rows that are already bound keep their old visibility until the
     * adapter binds them again.
     */
    public void setEditMode(boolean select) {
        editMode = select;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, RecycleBinSection item) {
        if (item == null) {
            return;
        }
        helper.setText(IdRes.section_title,item.header);
        helper.setVisible(IdRes.section_select,editMode);
        helper.setText(IdRes.section_select,item.getSelect());
        // Registering the child click lets the adapter's child-click listener receive taps on the
        // header's select control.
        helper.addOnClickListener(IdRes.section_select);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecycleBinSection item) {
        if (item == null) {
            return;
        }
        if (item.t == null) {
            return;
        }
        ImageView img = helper.getView(IdRes.item_media);
        ImageLoader.loadImage(item.t.getNewPath(), img);
        // A type of exactly 1 hides the video badge, and any other type shows it.
        if (item.t.getType().intValue() == 1) {
            helper.setVisible(IdRes.item_video_icon, false);
        } else {
            helper.setVisible(IdRes.item_video_icon, true);
        }
        helper.setVisible(IdRes.item_select_media, editMode);
        helper.setChecked(IdRes.item_select_media, item.t.isChecked());
    }
}
