package com.cylerix.android.keepsafe.ui.wifi

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.ads.interstitial.WifiHelper
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.activity_wifi_safeguard.*

/**
 * Wi-Fi protection: turns it on for the connected network by saving its name as "safe_wifi_name",
 * which the safety checks compare with the current SSID (the "Wi-Fi protection is off" item).
 * Opened for a result from the ignore list, which reloads itself afterwards.
 */
class WifiSafeguardActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_wifi_safeguard

    override fun initView(savedInstanceState: Bundle?) {
        initToolbar()
    }

    override fun initData() {
        val helper = WifiHelper(this)
        if (!helper.isWifiConnected) {
            tv_state.setText(R.string.Safety_WiFiProtecteunlink)
            btn_protect.visibility = View.GONE
            return
        }
        val ssid = helper.ssid
        tv_ssid.text = ssid
        val on = ssid == KeyValueStore.getInstance().getString("safe_wifi_name", "")
        tv_state.setText(if (on) R.string.wifi_safety_nofity_enabled else R.string.Safety_WiFiProtecteunopen)
        btn_protect.visibility = if (on) View.GONE else View.VISIBLE
        btn_protect.setOnClickListener {
            KeyValueStore.getInstance().putString("safe_wifi_name", ssid)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
