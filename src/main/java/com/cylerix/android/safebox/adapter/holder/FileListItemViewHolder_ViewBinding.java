/*
 * ButterKnife binding that fills the holder's four view fields from the inflated row and clears
 * them again on unbind.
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

public class FileListItemViewHolder_ViewBinding implements Unbinder {
    private FileListItemViewHolder target;

    @UiThread
    public FileListItemViewHolder_ViewBinding(FileListItemViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view is not an
        // ImageView; the quoted text names the field in that error.
        target.ic_file = Utils.findRequiredViewAsType(source, IdRes.ic_file, "field 'ic_file'", ImageView.class);
        target.iv_check = Utils.findRequiredViewAsType(source, IdRes.iv_check, "field 'iv_check'", ImageView.class);
        target.tv_title = Utils.findRequiredViewAsType(source, IdRes.tv_title, "field 'tv_title'", TextView.class);
        target.tv_desc = Utils.findRequiredViewAsType(source, IdRes.tv_desc, "field 'tv_desc'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FileListItemViewHolder target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind hit the check above.
        this.target = null;

        target.ic_file = null;
        target.iv_check = null;
        target.tv_title = null;
        target.tv_desc = null;
    }
}
