package com.cylerix.android.keepsafe.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

/**
 * Base of the app's self-contained views (the lock overlay): inflates getLayoutId() into itself
 * and binds the subclass's ButterKnife fields.
 */
public abstract class BaseView extends FrameLayout {

    public BaseView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        ButterKnife.bind(this);
    }

    protected abstract int getLayoutId();
}
