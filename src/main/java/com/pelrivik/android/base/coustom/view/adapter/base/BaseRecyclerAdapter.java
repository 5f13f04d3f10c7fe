/*
 * Turns a list of items into RecyclerView rows of view type V wrapped in ViewWrapper, with one
 * optional footer row after the last item. Subclasses create item views in onCreateItemView and
 * fill them in onBindView; onBindViewHolder first attaches the whole-item, long-press and
 * child-view click listeners, then calls onBindView. The isShowFooter flag drives getItemCount,
 * getItemViewType, isLoadMoreFooter, onBindViewHolder and onCreateViewHolder together, so it is
 * changed through setFooterView, which also sends the matching insert or remove notification.
 */
package com.pelrivik.android.base.coustom.view.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelrivik.android.base.R;
import com.pelrivik.android.base.coustom.view.recycler.ArrayRecyclerAdapter;
import com.pelrivik.android.base.coustom.view.recycler.ViewWrapper;
import com.pelrivik.android.base.utils.CommonUtil;

import java.util.HashMap;

public abstract class BaseRecyclerAdapter<E, V extends View> extends ArrayRecyclerAdapter<E, ViewWrapper<V>> {
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;
    private ItemClickListener<E> mItemClickListener;
    private LongItemClickListener<E> mLongItemClickListener;
    /**
     * Keyed by child view id; registering a second listener for the same id replaces the first.
     */
    private HashMap<Integer, ViewClickListener<E>> mViewClickListeners;
    private boolean isShowFooter;
    private V mFooterView;

    public void addOnViewClickListener(@IdRes int viewId, ViewClickListener<E> listener) {
        if (mViewClickListeners == null) {
            mViewClickListeners = new HashMap<>();
        }
        mViewClickListeners.put(viewId, listener);
    }

    @Override
    public int getItemCount() {
        // The footer adds one row: 5 items give a count of 5, or 6 when the footer is shown.
        if (!isShowFooter) {
            return size();
        } else {
            return size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!isShowFooter) {
            return TYPE_NORMAL;
        }
        // The footer always takes the last position: with 5 items and the footer shown, position 5
        // is TYPE_FOOTER and positions 0 to 4 are TYPE_NORMAL.
        if (isShowFooter && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }

    public boolean isLoadMoreFooter(int position) {
        return isShowFooter && position == getItemCount() - 1;
    }

    @Override
    public void onBindViewHolder(ViewWrapper<V> holder, final int position) {
        // The footer row gets no data binding; under a StaggeredGridLayoutManager, full span
        // stretches it across every column instead of one.
        if (isShowFooter && position == getItemCount() - 1) {
            if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                params.setFullSpan(true);
            }
            return;
        }
        // Stops before get(position) when the list is null or empty.
        if (list == null || list.size() <= 0) {
            return;
        }

        V view = holder.getView();
        if (mItemClickListener != null) {
            // The lambda captures position at bind time, so the index reported is the one from the
            // row's most recent bind.
            view.setOnClickListener(v -> mItemClickListener.onItemClick(v, get(position), position));
        }
        if (mLongItemClickListener != null) {
            view.setOnLongClickListener(v -> {
                mLongItemClickListener.onItemLongClick(v, get(position), position);
                // Returning true consumes the long press, so no item click follows on release.
                return true;
            });
        }
        if (mViewClickListeners != null && mViewClickListeners.size() > 0) {
            // Each registered id is looked up in this row's view; layouts that lack that id simply
            // skip it.
            for (Integer viewId : mViewClickListeners.keySet()) {
                View viewById = view.findViewById(viewId);
                if (viewById == null) {
                    continue;
                }
                viewById.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Child clicks are throttled by CommonUtil.isFastClick. Whole-item clicks are not.
                        if (CommonUtil.isFastClick()) return;
                        // The listener is fetched from the map at click time, so replacing the
                        // listener for an id also changes what rows that are already bound call.
                        mViewClickListeners.get(viewId).onViewClick(v, get(position), position);
                    }
                });
            }
        }
        onBindView(holder.getView(), get(position), position);
    }

    protected abstract void onBindView(V view, E data, int position);

    protected void onBindFooterView(V view, E data, int position) {
    }

    @Override
    public ViewWrapper<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        // One footer view instance is reused across holders; a View can have only one parent, so
        // it is detached from any earlier parent before being wrapped again.
        if (isShowFooter && viewType == TYPE_FOOTER) {
            if (mFooterView != null) {
                if (mFooterView.getParent() != null) {
                    ((ViewGroup) mFooterView.getParent()).removeView(mFooterView);
                }
            } else {
                // Without a custom footer, the default layout is inflated with attachToRoot false,
                // leaving the RecyclerView to attach it.
                mFooterView = (V) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_footer_media, parent, false);
            }
            return new FooterHolder(mFooterView);
        }
        return new ViewWrapper<>(onCreateItemView(parent, viewType));
    }

    /**
     * 创建上拉刷新ViewHolder
     */
    protected V onCreateFooterHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * 获取item视图
     */
    protected abstract V onCreateItemView(ViewGroup parent, int viewType);

    public void setFooterView(boolean isShow) {
        this.isShowFooter = isShow;
        if (isShow) {
            // With 5 items, showing the footer makes the count 6 and notifies an insert at
            // position 5.
            notifyItemInserted(getItemCount() - 1);
        } else {
            // After the flag is cleared, the count equals the item count, which is the old footer
            // position: with 5 items, position 5 is reported removed.
            notifyItemRemoved(getItemCount());
        }
    }

    public void setFooterView(View view) {
        // Unchecked cast to V; passing null hides the footer and leaves onCreateViewHolder to
        // inflate the default footer the next time the footer is shown.
        mFooterView = (V) view;
        if (mFooterView != null) {
            isShowFooter = true;
            notifyItemInserted(getItemCount() - 1);
        } else {
            isShowFooter = false;
            notifyItemRemoved(getItemCount());
        }
    }

    public void setOnItemClickListener(ItemClickListener<E> itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setOnLongItemClickListener(LongItemClickListener<E> itemClickListener) {
        mLongItemClickListener = itemClickListener;
    }

    /////////////////////////////////////////////////////////////////////////
    // 内部类
    /////////////////////////////////////////////////////////////////////////
    public class FooterHolder extends ViewWrapper<V> {

        public FooterHolder(@NonNull V view) {
            super(view);
        }
    }

    public interface ItemClickListener<T> {
        void onItemClick(View view, T data, int index);
    }

    public interface ViewClickListener<T> {
        void onViewClick(View view, T data, int index);
    }

    public interface LongItemClickListener<T> {
        void onItemLongClick(View view, T data, int index);
    }
}
