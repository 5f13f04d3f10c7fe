/*
 * ButterKnife binding for the saved-media cell that assigns its five views to the holder on
 * construction and nulls them on unbind.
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

public class SaveMediaViewHolder_ViewBinding implements Unbinder {
    private SaveMediaViewHolder target;

    @UiThread
    public SaveMediaViewHolder_ViewBinding(SaveMediaViewHolder target, View source) {
        this.target = target;

        target.mediaImg = Utils.findRequiredViewAsType(source, IdRes.item_media, "field 'mediaImg'", ImageView.class);
        target.videoIcon = Utils.findRequiredViewAsType(source, IdRes.item_video_icon, "field 'videoIcon'", ImageView.class);
        target.videoTime = Utils.findRequiredViewAsType(source, IdRes.item_video_time, "field 'videoTime'", TextView.class);
        // The check box id here is item_select_media, while the selector cell uses select_media,
        // so the two layouts name it differently.
        target.selectIt = Utils.findRequiredViewAsType(source, IdRes.item_select_media, "field 'selectIt'", CheckBox.class);
        target.shade = Utils.findRequiredViewAsType(source, IdRes.item_shade, "field 'shade'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SaveMediaViewHolder target = this.target;
        // A second unbind throws IllegalStateException because target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Releasing the fields leaves the holder with no view references after unbind.
        target.mediaImg = null;
        target.videoIcon = null;
        target.videoTime = null;
        target.selectIt = null;
        target.shade = null;
    }
}
