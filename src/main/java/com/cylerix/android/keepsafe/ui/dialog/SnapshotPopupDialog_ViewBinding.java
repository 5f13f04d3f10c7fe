/*
 * Connects SnapshotPopupDialog to its layout in Butter Knife style. The constructor assigns the
 * image and subtitle views to the dialog's fields and routes both button clicks to the dialog's
 * onClick. unbind undoes this exactly once; the two button references are kept here only so it can
 * detach their listeners.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;

public class SnapshotPopupDialog_ViewBinding implements Unbinder {
    private SnapshotPopupDialog target;

    private View viewBtnSnapshotPopupCancel;

    private View viewBtnSnapshotPopupCheck;

    @UiThread
    public SnapshotPopupDialog_ViewBinding(SnapshotPopupDialog target, View source) {
        this.target = target;

        View view;
        // Throws if the id is absent or the view has another type; the quoted text names the field
        // in that error.
        target.ratioImageView = Utils.findRequiredViewAsType(source, R.id.snapshot_intruder_pic, "field 'ratioImageView'", ImageView.class);
        target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.snapshot_popup_subtitle, "field 'mSubTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_snapshot_popup_cancel, "method 'onClick'");
        viewBtnSnapshotPopupCancel = view;
        // DebouncingOnClickListener drops further clicks until the current one has been handled,
        // so a quick double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_snapshot_popup_check, "method 'onClick'");
        viewBtnSnapshotPopupCheck = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SnapshotPopupDialog target = this.target;
        // A null target means the bindings were already undone, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ratioImageView = null;
        target.mSubTitle = null;

        // Each anonymous listener captured the dialog, so removing it stops the button from
        // holding a reference to the dialog.
        viewBtnSnapshotPopupCancel.setOnClickListener(null);
        viewBtnSnapshotPopupCancel = null;
        viewBtnSnapshotPopupCheck.setOnClickListener(null);
        viewBtnSnapshotPopupCheck = null;
    }
}
