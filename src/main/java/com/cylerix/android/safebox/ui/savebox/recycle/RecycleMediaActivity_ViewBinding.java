/*
 * Assigns RecycleMediaActivity's seven view fields from ids in the inflated layout. No listeners
 * are set here; the activity attaches its own in initListener. unbind() nulls every field once,
 * and a second call throws IllegalStateException.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;
import com.google.android.material.tabs.TabLayout;

public class RecycleMediaActivity_ViewBinding implements Unbinder {
  private RecycleMediaActivity target;

  @UiThread
  public RecycleMediaActivity_ViewBinding(RecycleMediaActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, so the layout must
    // provide all seven.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", RelativeLayout.class);
    target.totalCount = Utils.findRequiredViewAsType(source, R.id.total_count, "field 'totalCount'", TextView.class);
    // addNum is bound to the complete_num view, which shows the processed count.
    target.addNum = Utils.findRequiredViewAsType(source, R.id.complete_num, "field 'addNum'", TextView.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.btnStop = Utils.findRequiredViewAsType(source, R.id.btn_progress_stop, "field 'btnStop'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecycleMediaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail fast instead of nulling fields again.
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.progressView = null;
    target.totalCount = null;
    target.addNum = null;
    target.progressText = null;
    target.btnStop = null;
  }
}
