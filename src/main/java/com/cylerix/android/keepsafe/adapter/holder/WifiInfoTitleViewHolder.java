package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.view.View;

import com.cylerix.android.keepsafe.data.WifiInfo;
import com.cylerix.android.keepsecure.R;

/** A section title row (free / password hotspots) of the Wi-Fi list: only its text. */
public class WifiInfoTitleViewHolder extends WifiInfoViewHolder {

    public WifiInfoTitleViewHolder(Context context) {
        super(context);
        findViewById(R.id.tv_wifi_detail).setVisibility(View.GONE);
    }

    @Override
    public void bind(WifiInfo data) {
        ((android.widget.TextView) findViewById(R.id.tv_wifi_ssid)).setText(data.getSsid());
    }
}
