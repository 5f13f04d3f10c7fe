/*
 * Recycler adapter that mixes ad rows and app rows, taking each row's view type from the
 * FlowAppInfo's own getType value.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.FlowAppAdViewHolder;
import com.cylerix.android.keepsafe.adapter.holder.FlowAppInfoViewHolder;
import com.cylerix.android.keepsafe.data.FlowAppInfo;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;
import com.pelrivik.android.base.utils.CollectionUtils;

public class FlowAppInfoAdapter extends BaseRecyclerAdapter<FlowAppInfo, BaseHolder> {
    /**
     * Total traffic figure given to each app-row holder when it is created. Set it before rows are
     * created, since existing holders keep the value they received.
     */
    private long mAllFlow;

    @Override
    protected void onBindView(BaseHolder baseHolder, FlowAppInfo flowAppInfo, int i) {
        baseHolder.bindData(flowAppInfo);
    }

    @Override
    public int getItemViewType(int i) {
        FlowAppInfo flowAppInfo;
        // Falls back to the base view type when the data is empty, the position is at or past
        // getItemCount, or the item is null.
        if (!CollectionUtils.isEmpty(getData()) && getItemCount() > i && (flowAppInfo = (FlowAppInfo) getData().get(i)) != null) {
            return flowAppInfo.getType();
        }
        return super.getItemViewType(i);
    }

    @Override
    protected BaseHolder onCreateItemView(ViewGroup viewGroup, int i) {
        // View type 0 is the ad item
        if (i != 0) {
            FlowAppInfoViewHolder flowAppInfoViewHolder = new FlowAppInfoViewHolder(viewGroup.getContext());
            flowAppInfoViewHolder.setAllFlow(this.mAllFlow);
            return flowAppInfoViewHolder;
        }
        return new FlowAppAdViewHolder(viewGroup.getContext());
    }

    public void setAllFlow(long allFlow) {
        this.mAllFlow = allFlow;
    }
}
