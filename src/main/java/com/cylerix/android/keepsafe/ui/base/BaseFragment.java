package com.cylerix.android.keepsafe.ui.base;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.analytics.EventTracker;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBaseFragment;
import com.pelrivik.android.base.utils.L;
import com.yanzhenjie.permission.RationaleListener;

public abstract class BaseFragment extends RxBaseFragment {

    /**
     * This compiles only because this fragment is itself a RationaleListener.
     */
    public RationaleListener getRationaleListener() {
        return this;
    }

    @Nullable
    @Override
    public Context getContext() {
        // Falls back to the application context when detached, so callers such as onClickEvent
        // still get a context.
        Context context = super.getContext();
        if (context == null) {
            context = BaseApp.getInstance().getAppContext();
        }
        return context;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mPTitleBarView.setSubPageTitle(getString(R.string.keep_safe_app_name));
        mPTitleBarView.setPageLeftBackDrawable(getContext(), R.drawable.ic_return);
    }

    public void onClickEvent(String eventId) {
        EventTracker.logEvent(eventId, getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBackHandledInterface must already be set when onResume runs.
        mBackHandledInterface.setSelectedFragment(this);
        L.log("Upload Screen: ----- " + this.getClass().getSimpleName() + " -----");
    }

    public void startActivityForResult(Class aClass, int requestCode) {
        Intent intent = new Intent(getContext(), aClass);
        startActivityForResult(intent, requestCode);
    }

    public void logEvent(String eventId) {
        onClickEvent(eventId);
    }

    public void trackEvent(String eventId) {
        onClickEvent(eventId);
    }
}
