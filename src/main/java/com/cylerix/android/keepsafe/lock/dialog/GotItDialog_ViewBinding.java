/*
 * Connects GotItDialog to its inflated layout. The constructor puts tv_content into the dialog's
 * content field and routes btn_got_it taps to clickView. unbind undoes both and may run only once,
 * because a second call finds target already null and throws.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;

public class GotItDialog_ViewBinding implements Unbinder {
    private GotItDialog target;

    private View gotItButton;

    @UiThread
    public GotItDialog_ViewBinding(final GotItDialog target, View source) {
        this.target = target;

        View view;
        // Throws at bind time if tv_content is missing or is not a TextView.
        target.content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'content'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_got_it, "method 'clickView'");
        // The button is kept so unbind can detach its listener.
        gotItButton = view;
        // The debouncing listener filters out rapid repeated taps, so clickView does not fire
        // twice for one quick double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A local copy lets the field be cleared first while the dialog's views are still
        // reachable.
        GotItDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.content = null;

        // Detaching the listener drops the button's reference to the dialog.
        gotItButton.setOnClickListener(null);
        gotItButton = null;
    }
}
