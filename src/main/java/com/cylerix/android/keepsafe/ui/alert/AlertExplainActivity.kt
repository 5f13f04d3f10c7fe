/*
 * Explains the fake alarm and opens AlertActivity when the user taps open. On older API levels the
 * tap goes through a camera-permission check first. A granted request opens the alarm directly. A
 * denied request shows a dialog that either asks again or opens the alarm without the permission.
 */
package com.cylerix.android.keepsafe.ui.alert

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.cylerix.android.keepsafe.ViewIds
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.widget.UpDownCommonDialog
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.PermissionsHelper

class AlertExplainActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_alert_explain

    override fun initView(bundle: Bundle?) {
        showTitleBar()
        titleBar.setSubPageTitle(R.string.Fakealarm_title)

        logEvent("Sum_Intruders_Use")
    }

    override fun initObservers() {
    }

    override fun initListener() {
        findViewById<Button>(ViewIds.btn_open).setOnClickListener {
            logEvent("Alarm_Open_Click")
            // From API 23 the alarm opens with no permission check. Below that, the camera
            // permission is checked first and, if it is missing, a single-button dialog offers the
            // request, whose result arrives in the two callbacks below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                openActivity(AlertActivity::class.java)
            } else if (hasCameraPermission()) {
                openActivity(AlertActivity::class.java)
            } else {
                val tag = AlertExplainActivity::class.java.simpleName
                val dialog = UpDownCommonDialog(getString(R.string.Fakealarm_permission), View.OnClickListener {
                    PermissionsHelper.requestPermissions(this, this, arrayOf(Manifest.permission.CAMERA))
                })
                dialog.setConfirmText(getString(R.string.safety_txt_authorityenable))
                dialog.setSingleButton()
                dialog.show(supportFragmentManager, tag)
            }
        }
    }

    override fun initData() {
    }

    /**
     * The alarm opens whatever permissions are in the granted list.
     */
    override fun onPermissionsGranted(i: Int, grantPermissions: MutableList<String>) {
        super.onPermissionsGranted(i, grantPermissions)
        openActivity(AlertActivity::class.java)
    }

    /**
     * One dialog listener asks for the camera again, which can bring the user back here; the other
     * opens the alarm anyway without the permission.
     */
    override fun onPermissionDenied(i: Int, deniedPermissions: MutableList<String>) {
        super.onPermissionDenied(i, deniedPermissions)
        val tag = AlertExplainActivity::class.java.simpleName
        val dialog = UpDownCommonDialog(getString(R.string.Fakealarm_permission_not), View.OnClickListener {
            PermissionsHelper.requestPermissions(this@AlertExplainActivity, this@AlertExplainActivity, arrayOf(Manifest.permission.CAMERA))
        }, View.OnClickListener {
            openActivity(AlertActivity::class.java)
        })
        dialog.setConfirmText(getString(R.string.safety_txt_authorityenable))
        dialog.setCancelText(getString(R.string.dialog_btn_cancel))
        dialog.show(this.supportFragmentManager, tag)
    }

    /**
     * Used only on the pre-API-23 path of the open button.
     */
    fun hasCameraPermission(): Boolean = PermissionsHelper.hasPermissions(this, arrayOf(Manifest.permission.CAMERA))
}
