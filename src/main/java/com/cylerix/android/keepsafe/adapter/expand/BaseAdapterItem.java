/*
 * Wraps an AdapterItem in a view holder. The constructor inflates the item's layout against the
 * parent without attaching it, makes the root clickable, then has the item bind and set up its
 * views, in that order.
 */
package com.cylerix.android.keepsafe.adapter.expand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelrivik.android.base.coustom.view.recycler.ViewWrapper;

public class BaseAdapterItem extends ViewWrapper {
    protected AdapterItem<Object> mItem;

    public BaseAdapterItem(Context context, ViewGroup parent, AdapterItem<Object> item) {
        super(LayoutInflater.from(context).inflate(item.getLayoutResId(), parent, false));
        this.itemView.setClickable(true);
        mItem = item;
        mItem.bindViews(this.itemView);
        mItem.setViews();
    }


    public AdapterItem<Object> getItem() {
        return mItem;
    }
}
