/*
 * Inflates layout_scan_list into itself and routes clicks from four item rows and two buttons
 * through one handler to a single ScanCallback. Each item row records a fixed type code and
 * reports it at once. The continue button later reports whichever code was recorded last, and the
 * close button reports only the event.
 */
package com.cylerix.android.keepsafe.ui.wifi

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import app.ads.interstitial.WifiHelper
import com.cylerix.android.keepsecure.R

class SafeScanView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs), View.OnClickListener {

    /**
     * This init block runs before the property initializers below, so any value initView assigned
     * to selectedType or scanCallback would be reset afterwards.
     */
    init {
        initView()
    }

    /**
     * Stays 0 until a row is tapped, so onGoOn can be given 0.
     */
    private var selectedType = 0

    private var scanCallback: ScanCallback? = null

    fun initView() {
        WifiHelper(getContext())
        LayoutInflater.from(context).inflate(R.layout.layout_scan_list, this)
        findViewById<View>(R.id.rl_item_1)?.setOnClickListener(this)
        findViewById<View>(R.id.rl_item_2)?.setOnClickListener(this)
        findViewById<View>(R.id.rl_item_4)?.setOnClickListener(this)
        findViewById<View>(R.id.rl_item_5)?.setOnClickListener(this)
        findViewById<View>(R.id.btn_go_on)?.setOnClickListener(this)
        findViewById<View>(R.id.btn_wifi_close)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_item_1 -> {
                selectedType = 4
                scanCallback?.onItemClick(4)
            }
            R.id.rl_item_2 -> {
                selectedType = 5
                scanCallback?.onItemClick(5)
            }
            R.id.rl_item_4 -> {
                selectedType = 7
                scanCallback?.onItemClick(7)
            }
            R.id.rl_item_5 -> {
                selectedType = 8
                scanCallback?.onItemClick(8)
            }
            R.id.btn_go_on -> {
                scanCallback?.onGoOn(selectedType)
            }
            R.id.btn_wifi_close -> {
                scanCallback?.onClose()
            }
        }
    }

    /**
     * Only the first callback is kept, and any later call is ignored, so there is no way to
     * replace it.
     */
    fun setOnScanCallBack(onScanCallBack: ScanCallback) {
        if (scanCallback == null) {
            scanCallback = onScanCallBack
        }
    }

    interface ScanCallback {
        fun onItemClick(type: Int)

        fun onGoOn(type: Int)
        fun onClose()
    }

    companion object
}
