/*
 * Joins a list of header views and an optional inner adapter into one row sequence, with headers
 * at positions 0..n-1 and the inner rows after them. Each header gets its own view type derived
 * from its index, so onCreateViewHolder knows which view to wrap in a new HFFrameLayout. Every
 * other type, and all binding, go to the inner adapter with the position shifted back by the
 * header count. The observer shifts the inner adapter's change notices forward by that same count.
 */
package com.pelrivik.android.base.coustom.view.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts header views above the rows of an inner adapter. Each header sits in its own HFFrameLayout;
 * the inner adapter's positions and change notices are shifted by the header count.
 */
public class HeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header n gets type MIN_VALUE/2 + n; an inner type clashes only if it falls in MIN_VALUE/2 ..
     * MIN_VALUE/2 + header count - 1.
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE / 2;

    /**
     * List order is header order; addHeaderView stores each view only once.
     */
    private final List<View> headers = new ArrayList<>();
    private RecyclerView.Adapter inner;

    /**
     * Each ranged callback adds headers.size(), turning inner position p into p + header count;
     * e.g. with 2 headers, an inner insert at 0 becomes an insert at 2.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is sent as a full refresh rather than a shifted move.
            notifyDataSetChanged();
        }
    };

    public void addHeaderView(View view) {
        // A new header shifts every inner position by one, so all rows are refreshed.
        if (!headers.contains(view)) {
            headers.add(view);
            notifyDataSetChanged();
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void setInnerAdapter(RecyclerView.Adapter adapter) {
        // The old adapter is unregistered so its notices stop arriving here; passing null leaves
        // only the headers.
        if (inner != null) {
            inner.unregisterAdapterDataObserver(observer);
        }
        inner = adapter;
        if (inner != null) {
            inner.registerAdapterDataObserver(observer);
        }
        notifyDataSetChanged();
    }

    public void addAdapter(RecyclerView.Adapter adapter) {
        setInnerAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        // E.g. 2 headers and 5 inner rows give 7.
        return headers.size() + (inner == null ? 0 : inner.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER_BASE + position;
        }
        // Maps back to the inner position, e.g. position 3 with 2 headers is inner row 1.
        return inner.getItemViewType(position - headers.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Recovers the header index from the type; any result outside 0..count-1 means an inner
        // type.
        int index = viewType - TYPE_HEADER_BASE;
        if (index >= 0 && index < headers.size()) {
            HFFrameLayout frame = new HFFrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View header = headers.get(index);
            // A view may have only one parent, so a header still in an earlier frame is detached
            // first; otherwise addView would throw IllegalStateException.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            frame.addView(header);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made.
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows need no binding, since the header view is already the content.
        if (position >= headers.size()) {
            inner.onBindViewHolder(holder, position - headers.size());
        }
    }
}
