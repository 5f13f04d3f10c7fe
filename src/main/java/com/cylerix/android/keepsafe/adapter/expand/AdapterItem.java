package com.cylerix.android.keepsafe.adapter.expand;

import android.view.View;

/**
 * One kind of list row for BaseAdapterItem: its layout, the views it binds from the inflated
 * row, and their first setup.
 */
public interface AdapterItem<T> {
    int getLayoutResId();

    void bindViews(View root);

    void setViews();
}
