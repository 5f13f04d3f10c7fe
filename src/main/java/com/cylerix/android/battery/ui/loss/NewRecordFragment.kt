/*
 * Shows the latest battery-health estimate: total capacity, health percentage, remaining capacity,
 * charge progress and a clipped battery graphic. Values are read once when the view is built, from
 * the key-value store, CommonUtils and PhoneStatusManager's shared state. A reused dialog lets the
 * user edit the shown capacity.
 */
package com.cylerix.android.battery.ui.loss

import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import com.cylerix.android.battery.R
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.battery.data.PhoneStatusManager
import com.cylerix.android.battery.ui.dialog.CapacityDialog
import com.cylerix.android.battery.util.CommonUtils
import kotlinx.android.synthetic.main.fragment_new_record.*

class NewRecordFragment : BaseFragment() {

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        hideTitleBar()
        hideStatusBar()
        refreshBatteryInfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_record
    }

    override fun onResume() {
        super.onResume()
        // Because of the pager's resume-only-current behavior, this event fires each time this
        // page becomes the visible one.
        onClickEvent("BatteryDoctor_Healthy_NewRecord_Show")
    }

    override fun initListeners() {
        fix_capacity.setOnClickListener {
            showCapacityDialog()
        }
    }

    override fun initData() {}
    private var batteryCapacity = 0
    private var health = 100
    private fun refreshBatteryInfo() {
        batteryCapacity = CommonUtils.getUserCapacity(context).toInt()
        total_capacity.text = batteryCapacity.toString()
        // A stored flag of 0, which is also the default when absent, means no estimate exists yet.
        // In that case every figure shows a placeholder and a first-run prompt.
        if (KeyValueStore.getInstance().getIntWithDefault("is_estimate_health", 0) == 0) {
            health_value.text = "--"
            symbol.visibility = View.INVISIBLE
            health_desc.setText(R.string.BatteryProtection_First)
            current_capacity.text = "--"
            chargedTime.text = "--"
            chargePercent.text = "--"
        } else {
            health = KeyValueStore.getInstance().getIntWithDefault("battery_health", 100)
            health_value.text = health.toString()
            symbol.visibility = View.VISIBLE
            // Remaining capacity scales the total by health: 4000 at 85 gives 3400. The float
            // division keeps the fraction until the final truncation.
            current_capacity.text = (batteryCapacity * health / 100f).toInt().toString()
            // Charge figures appear only while charging and after PhoneStatusManager has recorded
            // an update time. Otherwise they show placeholders.
            if (PhoneStatusManager.updateTime!=0L && PhoneStatusManager.charging) {
                chargedTime.text = CommonUtils.formatDuration(System.currentTimeMillis() - PhoneStatusManager.updateTime)
                chargePercent.text = (PhoneStatusManager.batteryLevel - PhoneStatusManager.chargeType).toString()
            } else {
                chargedTime.text = "--"
                chargePercent.text = "--"
            }
            val layerDrawable = clip_battery.drawable as LayerDrawable
            val clipDrawable = layerDrawable.findDrawableByLayerId(R.id.clip_drawable) as ClipDrawable
            // Full health fills the clip up to 95% of its range.
            clipDrawable.level = (health / 100f * 95 * 100).toInt()
        }
    }

    private var capacityInput: CapacityDialog? = null
    private fun showCapacityDialog() {
        // The dialog is built once, so its initial text is the capacity at first open; later opens
        // reuse it.
        if (capacityInput == null) {
            capacityInput = CapacityDialog(batteryCapacity.toString())
        }
        // Confirming updates only the displayed total; batteryCapacity and current_capacity keep
        // their earlier values.
        capacityInput?.confirmClick = {
            total_capacity.text = it
        }
        activity?.supportFragmentManager?.let {
            capacityInput?.show(it, "")
        }
    }
}
