/*
 * Binds one FlowAppInfo into item_flow_app_info: its icon, its name, its traffic formatted as a
 * file size, and a progress bar set to this app's share of allFlow. setAllFlow has to be called
 * before bind, because the percentage uses whatever total is stored at that moment.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.FlowAppInfo;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;

/** One app in the traffic ranking: icon, name, bytes used and its share of the total. */
public class FlowAppInfoViewHolder extends BaseHolder<FlowAppInfo> {
    /**
     * Total traffic the percentages are based on; it stays 0 until set, and then every bar shows
     * 0.
     */
    private long allFlow;

    public FlowAppInfoViewHolder(Context context) {
        super(context);
    }

    public void setAllFlow(long allFlow) {
        this.allFlow = allFlow;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_flow_app_info;
    }

    @Override
    public void bind(FlowAppInfo data) {
        ((ImageView) findViewById(R.id.iv_app_icon)).setImageDrawable(data.getIcon());
        ((TextView) findViewById(R.id.tv_app_name)).setText(data.getName());
        ((TextView) findViewById(R.id.tv_app_flow)).setText(Formatter.formatFileSize(getContext(), data.getFlow()));
        ((ProgressBar) findViewById(R.id.pb_app_flow)).setProgress(allFlow > 0 ? (int) (data.getFlow() * 100 / allFlow) : 0);
    }
}
