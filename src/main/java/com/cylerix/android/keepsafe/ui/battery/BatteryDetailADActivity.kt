/*
 * Shows the power-saving result screen with an optional count of closed apps, plus battery
 * temperature, voltage and capacity pushed by BatteryCommand events. A section of network, GPS and
 * Bluetooth toggles appears only when the CPU temperature reading is low enough. initListeners
 * decides which rows appear, and initData wires their clicks, the event stream and a Bluetooth
 * broadcast receiver. onResume re-reads device states so the checkboxes match after returning from
 * system settings. An optional ad object is shown when present and destroyed in onDestroy, where
 * the receiver is also unregistered.
 */
package com.cylerix.android.keepsafe.ui.battery

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.battery.ui.loss.LossActivity
import com.cylerix.android.battery.ui.mode.ModeActivity
import com.cylerix.android.keepsafe.command.BatteryCommand
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_battery_detail_ad.*
import com.cylerix.android.keepsafe.util.Battery
import lib.app.module.feature.util.ad.NativeAdHandle
import com.cylerix.android.keepsafe.manager.CpuTempManager
import com.pelrivik.android.base.EventBus
import app.storage.NetworkUtil
import java.text.DecimalFormat

class BatteryDetailADActivity : BaseActivity() {
    /**
     * Shown by updateAdView when not null; onDestroy releases it only if it is a NativeAdHandle.
     */
    private var adObject: Any? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_detail_ad
    }

    override fun initListeners() {
        // A value of 0, which is also the default when the extra is missing, hides the closed-apps
        // line.
        val intParam = intent.getIntExtra("intent_param_appnum", 0)
        if (intParam != 0) {
            tv_time?.visibility = View.VISIBLE
            tv_time?.text = getString(R.string.PowerSaving_Closed, intParam.toString())
        } else {
            tv_time?.visibility = View.GONE
        }

        var isShowCloseDevices = true
        // Readings of 30 or below allow the section. Above 30 it stays hidden and device states
        // are not checked.
        if (CpuTempManager.getCpuTemperature() <= 30) {
            isShowCloseDevices = true
        } else {
            isShowCloseDevices = false
        }
        setCloseDevicesVisible(isShowCloseDevices)

        if (isShowCloseDevices) {
            val netopen = NetworkUtil.isNetworkOpen()
            val gpsopen = PermissionsHelper.isGpsOpen(this)
            val bluopen = isBluetoothEnabled()
            if (!netopen && !gpsopen && !bluopen) {
                isShowCloseDevices = false
                setCloseDevicesVisible(isShowCloseDevices)
            } else {
                // Each row has its own limit and rereads the temperature: network needs 10 or
                // below, Bluetooth 20 and GPS 30. With a reading of 25 only GPS can show, and if
                // GPS is off the check below hides the whole section.
                ll_net?.visibility = if (netopen && CpuTempManager.getCpuTemperature() <= 10) View.VISIBLE else View.GONE
                layoutBluetooth?.visibility = if (bluopen && CpuTempManager.getCpuTemperature() <= 20) View.VISIBLE else View.GONE
                layoutGPS?.visibility = if (gpsopen && CpuTempManager.getCpuTemperature() <= 30) View.VISIBLE else View.GONE

                if (ll_net?.visibility == View.GONE && layoutBluetooth?.visibility == View.GONE && layoutGPS?.visibility == View.GONE) {
                    setCloseDevicesVisible(false)
                }
            }
        }

        updateAdView()
    }

    override fun initData() {
        ll_battery_status?.setOnClickListener {
            openActivity(LossActivity::class.java)
        }

        ll_battery_more?.setOnClickListener {
            openActivity(ModeActivity::class.java)
        }

        ll_net?.setOnClickListener {
            PermissionsHelper.openNetworkSettings(this)
        }
        // The result is not handled here; onResume refreshes cbGPS when the user comes back.
        layoutGPS.setOnClickListener {
            startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 887)
        }
        // The checkbox is not set here; it follows the adapter's state through bluetoothReceiver.
        // Without an adapter the click does nothing.
        layoutBluetooth.setOnClickListener {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            if (adapter != null) {
                if (isBluetoothEnabled()) adapter.disable() else adapter.enable()
            }
        }

        // Events are bound to the activity lifecycle and delivered on the main thread, and the
        // empty handler drops errors. The receiver registered next is unregistered in onDestroy.
        EventBus.getInstance().toObservable(BatteryCommand::class.java)
            .compose(bindLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateBatteryInfo(it) }, { })
        // 蓝牙广播
        bluetoothReceiver?.register(this)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        initTitleBar()
        headerView.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_blue_start))
        titleBarView.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_blue_start))
        titleBarView.setSubPageTitle(R.string.PowerSaving)
    }

    override fun initObservers() {
    }


    /**
     * 更新广告view
     */
    fun updateAdView() {
        if (adObject != null) {
            ad_view_item.visibility = View.VISIBLE
        }
        loadAd()
    }

    fun loadAd() {
    }

    override fun onResume() {
        super.onResume()
        // Only visible rows are refreshed, and each uses the live device state.
        if (ll_net?.visibility == View.VISIBLE) {
            cb_net?.isChecked = NetworkUtil.isNetworkOpen()
        }
        if (layoutGPS?.visibility == View.VISIBLE) {
            cbGPS?.isChecked = PermissionsHelper.isGpsOpen(this)
        }
        if (layoutBluetooth?.visibility == View.VISIBLE) {
            cbBluetooth?.isChecked = isBluetoothEnabled()
        }
    }

    override fun finish() {
        super.finish()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in initData.
        bluetoothReceiver?.unregister(this)
        super.onDestroy()
        L.d("Battery onDestroy")
        adObject?.let {
            // Teardown errors are caught and logged instead of propagating out of onDestroy.
            try {
                println("onDestroy native start")
                when (it) {
                    is NativeAdHandle -> {
                        it.destroy()
                    }
                }
            } catch (e: Exception) {
                L.d("onDestroy 异常 $e")
            }
        }
    }

    override fun onStop() {
        super.onStop()
        L.d("Battery onStop")
    }

    fun updateBatteryInfo(command: BatteryCommand?) {
        if (command == null) {
            return
        }
        val decimalFormat = DecimalFormat("0.0")
        // Temperature is divided by 10 and voltage by 1000, each shown to one decimal: 365 shows
        // 36.5 and 4123 shows 4.1. Capacity is Battery.getBatteryCapacity scaled by the percent
        // and truncated, so 4000 at 55 percent shows 2200.
        this.tv_temperature?.text = decimalFormat.format(command.getTemperature() / 10.0).toString()
        this.tv_voltage?.text = decimalFormat.format(command.getVoltage() / 1000.0).toString()
        this.tv_capacity?.text = (Battery.getBatteryCapacity(this) * command.getPercent().toDouble() / 100.0).toInt().toString()
    }

    /**
     * 设置关闭耗电设备区域是否可见
     */
    fun setCloseDevicesVisible(isVisible: Boolean) {
        // The title, divider and content switch together, and v_null takes the opposite state.
        this.ll_close_devices_title?.visibility = if (isVisible) View.VISIBLE else View.GONE
        this.v_close_devices_line?.visibility = if (isVisible) View.VISIBLE else View.GONE
        this.ll_close_devices_content?.visibility = if (isVisible) View.VISIBLE else View.GONE

        this.v_null?.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    /**
     * 蓝牙广播
     */
    private val bluetoothReceiver = object : BluetoothStateBroadcastReceive() {

        // Reacts only to ACTION_STATE_CHANGED. STATE_OFF and STATE_ON set cbBluetooth, while
        // transitional states and the missing-extra default 0 leave it unchanged.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            val action = intent.action
            intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)
            if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    BluetoothAdapter.STATE_OFF -> cbBluetooth?.isChecked = false
                    BluetoothAdapter.STATE_ON -> cbBluetooth?.isChecked = true
                }
            }
        }
    }

    companion object {
        /**
         * 蓝牙是否开启
         */
        fun isBluetoothEnabled(): Boolean {
            // A device with no Bluetooth adapter counts as disabled.
            val adapter = BluetoothAdapter.getDefaultAdapter()
            return if (adapter == null) false else adapter.isEnabled
        }
    }

}
