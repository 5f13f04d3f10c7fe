/*
 * Binds PhotoFragment's view fields with ButterKnife and sends taps from four views to its single
 * onClick method. btn_more is bound both as a field and as a click source, while button_back, save
 * and delete only get listeners; back reaches the default branch of onClick and closes the viewer.
 * Every listener is debounced, so a quick second tap is ignored. unbind clears the four fields and
 * detaches all four listeners, and throws if called a second time.
 */
package com.cylerix.android.keepsafe.ui.snapshot;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cylerix.android.keepsecure.R;

import uk.co.senab.photoview.PhotoView;

public class PhotoFragment_ViewBinding implements Unbinder {
    private PhotoFragment target;

    /**
     * Kept so unbind can detach the listeners; button_back, save and delete have no field on the
     * fragment to reach them by.
     */
    private View btnMoreView;
    private View backView;
    private View saveView;
    private View deleteView;

    @UiThread
    public PhotoFragment_ViewBinding(
            PhotoFragment target, View source) {
        this.target = target;
        target.mBottomMenu = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.menu_bottom, "field 'mBottomMenu'", LinearLayout.class);
        target.mPhoto = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.photo, "field 'mPhoto'", PhotoView.class);
        target.mDate = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
        View view;
        // A single lookup serves both the btn_more field and its click handler.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.btn_more, "field 'btn_more' and method 'onClick'");
        target.btn_more = butterknife.internal.Utils.castView(view, R.id.btn_more, "field 'btn_more'", ImageView.class);
        btnMoreView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Only a listener is attached here, since the fragment keeps no field for the back button.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.button_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // save and delete are looked up in the fragment's own view, so these ids must be in its
        // layout or the required lookup throws.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.save, "method 'onClick'");
        saveView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, R.id.delete, "method 'onClick'");
        deleteView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoFragment target = this.target;
        // A null target here means unbind already ran once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBottomMenu = null;
        target.mPhoto = null;
        target.mDate = null;
        target.btn_more = null;

        // Listeners are removed so the views no longer call back into the fragment after
        // unbinding.
        btnMoreView.setOnClickListener(null);
        btnMoreView = null;
        backView.setOnClickListener(null);
        backView = null;
        saveView.setOnClickListener(null);
        saveView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
    }
}
