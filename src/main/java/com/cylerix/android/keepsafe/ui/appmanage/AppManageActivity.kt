/*
 * Hosts three tabs in a ViewPager2 (the app list, the sensitive-permission list and the APK list)
 * and labels them through TabLayoutMediator. initViews builds the fragment list, and the adapter
 * reads from that list. Two intent extras can move the pager to the APK tab at index 2. Storage
 * permission results are passed on to the APK fragment, and a denial also opens a dialog that
 * either leads to the app's system settings or returns to the first tab.
 */
package com.cylerix.android.keepsafe.ui.appmanage

import android.Manifest
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.android.pelrivik.baseui.CommonDialog
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import com.google.android.material.tabs.TabLayoutMediator
import com.pelrivik.android.base.utils.Utils
import kotlinx.android.synthetic.main.activity_appmanage.*
import app.permission.ui.DangerousPermissionFragment
import app.storage.KeyValueStore
import com.pelrivik.android.base.utils.PermissionsHelper

class AppManageActivity : BaseActivity() {
    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * Kept apart from the fragments list so the permission callbacks can reach the APK tab
     * directly; it is null until initViews runs.
     */
    private var apkFragment: ApkManageFragment? = null
    private var isGoApk = false
    /**
     * The adapter hands out these exact instances by position, so their order sets the tab order
     * and must match pageTitle.
     */
    private val fragments = mutableListOf<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.activity_appmanage
    }

    override fun initListeners() {
        isGoApk = intent.getBooleanExtra("TAG_IS_GO_APK", false)
        // Index 2 is the APK tab, by the order fragments are added in initViews.
        if (isGoApk) {
            view_pager?.currentItem = 2
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        trackEvent("Sum_APPManager_Use")
        KeyValueStore.getInstance().putBooleanMmkv("is_first_to_app_manage", false)
        initTitleBar()
        // The mediator picks titles by tab index, so entry i names fragments[i].
        val pageTitle = arrayOf(
            R.string.Softwaremanagement_uninstallsoftware,
            R.string.SensitivePermissions_Apps1,
            R.string.Softwaremanagement_uninstallapk1
        )
        pageHelper.setSubPageTitle(R.string.Softwaremanagement_title)
        fragments.add(AppManageFragment())
        val permissionFragment = DangerousPermissionFragment()
        fragments.add(permissionFragment)
        fragments.add(ApkManageFragment().apply {
            apkFragment = this
        })
        pagerAdapter = TabPagerAdapter(supportFragmentManager)
        view_pager?.adapter = pagerAdapter
        // attach() comes after the adapter is set; the lambda indexes pageTitle, so having more
        // fragments than titles would throw.
        TabLayoutMediator(tab_layout, view_pager, TabLayoutMediator.TabConfigurationStrategy { tab, i ->
            tab.setText(pageTitle[i])
        }).attach()
        // 直接打开安装包页
        if (intent.getBooleanExtra("runLast", false)) {
            view_pager?.currentItem = 2
        }
    }

    override fun initData() {

    }

    override fun initObservers() {
    }


    override fun showPermissionDeniedDialog(type: Int, deniedPermissions: MutableList<String>) {
        super.showPermissionDeniedDialog(type, deniedPermissions)

        // The APK fragment is told before the dialog appears. Cancel jumps back to the first tab
        // without animation, and confirm opens this app's settings page.
        apkFragment?.onStoragePermissionDenied()
        val dialog = CommonDialog().setContent(getString(R.string.please_open_storage_permission, Utils.getAppName(this)))
            .setConfirmTextRes(R.string.permission_setting)
            .setCancelTextRes(R.string.Cancel)
            .setListener(object : CommonDialog.ActionListener {
                override fun onCancel(t: Int?) {
                    view_pager!!.setCurrentItem(0, false)

                }

                override fun onConfirm(t: Int?) {
                    PermissionsHelper.openAppSettings(this@AppManageActivity, 0)
                }

            })
        if (!isFinishing) {
            dialog.show(supportFragmentManager, "")
        }
    }

    override fun onPermissionsGranted(type: Int, grantPermissions: MutableList<String>) {
        // Only the first granted permission is checked, so the list must hold at least one entry;
        // any permission other than the two storage ones is ignored.
        when(grantPermissions[0]){
            Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE->{
                apkFragment?.onStoragePermissionGranted()
            }
        }
    }


    /**
     * Inner so it can read the activity's fragments list; it is bound to the activity's lifecycle
     * rather than a fragment's.
     */
    inner class TabPagerAdapter(fm: FragmentManager) : FragmentStateAdapter(fm, lifecycle) {

        override fun getItemCount(): Int {
            return fragments.size
        }

        override fun createFragment(position: Int): Fragment {
            // Returns the stored instance instead of building a new one.
            return fragments[position]
        }

    }
}
