/*
 * Lays out a floating charging view that picks one of three charging stages from the battery
 * percent. For that stage it colours one label green and sets one icon. The stored style flag
 * chooses between two sets of view ids, one whose names end in _light and one without. The init
 * block calls an empty init method, and onDestroy releases nothing.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import app.battery.core.module.event.BatteryStateEvent
import app.storage.KeyValueStore
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseFloatView

class ChargeView(context: Context?) : BaseFloatView(context) {

    init {
        init()
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.layout_charge_view
    }

    fun init() {
    }

    override fun onDestroy() {

    }

    private fun setUpCharging(event: BatteryStateEvent) {
        // The choose_style1 key defaults to true when it is absent, so the _light views are used
        // unless the key is stored as false.
        if (KeyValueStore.getInstance().getBoolean("choose_style1", true)) {
            // Below 80 selects the first stage, exactly 100 selects the third stage, and 80 to 99
            // falls to else: for example 85 lights tv_charging_2_light and img_charging_light.
            when {
                event.batteryInfo.percent < 80 -> {
                    findViewById<TextView>(R.id.tv_normal_charge_light).setTextColor(resources.getColor(R.color.charge_green))
                    findViewById<ImageView>(R.id.img_charging_1_light).setImageResource(R.drawable.ic_charging_light)
                }
                event.batteryInfo.percent == 100 -> {
                    findViewById<TextView>(R.id.tv_turbulent_light).setTextColor(resources.getColor(R.color.charge_green))
                    findViewById<ImageView>(R.id.img_charging_3_light).setImageResource(R.drawable.ic_turbulent_flow_light)
                }
                else -> {
                    findViewById<TextView>(R.id.tv_charging_2_light).setTextColor(resources.getColor(R.color.charge_green))
                    findViewById<ImageView>(R.id.img_charging_light).setImageResource(R.drawable.ic_continue_charging_light)
                }
            }
        } else {
            // The stages and thresholds match the branch above; only the view ids differ, and both
            // sets get the same drawables.
            when {
                event.batteryInfo.percent < 80 -> {
                    findViewById<TextView>(R.id.tv_normal_charge).setTextColor(resources.getColor(R.color.charge_green))
                    findViewById<ImageView>(R.id.img_charging_1).setImageResource(R.drawable.ic_charging_light)
                }
                event.batteryInfo.percent == 100 -> {
                    findViewById<TextView>(R.id.tv_turbulent).setTextColor(resources.getColor(R.color.charge_green))
                    findViewById<ImageView>(R.id.img_charging_3).setImageResource(R.drawable.ic_turbulent_flow_light)
                }
                else -> {
                    findViewById<TextView>(R.id.tv_charging_2).setTextColor(resources.getColor(R.color.charge_green))
                    findViewById<ImageView>(R.id.img_charging).setImageResource(R.drawable.ic_continue_charging_light)
                }
            }
        }
    }
}
