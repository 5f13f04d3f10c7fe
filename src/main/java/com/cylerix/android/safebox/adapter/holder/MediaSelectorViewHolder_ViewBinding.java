/*
 * ButterKnife binding for the selector cell: the constructor fills the holder's five view fields
 * from the inflated source view, and unbind releases them.
 */
package com.cylerix.android.safebox.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.IdRes;

public class MediaSelectorViewHolder_ViewBinding implements Unbinder {
    private MediaSelectorViewHolder target;

    @UiThread
    public MediaSelectorViewHolder_ViewBinding(MediaSelectorViewHolder target, View source) {
        this.target = target;

        // Each required lookup throws if its id is absent from source or the found view is not of
        // the given class.
        target.mediaImg = Utils.findRequiredViewAsType(source, IdRes.item_media, "field 'mediaImg'", ImageView.class);
        target.videoIcon = Utils.findRequiredViewAsType(source, IdRes.item_video_icon, "field 'videoIcon'", ImageView.class);
        target.videoTime = Utils.findRequiredViewAsType(source, IdRes.item_video_time, "field 'videoTime'", TextView.class);
        // The check box comes from id select_media and must be a CheckBox, or the lookup throws.
        target.selectIt = Utils.findRequiredViewAsType(source, IdRes.select_media, "field 'selectIt'", CheckBox.class);
        target.shade = Utils.findRequiredViewAsType(source, IdRes.item_shade, "field 'shade'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MediaSelectorViewHolder target = this.target;
        // Unbind works once; a second call throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are nulled so the holder no longer references the cell's views.
        target.mediaImg = null;
        target.videoIcon = null;
        target.videoTime = null;
        target.selectIt = null;
        target.shade = null;
    }
}
