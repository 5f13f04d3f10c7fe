/*
 * List row holder that inflates the Wi-Fi item layout through getLayoutId and, in bind, fills the
 * name text with the SSID and the detail text with the capability string and signal level.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.content.Context;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.WifiInfo;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;

/** One hotspot in the Wi-Fi list: its name, then its security and signal level. */
public class WifiInfoViewHolder extends BaseHolder<WifiInfo> {

    public WifiInfoViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_wifi_info;
    }

    /**
     * The detail line joins capabilities and level with two spaces, e.g. capabilities "[WPA2]" and
     * level 3 show as "[WPA2]  3".
     */
    @Override
    public void bind(WifiInfo data) {
        ((TextView) findViewById(R.id.tv_wifi_ssid)).setText(data.getSsid());
        ((TextView) findViewById(R.id.tv_wifi_detail)).setText(data.getCapabilities() + "  " + data.getLevel());
    }
}
