/*
 * Connects ChargeStyleActivity's two style images to its fields and its onClickView handler, and
 * unbind undoes that. The constructor needs both ids present in source, and unbind may run only
 * once.
 */
package com.cylerix.android.keepsafe.ui.charge;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;

public class ChargeStyleActivity_ViewBinding implements Unbinder {

    public ChargeStyleActivity target;
    public View style1View;

    public View style2View;

    @UiThread
    public ChargeStyleActivity_ViewBinding(ChargeStyleActivity target, View source) {
        this.target = target;

        // findRequiredView throws if the id is missing from source; the description names the
        // field and method in the message.
        View view = Utils.findRequiredView(source, R.id.style1_choose, "field 'style1' and method 'onClickView'");
        target.style1 = Utils.findRequiredViewAsType(view, R.id.style1_choose, "field 'style1'", ImageView.class);
        style1View = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // handled, so a double tap reaches onClickView once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.style2_choose, "field 'style2' and method 'onClickView'");
        target.style2 = Utils.findRequiredViewAsType(view, R.id.style2_choose, "field 'style2'", ImageView.class);
        style2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChargeStyleActivity target = this.target;
        // A second unbind throws, because target is cleared just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.style1 = null;
        target.style2 = null;

        // Removing the listeners stops the views holding references back to the activity.
        style1View.setOnClickListener(null);
        style1View = null;

        style2View.setOnClickListener(null);
        style2View = null;
    }
}
