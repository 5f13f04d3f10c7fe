/*
 * Rows are made by inflating the view type itself as a layout resource, and each row is bound by
 * handing the item at its position to the subclass's convert, always with isScrolling false.
 */
package app.ads.interstitial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * List adapter over a caller-owned list. Subclasses return the row layout id as the view type
 * (getItemViewType) and fill each row in convert.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    protected Context mContext;
    /**
     * Kept by reference, so changes to the caller's list show only after the caller notifies the
     * adapter.
     */
    protected List<T> mDatas;

    public BaseListAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void convert(ItemViewHolder holder, T item, int position, boolean isScrolling);

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false, the parent's layout params apply and RecyclerView attaches the
        // row itself.
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position, false);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so no row is ever bound.
        return mDatas == null ? 0 : mDatas.size();
    }
}
