/*
 * Shows a scan result for one installed app, named by the extras extra_pkg_name and
 * extra_app_name, along with the permissions it holds. The scan view's virus callback fills the
 * result panel and sets riskFound, which decides whether the repair button starts an uninstall or
 * opens the app. A separate permission scan appends rows to permissionsApps, the list the adapter
 * built in initView holds, and then refreshes that adapter. If the app's icon cannot be loaded the
 * activity finishes. On destroy the scanner is released and MainActivity is started unless
 * AppCache2.isMainActive.
 */
package com.cylerix.android.keepsafe.ui.security

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepsafe.data.PermissionsApp
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.activity_security_install_app_scan.*
import app.analytics.EventTracker
import app.storage.StringUtils
import com.cylerix.android.keepsafe.adapter.SecurityPermissionAdapter as PermissionsAdapter
import app.config.AppCache2
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.PermissionsScanListener
import lib.security.android.feature.helper.collectPermissionStatus

/**
 * 安装应用
 */
class SecurityInstallAppScanActivity : BaseActivity() {
    private var packageName: String? = null
    private var appName: String? = null
    /**
     * Set by onVirusFound: true when the scan reports non-empty error text, false otherwise.
     */
    var riskFound = false
    private var permissionAdapter: PermissionsAdapter? = null
    /**
     * Request code for the system uninstall screen started from tv_repair.
     */
    var uninstallRequestCode = 10011
    /**
     * Toggled by each tv_permission click; false matches the hidden list set in initView.
     */
    var permissionListExpanded = false

    override fun getLayoutId(): Int {
        return R.layout.activity_security_install_app_scan
    }

    /**
     * Init Data
     */
    override fun initData() {
        InterstitialAds.onAdStatusChanged(100710071)
        packageName = intent.getStringExtra("extra_pkg_name")
        appName = intent.getStringExtra("extra_app_name")
        // A non-null EXTRA_IS_FROM records its value as the source and logs the notification entry
        // event.
        val stringExtra = intent.getStringExtra("EXTRA_IS_FROM")
        stringExtra?.apply {
            EventTracker.recordSource(stringExtra)
            trackEvent("intoapp_fromnotification")
        }

        // A missing or unknown package makes getApplicationInfo throw, which finishes the
        // activity; the rest of initData still runs because finish only schedules the close.
        try {
            val pm = packageManager
            val applicationInfo = pm.getApplicationInfo(packageName ?: "", 0)
            //获取应用程序的图标
            val icon = applicationInfo.loadIcon(pm)
            iv_pic.setImageDrawable(icon)
        } catch (e: Exception) {
            finish()
            e.printStackTrace()
        }
        tv_title.text = appName
        // onScanDone closes the screen. A non-empty error shows the risk state with the error
        // after the risk label, e.g. "Trojan" gives the label text, a colon, then "Trojan"; an
        // empty error shows the clean state.
        scanAppView.startScan(packageName, appName, object : SecurityScanAppView.ScanCallback {
            override fun onScanDone() {
                finish()
            }

            override fun onVirusFound(error: String) {
                if (error.isNotEmpty()) {
                    tv_bom.setTextColor(ContextCompat.getColor(this@SecurityInstallAppScanActivity, R.color.color_FF434343))
                    tv_bom.text =
                        "${getString(R.string.safety_txt_scanrisk)}:${error}"
                    tv_repair.text = getString(R.string.AD_uninstall)
                    tv_tip.visibility = View.VISIBLE
                    riskFound = true
                    iv_safety.visibility = View.GONE
                    trackEvent("scanvirus_popup_overpage_virus")
                } else {
                    tv_bom.setTextColor(ContextCompat.getColor(this@SecurityInstallAppScanActivity, R.color.white))
                    tv_bom.setText(R.string.safety_txt_scancompleted)
                    tv_repair.text = getString(R.string.safety_txt_open)
                    riskFound = false
                    tv_tip.visibility = View.GONE
                    iv_safety.visibility = View.VISIBLE
                }
                showNativeAd(common_native_ad)
                trackEvent("scanvirus_popup_overpage_show")
            }
        })
        tv_permission.visibility = View.GONE
        // Each Int becomes one PermissionsApp row and the label shows the count; e.g. 3 entries
        // format safety_txt_permissions with 3. When StringUtils.isEmpty reports the list empty,
        // tv_permission stays hidden and nothing is added.
        collectPermissionStatus(this, packageName, object : PermissionsScanListener {
            override fun onPermissionsScanned(permissions: List<Int>?, riskCount: Int) {
                if (!StringUtils.isEmpty(permissions)) {
                    tv_permission.visibility = View.VISIBLE
                    if (permissions != null) {
                        for (permission in permissions) {
                            permissionsApps.add(PermissionsApp(permission))
                        }
                    }
                    tv_permission.text = getString(R.string.safety_txt_permissions, permissions?.size!!)
                    permissionAdapter?.notifyDataSetChanged()
                }
            }
        })
        tv_permission.setOnClickListener {
            permissionListExpanded = !permissionListExpanded
            if (permissionListExpanded) {
                recyclerview.visibility = View.VISIBLE
            } else {
                recyclerview.visibility = View.GONE
            }
        }
        // When riskFound is true, starts the system uninstall for the scanned package; otherwise
        // opens its launch activity.
        tv_repair.setOnClickListener {
            if (riskFound) {
                startActivityForResult(getUninstallIntent(packageName!!), uninstallRequestCode)
            } else {
                openApp(packageName!!)
            }
        }
    }

    /**
     * Starts MainActivity only when AppCache2.isMainActive is false, then finishes.
     */
    private fun gotoHome() {
        if (!AppCache2.isMainActive) {
            val intent = Intent()
            intent.setClass(this, MainActivity::class.java)
            startActivity(intent)
        }
        finish()
    }

    /**
     * ACTION_DELETE with a package: URI asks the system to uninstall that package; NEW_TASK is
     * added before returning.
     */
    private fun getUninstallIntent(riskAppsPkg: String): Intent {
        val intent = Intent(Intent.ACTION_DELETE)
        intent.data = Uri.parse("package:$riskAppsPkg")
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /**
     * A null package name or a package with no launch intent ends in an exception that is caught
     * and ignored, so the tap then does nothing.
     */
    private fun openApp(riskAppsPkg: String?) {
        try {
            val pm = packageManager
            startActivity(pm.getLaunchIntentForPackage(riskAppsPkg!!))
        } catch (e1: Exception) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Because gotoHome runs here, leaving this screen by any route may start MainActivity.
     */
    override fun onDestroy() {
        super.onDestroy()
        scanAppView.releaseScanner()
        gotoHome()
    }


    override fun initView(savedInstanceState: Bundle?) {
        initToolbar()
        recyclerview.visibility = View.GONE
        val layoutManager = LinearLayoutManager(this)
        recyclerview.layoutManager = layoutManager
        permissionAdapter = PermissionsAdapter(this, permissionsApps)
        recyclerview.adapter = permissionAdapter
    }

    override fun initListeners() {
    }

    /**
     * Rows for the permission list, shared with the adapter built in initView; the permission scan
     * callback only appends to it.
     */
    val permissionsApps: MutableList<PermissionsApp> = ArrayList()
    private fun showNativeAd(adContainer: ViewGroup) {
    }

    override fun onRelease() {

    }
}
