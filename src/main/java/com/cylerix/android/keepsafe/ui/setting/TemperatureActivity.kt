/*
 * Lets the user choose Celsius or Fahrenheit for temperatures. The choice is stored under
 * Temperature_setting as Temperature_C or Temperature_F, and any stored value other than
 * Temperature_C shows as Fahrenheit. Each click switches the check marks, saves the choice,
 * rebuilds the notification through RemoteViewManager and logs an event.
 */
package com.cylerix.android.keepsafe.ui.setting

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsecure.R as SecureR
import app.storage.KeyValueStore

class TemperatureActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return SecureR.layout.activity_temperature
    }

    override fun initPresenter() {
    }

    override fun initViews(bundle: Bundle?) {
        initToolbar()

        titleBar.setSubPageTitle(SecureR.string.ChargeProtection_Temperature)
    }

    override fun initData() {
    }

    override fun bindListeners() {
        findViewById<View>(R.id.ll_c).setOnClickListener {
            onCelsiusClick(it)
        }
        findViewById<View>(R.id.ll_f).setOnClickListener {
            onFahrenheitClick(it)
        }
        // The starting check mark is set here; a missing value defaults to Temperature_C, so a
        // fresh install shows Celsius selected.
        if (TextUtils.equals(
                KeyValueStore.getInstance().getString("Temperature_setting", "Temperature_C"),
                "Temperature_C"
            )
        ) {
            findViewById<View>(R.id.img_c).visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps both rows the same size whichever mark is shown.
            findViewById<View>(R.id.img_f).visibility = View.INVISIBLE

        } else {
            findViewById<View>(R.id.img_c).visibility = View.INVISIBLE
            findViewById<View>(R.id.img_f).visibility = View.VISIBLE
        }
    }

    private fun onCelsiusClick(view: View) {
        findViewById<View>(R.id.img_c).visibility = View.VISIBLE
        findViewById<View>(R.id.img_f).visibility = View.INVISIBLE
        // The value is saved before buildNotification, so the rebuild comes after the new unit is
        // stored.
        KeyValueStore.getInstance().putString("Temperature_setting", "Temperature_C")
        RemoteViewManager.instance.buildNotification()
        trackEvent("More_Setting_Temperature_C")
    }

    private fun onFahrenheitClick(view: View) {
        findViewById<View>(R.id.img_c).visibility = View.INVISIBLE
        findViewById<View>(R.id.img_f).visibility = View.VISIBLE
        KeyValueStore.getInstance().putString("Temperature_setting", "Temperature_F")
        RemoteViewManager.instance.buildNotification()
        trackEvent("More_Setting_Temperature_F")
    }


}
