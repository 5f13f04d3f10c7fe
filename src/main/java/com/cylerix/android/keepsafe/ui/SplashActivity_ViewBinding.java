/*
 * Binds the four SplashActivity view fields to views found by id under the given root and clears
 * them again on unbind.
 */
package com.cylerix.android.keepsafe.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.ui.view.ProgressView;
import com.cylerix.android.keepsecure.R;

public class SplashActivity_ViewBinding implements Unbinder {
    public SplashActivity target;

    @UiThread
    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type. The
        // quoted field name is used in that error.
        target.lySplash = Utils.findRequiredViewAsType(source, R.id.ly_splash, "field 'lySplash'", RelativeLayout.class);
        target.mPrivacyPolicyViewStub = Utils.findRequiredViewAsType(source, R.id.view_privacy_policy, "field 'mPrivacyPolicyViewStub'", ViewStub.class);
        target.mTvAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'mTvAppName'", TextView.class);
        target.proLayoutView = Utils.findRequiredViewAsType(source, R.id.proLayoutView, "field 'proLayoutView'", ProgressView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SplashActivity target = this.target;
        // The target is nulled on the first unbind, so a second call throws instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lySplash = null;
        target.mPrivacyPolicyViewStub = null;
        target.mTvAppName = null;
        target.proLayoutView = null;
    }
}
