/*
 * Connects the preview activity's layout views to its fields and routes six views' clicks to
 * viewClick. The constructor finds each required view in source and assigns the ones the activity
 * keeps as fields. It wraps every click in a DebouncingOnClickListener and keeps the clickable
 * views so unbind can detach them. unbind clears the activity's view fields and listeners, and may
 * run only once.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.widget.PreviewViewPager;

public class PreviewMediaActivity_ViewBinding implements Unbinder {
    private PreviewMediaActivity target;

    /**
     * Kept only so unbind can remove each click listener; send, remove and delete have no matching
     * activity field.
     */
    private View backView;
    private View cancelView;
    private View moreView;
    private View sendView;
    private View removeView;
    private View deleteView;

    @UiThread
    public PreviewMediaActivity_ViewBinding(final PreviewMediaActivity target, View source) {
        this.target = target;

        // Butterknife's findRequiredView fails with an error that names the description string
        // when the id is missing from the layout.
        target.viewPager = Utils.findRequiredViewAsType(source, IdRes.pager, "field 'viewPager'", PreviewViewPager.class);
        target.topShadow = Utils.findRequiredViewAsType(source, IdRes.preview_media_top_shadow, "field 'topShadow'", ImageView.class);
        // One lookup serves both the btnBack field and the click listener, so both refer to the
        // same view.
        View view = Utils.findRequiredView(source, IdRes.button_back, "field 'btnBack' and method 'viewClick'");
        target.btnBack = Utils.castView(view, IdRes.button_back, "field 'btnBack'", ImageView.class);
        this.backView = view;
        // The debouncing wrapper drops clicks that arrive too soon after another, in addition to
        // isFastClick in viewClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewClick(v);
            }
        });
        view = Utils.findRequiredView(source, IdRes.button_cancel, "field 'cancelEdit' and method 'viewClick'");
        target.cancelEdit = Utils.castView(view, IdRes.button_cancel, "field 'cancelEdit'", TextView.class);
        this.cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewClick(v);
            }
        });
        view = Utils.findRequiredView(source, IdRes.button_more, "field 'btnMore' and method 'viewClick'");
        target.btnMore = Utils.castView(view, IdRes.button_more, "field 'btnMore'", ImageView.class);
        this.moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewClick(v);
            }
        });
        // menuBottom and loading are only bound as fields; they get no click listener.
        target.menuBottom = Utils.findRequiredViewAsType(source, IdRes.menu_bottom, "field 'menuBottom'", LinearLayout.class);
        target.loading = Utils.findRequiredViewAsType(source, IdRes.loading_view, "field 'loading'", RelativeLayout.class);
        // The send, remove and delete buttons are wired for clicks only, and viewClick tells them
        // apart by view id.
        view = Utils.findRequiredView(source, IdRes.send, "method 'viewClick'");
        this.sendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewClick(v);
            }
        });
        view = Utils.findRequiredView(source, IdRes.remove, "method 'viewClick'");
        this.removeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewClick(v);
            }
        });
        view = Utils.findRequiredView(source, IdRes.delete, "method 'viewClick'");
        this.deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PreviewMediaActivity target = this.target;
        // A second unbind throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.topShadow = null;
        target.btnBack = null;
        target.cancelEdit = null;
        target.btnMore = null;
        target.menuBottom = null;
        target.loading = null;

        // Detaching the listeners drops their references to the activity along with the stored
        // views.
        this.backView.setOnClickListener(null);
        this.backView = null;
        this.cancelView.setOnClickListener(null);
        this.cancelView = null;
        this.moreView.setOnClickListener(null);
        this.moreView = null;
        this.sendView.setOnClickListener(null);
        this.sendView = null;
        this.removeView.setOnClickListener(null);
        this.removeView = null;
        this.deleteView.setOnClickListener(null);
        this.deleteView = null;
    }
}
