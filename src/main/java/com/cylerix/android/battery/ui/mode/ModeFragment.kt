/*
 * Shows four battery-saving modes in a tab layout and records which one the user applies. initView
 * fills the item list and hands it to modeLayout, with the fragment as the selection listener.
 * initTab then picks the starting tab from stored values. Selecting a tab opens one reused
 * ModeDialog. Its confirm and permission callbacks store the current settings under
 * "battery_mode_mine" while "is_first_set_mode" is true, move the layout to the chosen item and
 * log an apply event for that mode.
 */
package com.cylerix.android.battery.ui.mode

import android.os.Bundle
import android.view.View
import com.cylerix.android.battery.R
import com.cylerix.android.battery.ui.dialog.ModeDialog
import com.cylerix.android.battery.widget.ModeLayout
import kotlinx.android.synthetic.main.fragment_mode.*
import com.cylerix.android.battery.model.ModeItem
import com.cylerix.android.battery.util.CommonUtils
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.ui.base.BaseFragment

/**
 * 省电模式
 */
class ModeFragment : BaseFragment(), ModeLayout.OnModeSelectedListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_mode
    }

    /**
     * The order of this list sets each tab's index, and setCurrentTab and indexOf both rely on it:
     * 0 smart, 1 long standby, 2 bed, 3 my mode.
     */
    private val items = ArrayList<ModeItem>()

    // 弹窗
    private var modeDialog: ModeDialog? = null

    override fun onResume() {
        super.onResume()

        onClickEvent("BatteryDoctor_Mode_PowerSavingMode_Show")
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        hideTitleBar()
        hideStatusBar()

        // The list is cleared first so that running initView again does not add the four items
        // twice.
        items.clear()
        items.add(ModeItem(R.drawable.ic_mode_smart, R.string.BatteryProtection_Mode_Smart, R.string.PowerSaving_Smart_Mode_Content))
        items.add(ModeItem(R.drawable.ic_mode_standby, R.string.BatteryProtection_Mode_Long_Standby, R.string.PowerSaving_Ultra_Mode_Content))
        items.add(ModeItem(R.drawable.ic_mode_sleep, R.string.PowerSaving_Bed_Mode, R.string.PowerSaving_Bed_Mode_Content))
        items.add(ModeItem(R.drawable.ic_mode_mine, R.string.BatteryProtection_Mode_MyMode, R.string.PowerSaving_My_Mode_Content))

        modeLayout.setItems(items, this)
    }

    override fun initTab() {
        // A missing flag reads as true, which opens tab 3. Once the flag is false, the stored
        // "battery_mode" is used, still falling back to 3.
        val isFirstSetMode = KeyValueStore.getInstance().getBoolean("is_first_set_mode", true)
        if (isFirstSetMode) {
            modeLayout.setCurrentTab(3)
        } else {
            modeLayout.setCurrentTab(KeyValueStore.getInstance().getIntWithDefault("battery_mode", 3))
        }
    }

    override fun initData() {}

    /**
     * The mode is chosen by titleRes, so a null item or an unknown title falls through to mode 3.
     */
    override fun onTabSelected(tabItem: ModeItem?) {
        if (tabItem?.titleRes == R.string.BatteryProtection_Mode_Smart) {
            showModeDialog(0, tabItem)
        } else if (tabItem?.titleRes == R.string.BatteryProtection_Mode_Long_Standby) {
            showModeDialog(1, tabItem)
        } else if (tabItem?.titleRes == R.string.PowerSaving_Bed_Mode) {
            showModeDialog(2, tabItem)
        } else {
            showModeDialog(3, tabItem)
        }
    }

    private fun showModeDialog(position: Int, tabItem: ModeItem?) {
        // The dialog is made once and reused. Each call overwrites modeType and both callbacks, so
        // the latest selection decides what a confirm applies.
        if (modeDialog == null) {
            modeDialog = ModeDialog()
        }
        modeDialog?.let {
            it.modeType = position
            // indexOf gives -1 when tabItem is null or not in items, and that value goes straight
            // to setCurrentTab.
            it.confirmClick = {
                val isFirstSetMode = KeyValueStore.getInstance().getBoolean("is_first_set_mode", true)
                if (isFirstSetMode) {
                    KeyValueStore.getInstance().putObject("battery_mode_mine", CommonUtils.getModeSettings(context))
                }
                modeLayout.setCurrentTab(items.indexOf(tabItem))
                applyMode(position)
            }
            it.permissionOpen = {
                val isFirstSetMode = KeyValueStore.getInstance().getBoolean("is_first_set_mode", true)
                if (isFirstSetMode) {
                    KeyValueStore.getInstance().putObject("battery_mode_mine", CommonUtils.getModeSettings(context))
                }
                modeLayout.setCurrentTab(items.indexOf(tabItem))
                applyMode(position)
            }

            // Without an attached activity, nothing is shown and neither callback can fire.
            activity?.supportFragmentManager?.let { supportFragmentManager ->
                it.show(supportFragmentManager, "")
            }
        }
    }

    /**
     * This only logs an analytics event. Positions outside 0..3 log nothing.
     */
    private fun applyMode(position: Int) {
        // 记录选择模式
        when (position) {
            0 -> {
                onClickEvent("Battery_Mode1_Apply")
            }
            1 -> {
                onClickEvent("Battery_Mode2_Apply")
            }
            2 -> {
                onClickEvent("Battery_Mode3_Apply")
            }
            3 -> {
                onClickEvent("Battery_ModeDefault_Apply")
            }
        }
    }
}
