/*
 * Shows the download speed for the Wi-Fi network the device is on. initData fills in the SSID and
 * shows the last value stored under that SSID in KeyValueStore, or a placeholder when there is
 * none, then starts the presenter's timer. The presenter calls back into the view methods, which
 * draw the value on the UI thread. onTimerTick writes its value back under the same SSID key, so
 * the next opening starts from it.
 */
package com.cylerix.android.keepsafe.ui.wifi

import android.os.Bundle
import app.network.check.SpeedTestPresenter
import app.network.check.SpeedTestPresenterImpl
import app.network.check.SpeedTestView
import app.ads.interstitial.WifiHelper
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import app.storage.FileUtil
import app.storage.KeyValueStore
import kotlinx.android.synthetic.main.activity_wifi_speed.*

class WifiSpeedActivity : BaseActivity(), SpeedTestView {


    private var presenter: SpeedTestPresenter? = null

    private var wifiInfoHelper: WifiHelper? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_speed
    }

    override fun initData() {
        wifiInfoHelper = WifiHelper(this)
        // When getWifiInfo returns null the method returns here, so the SSID and speed views keep
        // their layout defaults and the timer is not started.
        if (wifiInfoHelper?.getWifiInfo() == null) return
        tv_ssid?.text = wifiInfoHelper?.getSsid()
        // The default of 0L is returned when nothing is stored for this SSID, and that leads to
        // the placeholder branch.
        val speed = KeyValueStore.getInstance().getLongMmkv(wifiInfoHelper?.getSsid(), 0L)
        if (speed > 0L) {
            onTimeChanged(speed)
        } else {
            // 没有记录过的速度时显示占位符
            tv_speed?.text = "- -"
        }
        // Does nothing if initPresenter has not run yet, because presenter is still null.
        presenter?.startTimer()
    }

    override fun initPresenter() {
        presenter = SpeedTestPresenterImpl(applicationContext, this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        trackEvent("WiFiSafety_Speed_Show")
        initToolbar()
        titleBarView.setSubPageTitle(R.string.WiFiSafety_SpeedDetection)
        contentLayout.setBackgroundColor(resources.getColor(R.color.gradient_blue_start))
        titleBarView.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))
    }

    override fun onProgressChanged(speed: Long) {
        runOnUiThread {
            // The number is formatted to two decimals by FileUtil.formatSize, and the unit from
            // getSizeUnit gets "/s" added; onTimeChanged draws the same way.
            val total = FileUtil.getSizeUnit(speed)
            tv_speed?.text = FileUtil.formatSize(speed, "%.2f")
            tv_speed_postfix?.text = "$total/s"
            aniView?.setProgress(speed)
        }
    }

    override fun onTimeChanged(speed: Long) {
        // runOnUiThread lets these callbacks arrive from any thread while the views are only
        // touched on the main thread.
        runOnUiThread {
            val total = FileUtil.getSizeUnit(speed)
            tv_speed?.text = FileUtil.formatSize(speed, "%.2f")
            tv_speed_postfix?.text = total + "/s"
            aniView?.setProgress(speed)
        }
    }

    override fun onSpeedChanged(growth: Long) {

    }

    override fun onTimerTick(currentTime: Long) {
        // This overwrites the value that initData reads for this SSID.
        KeyValueStore.getInstance().putLong(wifiInfoHelper?.getSsid(), currentTime)
    }

    override fun onDataEmpty() {
    }

}
