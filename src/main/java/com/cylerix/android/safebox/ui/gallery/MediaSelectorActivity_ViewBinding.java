/*
 * Connects a MediaSelectorActivity to its layout. The constructor finds six required views plus
 * the lock button and stores them in the activity's fields. Clicks on the lock and progress-stop
 * buttons go to onClickView, which separates them by id. unbind clears every field and both
 * listeners and nulls target, so a second call throws.
 */
package com.cylerix.android.safebox.ui.gallery;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.IdRes;

public class MediaSelectorActivity_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run, which is how a repeated unbind is detected.
     */
    private MediaSelectorActivity target;

    private View viewLock;

    private View viewProgressStop;

    @UiThread
    public MediaSelectorActivity_ViewBinding(final MediaSelectorActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, so a layout
        // without any of these views fails here instead of later at first use.
        target.mediaRecycler = Utils.findRequiredViewAsType(source, IdRes.media_selector_recycler, "field 'mediaRecycler'", RecyclerView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, IdRes.loading_view, "field 'loadingView'", RelativeLayout.class);
        target.progressView = Utils.findRequiredViewAsType(source, IdRes.progress_view, "field 'progressView'", RelativeLayout.class);
        target.totalCount = Utils.findRequiredViewAsType(source, IdRes.total_count, "field 'totalCount'", TextView.class);
        target.addNum = Utils.findRequiredViewAsType(source, IdRes.complete_num, "field 'addNum'", TextView.class);
        target.progressText = Utils.findRequiredViewAsType(source, IdRes.progress_text, "field 'progressText'", TextView.class);
        View view;
        // The lock button is looked up once and serves both as the activity's lock field and as a
        // click source for onClickView.
        view = Utils.findRequiredView(source, IdRes.btn_select_media_lock, "field 'lock' and method 'onClickView'");
        target.lock = Utils.castView(view, IdRes.btn_select_media_lock, "field 'lock'", Button.class);
        viewLock = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickView(p0);
            }
        });
        view = Utils.findRequiredView(source, IdRes.btn_progress_stop, "method 'onClickView'");
        viewProgressStop = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickView(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MediaSelectorActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mediaRecycler = null;
        target.loadingView = null;
        target.progressView = null;
        target.totalCount = null;
        target.addNum = null;
        target.progressText = null;
        target.lock = null;

        viewLock.setOnClickListener(null);
        viewLock = null;
        viewProgressStop.setOnClickListener(null);
        viewProgressStop = null;
    }
}
