/*
 * Connects SaveMediaSelectorActivity's view fields to layout views by id and routes the stop,
 * remove and delete buttons to its onClickView through butterknife's debouncing click listener.
 * The constructor looks up each required view and fails if one is missing or of the wrong type.
 * unbind clears the fields and detaches the listeners, and a second call throws.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cylerix.android.safebox.IdRes;

public class SaveMediaSelectorActivity_ViewBinding implements Unbinder {

    /**
     * Set to null in unbind, which is how a repeated unbind is detected.
     */
    private SaveMediaSelectorActivity target;

    /**
     * The three clickable views are kept so unbind can detach their listeners.
     */
    private View btnStopView;

    private View buttonRemoveView;

    private View buttonDeleteView;

    @UiThread
    public SaveMediaSelectorActivity_ViewBinding(SaveMediaSelectorActivity target, View source) {
        this.target = target;
        target.mediaRecycler = butterknife.internal.Utils.findRequiredViewAsType(source, IdRes.save_media_selector_recycler, "field 'mediaRecycler'", RecyclerView.class);
        target.unclickMenu = butterknife.internal.Utils.findRequiredViewAsType(source, IdRes.layout_menu_unclick, "field 'unclickMenu'", LinearLayout.class);
        target.clickMenu = butterknife.internal.Utils.findRequiredViewAsType(source, IdRes.layout_menu_click, "field 'clickMenu'", LinearLayout.class);
        target.progressView = butterknife.internal.Utils.findRequiredViewAsType(source, IdRes.progress_view, "field 'progressView'", RelativeLayout.class);
        target.totalCount = butterknife.internal.Utils.findRequiredViewAsType(source, IdRes.total_count, "field 'totalCount'", TextView.class);
        target.addNum = butterknife.internal.Utils.findRequiredViewAsType(source, IdRes.complete_num, "field 'addNum'", TextView.class);
        target.progressText = butterknife.internal.Utils.findRequiredViewAsType(source, IdRes.progress_text, "field 'progressText'", TextView.class);
        // The stop button is both a field and a click target, so it is looked up once and then
        // cast to Button.
        View view = butterknife.internal.Utils.findRequiredView(source, IdRes.btn_progress_stop, "field 'btnStop' and method 'onClickView'");
        target.btnStop = butterknife.internal.Utils.castView(view, IdRes.btn_progress_stop, "field 'btnStop'", Button.class);
        btnStopView = view;
        // The debouncing listener suppresses a second click arriving right after the first before
        // calling onClickView.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        target.selectAll = butterknife.internal.Utils.findRequiredViewAsType(source, IdRes.menu_checkbox, "field 'selectAll'", CheckBox.class);
        target.selectLayout = butterknife.internal.Utils.findRequiredViewAsType(source, IdRes.ly_select_all, "field 'selectLayout'", LinearLayout.class);
        // Remove and delete have no field in the activity; they are bound only for clicks.
        view = butterknife.internal.Utils.findRequiredView(source, IdRes.button_remove, "method 'onClickView'");
        buttonRemoveView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = butterknife.internal.Utils.findRequiredView(source, IdRes.button_delete, "method 'onClickView'");
        buttonDeleteView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SaveMediaSelectorActivity activity = target;
        // Unbinding twice throws instead of silently doing nothing.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;
        activity.mediaRecycler = null;
        activity.unclickMenu = null;
        activity.clickMenu = null;
        activity.progressView = null;
        activity.totalCount = null;
        activity.addNum = null;
        activity.progressText = null;
        activity.btnStop = null;
        activity.selectAll = null;
        activity.selectLayout = null;
        // Listeners are detached so the views stop holding references to the activity.
        btnStopView.setOnClickListener(null);
        btnStopView = null;
        buttonRemoveView.setOnClickListener(null);
        buttonRemoveView = null;
        buttonDeleteView.setOnClickListener(null);
        buttonDeleteView = null;
    }
}
