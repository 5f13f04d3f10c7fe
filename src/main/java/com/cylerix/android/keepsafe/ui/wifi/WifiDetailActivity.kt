/*
 * Shows details of the connected Wi-Fi network and keeps a stored best value for each network.
 * initData reads the connection through WifiHelper and fills in the signal, encryption, BSSID, IP
 * and any saved maximum. It then starts the speed presenter's timer, so it depends on
 * initPresenter having already created that presenter; otherwise the null check skips the timer.
 * Each timer tick writes to KeyValueStore and keeps the largest elapsed time seen, under a key
 * built from the network key.
 */
package com.cylerix.android.keepsafe.ui.wifi

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import app.storage.FileUtil
import app.storage.KeyValueStore
import app.network.check.SpeedTestPresenter
import app.network.check.SpeedTestPresenterImpl
import app.network.check.SpeedTestView
import app.ads.interstitial.WifiHelper
import app.ads.interstitial.isSamsungJSeries
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.activity_wifi_detail.*

class WifiDetailActivity : BaseActivity(), SpeedTestView {

    private var wifiHelper: WifiHelper? = null
    private var speedPresenter: SpeedTestPresenter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_detail
    }

    override fun initData() {
        wifiHelper = WifiHelper(this)
        // With no connection info the whole block is skipped, so the fields keep their layout text
        // and the timer is never started.
        wifiHelper?.wifiInfo?.let {
            // calculateSignalLevel with 100 levels returns 0 to 99, so the strongest signal shows
            // as 99%.
            val level = WifiManager.calculateSignalLevel(it.rssi, 100)
            tv_wifi_signal_level?.text = "$level%"
            if (isSamsungJSeries()) {
                ll_way_of_encryption?.visibility = View.GONE
            } else {
                ll_way_of_encryption?.visibility = View.VISIBLE
                // If no saved configuration matches the SSID, the encryption field keeps its
                // layout text.
                val wifiConfig = wifiHelper?.getWifiConfiguration(it.ssid)
                if (wifiConfig != null) {
                    tv_way_of_encryption?.text = getString(getEncryptionStringRes(wifiConfig))
                }
            }
            tv_mac_add?.text = it.bssid
            tv_ip_add?.text = wifiHelper?.getIpAddress()
            val speed = KeyValueStore.getInstance().getLong("wifi_max_speed${wifiHelper?.getNetworkKey()}", 0L)
            // The default 0 means nothing has been stored for this network yet.
            if (speed > 0) {
                onSpeedChanged(speed)
            } else {
                tv_max_speed?.text = "- -"
            }
            speedPresenter?.startTimer()
        }
    }

    override fun initListener() {
    }

    override fun initPresenter() {
        speedPresenter = SpeedTestPresenterImpl(applicationContext, this)
    }

    override fun onTimeChanged(time: Long) {
    }

    override fun onProgressChanged(progress: Long) {
    }

    override fun onSpeedChanged(speed: Long) {
        val unit = FileUtil.getSizeUnit(speed)
        tv_max_speed?.text = "${FileUtil.formatSize(speed, "%.2f")}$unit/s"
    }

    // The tick time goes under the bare network key, which is a different key from the prefixed
    // maximum.
    override fun onTimerTick(time: Long) {
        KeyValueStore.getInstance().putLong(wifiHelper?.getNetworkKey(), time)
        saveMaxSpeed()
    }

    private fun saveMaxSpeed() {
        val outValue = KeyValueStore.getInstance().getLong("wifi_max_speed${wifiHelper?.getNetworkKey()}", 0L)
        var elapsedTime: Long = 0
        speedPresenter?.let {
            elapsedTime = it.getElapsedTime()
        }
        // This is a running maximum: stored 300 and elapsed 500 writes 500, while stored 500 and
        // elapsed 300 leaves it unchanged.
        if (outValue < elapsedTime) {
            KeyValueStore.getInstance().putLong("wifi_max_speed${wifiHelper?.getNetworkKey()}", elapsedTime)
        }
    }

    private fun getEncryptionStringRes(wifiConfig: WifiConfiguration): Int {
        var string = R.string.WiFiSafety_noencryption
        // Codes other than 1 to 4 keep the default, which is the same string as code 1.
        when (WifiHelper.getSecurityType(wifiConfig)) {
            1 -> string = R.string.WiFiSafety_noencryption
            2 -> string = R.string.WiFiSafety_wep
            3 -> string = R.string.WiFiSafety_wpa
            4 -> string = R.string.WiFiSafety_ap
        }
        return string
    }

    override fun initViews(savedInstanceState: Bundle?) {
        trackEvent("WiFiSafety_Detail_Show")
        initToolbar()
        titleBar.setSubPageTitle(R.string.WiFiSafety_WiFiDetails)
    }
}
