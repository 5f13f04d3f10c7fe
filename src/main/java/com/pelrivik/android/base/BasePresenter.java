package com.pelrivik.android.base;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Base of the presenters: keeps the context and a weak reference to the view, so a presenter that
 * outlives its screen does not hold it. viewRef, mViewRef and mView are the same reference, and
 * context and mContext the same context.
 */
public abstract class BasePresenter<V>
{
    protected final Context context;
    protected final Context mContext;
    protected final WeakReference<V> viewRef;
    protected final WeakReference<V> mViewRef;
    protected final WeakReference<V> mView;

    public BasePresenter(Context context, V view)
    {
        this.context = context;
        this.mContext = context;
        this.viewRef = new WeakReference<>(view);
        this.mViewRef = viewRef;
        this.mView = viewRef;
    }

    /** Frees what the presenter holds; called when its screen goes away. */
    public void release()
    {
    }
}
