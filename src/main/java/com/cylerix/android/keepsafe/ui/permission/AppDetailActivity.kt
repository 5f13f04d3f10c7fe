/*
 * Shows the details of one app passed in through the intent and collects its permission status,
 * with this activity receiving the results. initData reads the app, fills the header views and
 * starts collectPermissionStatus. onPermissionsScanned then shows or hides the two result sections
 * and appends rows to the adapter that initView created. The adapter must exist before results
 * arrive, because adapter?.add silently skips rows while it is null. The details button opens the
 * system settings page for the same package.
 */
package com.cylerix.android.keepsafe.ui.permission

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp
import com.cylerix.android.keepsafe.data.PermissionsApp
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.PermissionsHelper
import kotlinx.android.synthetic.main.activity_app_detail.*
import app.base.AppContextHolder
import com.pelrivik.android.base.common.Constants
import app.storage.ImageLoader
import com.pelrivik.android.base.utils.BitmapUtils
import app.storage.StringUtils
import com.cylerix.android.keepsafe.adapter.AppDetailPermissionsAdapter
import app.ui.dialog.CommonTipDialog
import app.ads.interstitial.PermissionsScanListener
import lib.security.android.feature.helper.collectPermissionStatus

/**
 * Shows one app passed in the "DangerousPermissionsApp" extra and fills its two sections when the
 * scan reports back through onPermissionsScanned.
 */
class AppDetailActivity : BaseActivity(), PermissionsScanListener, View.OnClickListener,
    CommonTipDialog.ConfirmListener {
    private var dangerousApp: DangerousPermissionsApp? = null
    private var adapter: AppDetailPermissionsAdapter? = null
    private var dialog: CommonTipDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_app_detail
    }

    override fun initBeforeView() {

    }

    override fun initData() {
        // A missing extra gives null, so the header stays empty and no scan is started.
        dangerousApp = intent.getSerializableExtra("DangerousPermissionsApp") as DangerousPermissionsApp?
        dangerousApp?.let { app ->
            ImageLoader.load(this,  BitmapUtils.decodeBytes(app.icon, Constants.APP_ICON_SIZE, Constants.APP_ICON_SIZE), iv_pic)
            tv_apk_name.text = app.name
            // The view named for size gets the app's count, formatted into the
            // SensitivePermissions_Items2 string.
            tv_apk_size.text =
                getString(R.string.SensitivePermissions_Items2, app.count)
            // This activity is the listener, so the results arrive in onPermissionsScanned.
            collectPermissionStatus(this, app.packageName, this)
        }
    }

    override fun initListeners() {
        btn_see_details?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_see_details) {
            trackEvent("SensitivePermissions_AppDetail_Click")
            val pack = dangerousApp?.packageName
            // A null dangerousApp passes a null package on to openAppSettings.
            PermissionsHelper.openAppSettings(this, 0, pack)
        }
    }

    /**
     * The two sections are decided independently. For example, count 3 with an empty list shows
     * rl_1 with 3 items and hides rl_2.
     */
    override fun onPermissionsScanned(dangerouseList: List<Int>?, count: Int) {
        if (count > 0) {
            tv_count_un?.text = getString(R.string.DataMonitoring_AppItems, count)
            rl_1?.visibility = View.VISIBLE
        } else {
            rl_1?.visibility = View.GONE
        }
        if (!StringUtils.isEmpty(dangerouseList)) {
            rl_2?.visibility = View.VISIBLE
            tv_count?.text = getString(R.string.DataMonitoring_AppItems, dangerouseList?.size)
            // Each Int becomes one PermissionsApp row, appended after whatever the adapter already
            // holds.
            dangerouseList?.forEach { perm ->
                adapter?.add(PermissionsApp(perm))
            }
            // The scroll is posted 100 ms later, so it runs after the added rows can be laid out.
            AppContextHolder.postDelayed({
                postScrollToTop()
            }, 100)
        } else {
            rl_2?.visibility = View.GONE
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        trackEvent("SensitivePermissions_AppDetail_Show")
        setStatusBarColor(R.color.gradient_blue_start)
        pageHelper.setSubPageTitle(R.string.SensitivePermissions_AppDetails)
        pageHelper.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_blue_start))
        recyclerview.layoutManager = LinearLayoutManager(this)

        adapter = AppDetailPermissionsAdapter()
        recyclerview.adapter = adapter
    }

    override fun onStop() {
        super.onStop()
        // The dialog is dismissed only when the activity is finishing. State loss is allowed
        // because onStop can come after the state has been saved.
        if (isFinishing) {
            if (dialog?.isVisible == true) {
                dialog?.dismissAllowingStateLoss()
            }
        }
    }

    private fun scrollToTop() {
        nsv?.smoothScrollTo(0, 0)
    }

    private fun postScrollToTop() {
        // runOnUiThread keeps the scroll on the UI thread whatever thread AppContextHolder runs
        // the callback on. If the caller is already on that thread, it runs at once.
        runOnUiThread {
            scrollToTop()
        }
    }

    override fun onConfirm() {
    }
}
