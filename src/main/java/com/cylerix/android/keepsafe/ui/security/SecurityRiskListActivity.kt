/*
 * Lists the apps returned by AppInstallReceiver.getRiskApps under an inflated header view, and
 * opens the system settings page of a tapped app. initView creates the lateinit
 * securityRiskAdapter and attaches it, and initData fills it, so initData must not run before
 * initView.
 */
package com.cylerix.android.keepsafe.ui.security

import android.os.Bundle
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepsafe.adapter.SecurityRiskAdapter
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.activity_security_risk_list.*
import com.pelrivik.android.base.utils.PermissionsHelper

class SecurityRiskListActivity : BaseActivity() {
    lateinit var securityRiskAdapter: SecurityRiskAdapter

    override fun initData() {
        securityRiskAdapter.setNewData(AppInstallReceiver.getRiskApps())
    }

    override fun initListeners() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        initToolbar()
        pageHelper.setSubPageTitle(R.string.safety_txt_Authorityrisk7)
        val mInflater = LayoutInflater.from(this)
        val headerView = mInflater.inflate(R.layout.layout_security_risk_header, null)
        securityRiskAdapter = SecurityRiskAdapter()
        securityRiskAdapter.addHeaderView(headerView)
        // The tapped row's package name is the only app data handed to openAppSettings, with -1 as
        // its second argument.
        securityRiskAdapter.setOnItemClickListener { _, _, position ->
            val pkg = securityRiskAdapter.data[position].packageName
            PermissionsHelper.openAppSettings(this, -1, pkg)
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = securityRiskAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_security_risk_list
    }

    override fun onRelease() {
    }
}
