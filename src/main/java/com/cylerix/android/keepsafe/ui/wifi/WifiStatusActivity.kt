package com.cylerix.android.keepsafe.ui.wifi

import android.content.Intent
import android.os.Bundle
import app.ads.interstitial.WifiHelper
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.activity_wifi_status.*

/**
 * Wi-Fi safety: the connected network, its encryption and the verdict (open and WEP networks are
 * unsafe), with the speed test and the device list. Opened from the Features tab once location is
 * granted (extra wifi_page_from).
 */
class WifiStatusActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_wifi_status

    override fun initView(savedInstanceState: Bundle?) {
        initToolbar()
        titleBarView.setSubPageTitle(R.string.WiFiSafety_WiFiDetails)
    }

    override fun initData() {
        val helper = WifiHelper(this)
        if (!helper.isWifiConnected) {
            tv_ssid.text = ""
            tv_encryption.text = ""
            tv_verdict.setText(R.string.Safety_WiFiProtecteunlink)
            return
        }
        tv_ssid.text = helper.ssid
        // A network without a saved configuration cannot be rated and counts as protected.
        val type = helper.getConfiguration(helper.ssid)?.let { WifiHelper.WifiEncryptionResolver.getEncryptionType(it) } ?: 0
        tv_encryption.setText(
            when (type) {
                1 -> R.string.WiFiSafety_noencryption
                2 -> R.string.WiFiSafety_wep
                3 -> R.string.WiFiSafety_wpa
                4 -> R.string.WiFiSafety_ap
                else -> R.string.no_data
            }
        )
        tv_verdict.setText(
            when (type) {
                1 -> R.string.Safety_WiFINopassword
                2 -> R.string.Safety_WiFIDangerous
                else -> R.string.Safety_Safety
            }
        )
    }

    override fun initListener() {
        btn_speed.setOnClickListener { startActivity(Intent(this, WifiSpeedActivity::class.java)) }
        btn_devices.setOnClickListener { startActivity(Intent(this, WifiShareInfoActivity::class.java)) }
    }
}
