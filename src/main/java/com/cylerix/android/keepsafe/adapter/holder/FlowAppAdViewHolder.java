package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.widget.RelativeLayout;

import com.cylerix.android.keepsafe.data.FlowAppInfo;
import com.cylerix.android.keepsecure.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;

/** The ad row at the top of the traffic ranking; it stays hidden until an ad is put into it. */
public class FlowAppAdViewHolder extends BaseHolder<FlowAppInfo> {
    RelativeLayout layoutAd;
    UnifiedNativeAdView unifiedNativeAdView;

    public FlowAppAdViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_flow_app_ad;
    }

    @Override
    public void bind(FlowAppInfo data) {
    }
}
