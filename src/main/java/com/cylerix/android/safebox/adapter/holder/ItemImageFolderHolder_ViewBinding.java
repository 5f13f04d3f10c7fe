/*
 * ButterKnife binding that looks up the folder row's fourteen views by id, assigns them to the
 * holder's fields, and nulls every one of them on unbind. Each lookup is required, so the layout
 * must contain all fourteen ids with matching view types or construction throws.
 */
package com.cylerix.android.safebox.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.IdRes;

public class ItemImageFolderHolder_ViewBinding implements Unbinder {
    private ItemImageFolderHolder target;

    @UiThread
    public ItemImageFolderHolder_ViewBinding(ItemImageFolderHolder target, View source) {
        this.target = target;

        // Field names differ from the layout ids here: mFolderName reads tv_folder_name and
        // mImageCount reads tv_img_count.
        target.mFolderName = Utils.findRequiredViewAsType(source, IdRes.tv_folder_name, "field 'mFolderName'", TextView.class);
        target.mImageCount = Utils.findRequiredViewAsType(source, IdRes.tv_img_count, "field 'mImageCount'", TextView.class);
        target.img_1 = Utils.findRequiredViewAsType(source, IdRes.img_1, "field 'img_1'", ImageView.class);
        target.img_2 = Utils.findRequiredViewAsType(source, IdRes.img_2, "field 'img_2'", ImageView.class);
        target.img_3 = Utils.findRequiredViewAsType(source, IdRes.img_3, "field 'img_3'", ImageView.class);
        // The quoted text is used only in the exception message when a lookup fails, so a missing
        // item_shade1 is reported as field 's1'.
        target.shade1 = Utils.findRequiredViewAsType(source, IdRes.item_shade1, "field 's1'", ImageView.class);
        target.shade2 = Utils.findRequiredViewAsType(source, IdRes.item_shade2, "field 's2'", ImageView.class);
        target.shade3 = Utils.findRequiredViewAsType(source, IdRes.item_shade3, "field 's3'", ImageView.class);
        target.videoIcon1 = Utils.findRequiredViewAsType(source, IdRes.item_video_icon1, "field 'v1'", ImageView.class);
        target.videoIcon2 = Utils.findRequiredViewAsType(source, IdRes.item_video_icon2, "field 'v2'", ImageView.class);
        target.videoIcon3 = Utils.findRequiredViewAsType(source, IdRes.item_video_icon3, "field 'v3'", ImageView.class);
        // Duration views are TextViews, so these lookups check for TextView rather than ImageView.
        target.videoTime1 = Utils.findRequiredViewAsType(source, IdRes.item_video_time1, "field 't1'", TextView.class);
        target.videoTime2 = Utils.findRequiredViewAsType(source, IdRes.item_video_time2, "field 't2'", TextView.class);
        target.videoTime3 = Utils.findRequiredViewAsType(source, IdRes.item_video_time3, "field 't3'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ItemImageFolderHolder target = this.target;
        // Calling unbind twice throws, since target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the holder's references to the row's views once bindings are
        // cleared.
        target.mFolderName = null;
        target.mImageCount = null;
        target.img_1 = null;
        target.img_2 = null;
        target.img_3 = null;
        target.shade1 = null;
        target.shade2 = null;
        target.shade3 = null;
        target.videoIcon1 = null;
        target.videoIcon2 = null;
        target.videoIcon3 = null;
        target.videoTime1 = null;
        target.videoTime2 = null;
        target.videoTime3 = null;
    }
}
