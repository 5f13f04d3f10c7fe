/*
 * Binds LargeFileCleanActivity's view fields to the views in its layout with ButterKnife and
 * routes taps on the clean button to onCleanClick. The constructor looks up each id in the source
 * view; the required lookups throw if an id is missing. unbind clears the fields and the click
 * listener again; calling it a second time throws.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cylerix.android.keepsecure.R;

public class LargeFileCleanActivity_ViewBinding implements Unbinder {
    /**
     * Held so unbind can clear the same activity's fields; null after unbind.
     */
    private LargeFileCleanActivity target;

    /**
     * Held separately because unbind nulls target.mBtnClean before it removes the listener.
     */
    private View btnCleanView;

    @UiThread
    public LargeFileCleanActivity_ViewBinding(LargeFileCleanActivity target,
                                              View source) {
        this.target = target;

        target.mScanView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.scan_view, "field 'mScanView'", LargeFileScanView.class);
        target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        View view;
        // One lookup serves both the button field and the click method; the description text only
        // appears in the error if the id is missing.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.btn_clean, "field 'mBtnClean' and method 'onCleanClick'");
        target.mBtnClean = butterknife.internal.Utils.castView(view, R.id.btn_clean, "field 'mBtnClean'", Button.class);
        btnCleanView = view;
        // The debouncing listener drops a tap that comes right after another, so quick double taps
        // do not start two cleans.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCleanClick();
            }
        });
        target.mLayoutContent = butterknife.internal.Utils.findRequiredView(source, R.id.layout_content, "field 'mLayoutContent'");
        target.mLayoutEmpty = butterknife.internal.Utils.findRequiredView(source, R.id.layout_empty, "field 'mLayoutEmpty'");
    }

    @Override
    @CallSuper
    public void unbind() {
        LargeFileCleanActivity target = this.target;
        // Reaching here with a null target means unbind already ran once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mScanView = null;
        target.mRecyclerView = null;
        target.mBtnClean = null;
        target.mLayoutContent = null;
        target.mLayoutEmpty = null;

        btnCleanView.setOnClickListener(null);
        btnCleanView = null;
    }
}
