/*
 * Recycler adapter that shows IntruderPhotoModel items in ItemIntruderHolder rows created from the
 * parent's context.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.ItemIntruderHolder;
import com.cylerix.android.keepsafe.data.model.IntruderPhotoModel;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;
import com.pelrivik.android.base.utils.L;

public class IntruderListAdapter extends BaseRecyclerAdapter<IntruderPhotoModel, ItemIntruderHolder> {
    @Override
    protected void onBindView(ItemIntruderHolder itemIntruderHolder, IntruderPhotoModel intruderPhotoModel, int i) {
        // Logs on every bind call, so the message repeats once per bound row.
        L.log("IntruderListAdapter  onBindView");
        itemIntruderHolder.bindData(intruderPhotoModel);
    }

    @Override
    protected ItemIntruderHolder onCreateItemView(ViewGroup viewGroup, int i) {
        return new ItemIntruderHolder(viewGroup.getContext());
    }
}
