package com.pelrivik.android.base.coustom.view.adapter;

import android.content.Context;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

/**
 * Row view of a BaseRecyclerAdapter: inflates getLayoutId() into itself, binds its ButterKnife views
 * and shows one item through bind().
 */
public abstract class BaseHolder<T> extends FrameLayout
{
    public BaseHolder(Context context)
    {
        super(context);
        inflate(context, getLayoutId(), this);
        ButterKnife.bind(this);
    }

    protected abstract int getLayoutId();

    public abstract void bind(T data);

    /** Shows one item (the adapters' name for bind). */
    public void bindData(T data) {
        bind(data);
    }
}
