/*
 * Assigns the vault screen's tabLayout and viewPager from the layout, failing if either id is
 * missing. unbind sets both fields to null and throws on a second call.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.IdRes;
import com.google.android.material.tabs.TabLayout;

public class SafeBoxActivity_ViewBinding implements Unbinder {
    private SafeBoxActivity target;

    @UiThread
    public SafeBoxActivity_ViewBinding(SafeBoxActivity target, View source) {
        this.target = target;

        target.tabLayout = Utils.findRequiredViewAsType(source, IdRes.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, IdRes.viewPager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SafeBoxActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.viewPager = null;
    }
}
