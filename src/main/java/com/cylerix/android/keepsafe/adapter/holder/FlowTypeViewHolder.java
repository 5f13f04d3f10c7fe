/*
 * Binds one FlowType into item_flow_type, with its icon resource and its name. When
 * FlowTypeAdapter.item_width, a static value shared by all rows, is positive, the row first gets
 * that width and wraps its height. With a width of 0 or less, the row keeps its current layout
 * params.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.adapter.FlowTypeAdapter;
import com.cylerix.android.keepsafe.data.FlowType;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;

/** One row of the traffic-source popup: the source's icon and name, as wide as the popup's list. */
public class FlowTypeViewHolder extends BaseHolder<FlowType> {

    public FlowTypeViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_flow_type;
    }

    @Override
    public void bind(FlowType data) {
        if (FlowTypeAdapter.item_width > 0) {
            setLayoutParams(new ViewGroup.LayoutParams(FlowTypeAdapter.item_width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ((ImageView) findViewById(R.id.iv_flow_type_icon)).setImageResource(data.getResId());
        ((TextView) findViewById(R.id.tv_flow_type_name)).setText(data.getName());
    }
}
