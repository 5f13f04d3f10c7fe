/*
 * Binds and unbinds the scanView image of a TestActivity against a given root view.
 */
package com.cylerix.android.keepsafe.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  @UiThread
  public TestActivity_ViewBinding(TestActivity target, View source) {
    this.target = target;

    // ButterKnife throws if R.id.scanView is absent from source or is not an ImageView.
    target.scanView = Utils.findRequiredViewAsType(source, R.id.scanView, "field 'scanView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestActivity target = this.target;
    // Nulling target before clearing the field makes a second unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanView = null;
  }
}
