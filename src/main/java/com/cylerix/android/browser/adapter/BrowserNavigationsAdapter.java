/*
 * Recycler adapter for BroswerNavigations items: onCreateItemView builds a
 * BrowserNavigationsHolder from the parent's context, and onBindView hands each item to that
 * holder's bindData. The other methods pair a typed list operation, which forwards to
 * BaseRecyclerAdapter, with an Object overload that checks the type before delegating to it.
 */
package com.cylerix.android.browser.adapter;

import android.view.ViewGroup;

import com.cylerix.android.browser.adapter.holder.BrowserNavigationsHolder;
import com.cylerix.android.browser.net.model.BroswerNavigations;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BrowserNavigationsAdapter extends BaseRecyclerAdapter<BroswerNavigations, BrowserNavigationsHolder> {
    @Override
    protected void onBindView(@Nullable BrowserNavigationsHolder browserNavigationsHolder, @Nullable BroswerNavigations broswerNavigations, int position) {
        if (browserNavigationsHolder != null) {
            browserNavigationsHolder.bindData(broswerNavigations);
        }
    }

    @Override
    @NotNull
    protected BrowserNavigationsHolder onCreateItemView(@Nullable ViewGroup viewGroup, int viewType) {
        // A null parent yields a holder built with a null context rather than an exception.
        return new BrowserNavigationsHolder(viewGroup == null ? null : viewGroup.getContext());
    }

    public boolean contains(BroswerNavigations broswerNavigations) {
        return super.contains(broswerNavigations);
    }

    @Override
    public final boolean contains(Object obj) {
        // A null argument or a BroswerNavigations goes on to the typed overload, and any other
        // type returns false without reaching the base class. The same check guards indexOf,
        // lastIndexOf and remove, which answer -1, -1 and false instead.
        if (obj != null ? obj instanceof BroswerNavigations : true) {
            return contains((BroswerNavigations) obj);
        }
        return false;
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(BroswerNavigations broswerNavigations) {
        return super.indexOf(broswerNavigations);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj != null ? obj instanceof BroswerNavigations : true) {
            return indexOf((BroswerNavigations) obj);
        }
        return -1;
    }

    public int lastIndexOf(BroswerNavigations broswerNavigations) {
        return super.lastIndexOf(broswerNavigations);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj != null ? obj instanceof BroswerNavigations : true) {
            return lastIndexOf((BroswerNavigations) obj);
        }
        return -1;
    }

    /**
     * Goes through removeAt to super.remove(int), so the int is taken as a position, not as an
     * element to look up.
     */
    public final BroswerNavigations removeByIndex(int position) {
        return removeAt(position);
    }

    public boolean remove(BroswerNavigations broswerNavigations) {
        return super.remove(broswerNavigations);
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj != null ? obj instanceof BroswerNavigations : true) {
            return remove((BroswerNavigations) obj);
        }
        return false;
    }

    public BroswerNavigations removeAt(int position) {
        return super.remove(position);
    }

    @Override
    public final int size() {
        // Both size and getSize end at the base class's size.
        return getSize();
    }
}
