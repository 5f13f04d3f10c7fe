/*
 * Settings page with one switch that turns automatic junk cleaning on or off. The state is stored
 * under "auto_junk_file" and announced as an AutoJunkEvent. Turning the switch on needs both VIP
 * status and storage permission. Non-VIP users are sent to the VIP page or the purchase flow. VIP
 * users without permission start a permission request: Android11StoragePermissionHelper on Android
 * 11 and above, a runtime request below that. In both cases the switch goes back off until a grant
 * arrives. The grant then comes back through onPermissionsGranted, forwarded by the host activity,
 * or through onResume, which uses pendingPermissionRequest to check again after the Android 11
 * flow.
 */
package com.cylerix.android.keepsafe.ui.vip

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import com.pelrivik.android.base.EventDispatcher
import app.storage.KeyValueStore
import app.main.android.core.event.AutoJunkEvent
import app.ui.base.BaseListFragment
import app.ads.interstitial.AbTestManager
import app.ads.interstitial.GooglePayHelper
import app.ads.interstitial.NetworkUtils
import app.ads.interstitial.StoragePermissionChecker
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.PermissionsHelper
import kotlinx.android.synthetic.main.fragment_auto_junk_file_set.*

class AutoJunkFileSetFragment : BaseListFragment(),
    CompoundButton.OnCheckedChangeListener {
    // Set only on the Android 11 and above path. The next onResume reads it and clears it, whether
    // or not permission was granted.
    private var pendingPermissionRequest = false

    // True only when both read and write external storage are held.
    fun hasStoragePermission(): Boolean {
        return PermissionsHelper.hasPermissions(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_auto_junk_file_set
    }

    override fun onPreloadData() {
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
        initViews()
        loadData()
    }

    override fun onPermissionsGranted(requestCode: Int, grantPermissions: MutableList<String>) {
        // Only the first entry of the grant list is checked, and the requestCode is ignored.
        when (grantPermissions[0]) {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                // Checking the switch also runs onCheckedChanged. For a VIP user who now holds
                // permission, that stores and posts the enabled state, and the next line does it
                // again.
                cb_set?.isChecked = true
                setAutoJunkEnabled(true)
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, deniedPermissions: MutableList<String>) {
        super.onPermissionsDenied(requestCode, deniedPermissions)
    }

    override fun bindListeners() {
        cb_set?.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        trackEvent("AutoClean_TimerSwitch_Click")
        if (isChecked) {
            // If the feature is already stored as on, this returns early. So when onResume
            // restores a true switch, nothing is posted again and no permission is requested.
            if (KeyValueStore.getInstance().getBoolean("auto_junk_file", false)) {
                return
            }
            if (NetworkUtils.isVip()) {
                if (hasStoragePermission()) {
                    setAutoJunkEnabled(true)
                } else {
                    // On API 30 and above, the helper gets an intent back to AutoJunkFileActivity
                    // and an empty callback, so the result is picked up in onResume through the
                    // pending flag.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        pendingPermissionRequest = true
                        val intent =
                            android.content.Intent(
                                requireActivity(),
                                AutoJunkFileActivity::class.java
                            )
                        com.cylerix.android.keepsafe.util.Android11StoragePermissionHelper.checkPermission(
                            requireActivity(),
                            requireFragmentManager(),
                            requireActivity().lifecycle,
                            intent
                        ) {}
                    } else {
                        // Below API 30, both storage permissions are requested at runtime, and the
                        // grant arrives through the host activity's onPermissionsGranted.
                        PermissionsHelper.requestPermissions(
                            activity
                            , requestCode
                            , arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        )
                    }
                    // Unchecking the switch re-enters onCheckedChanged with false, which logs the
                    // close event, stores false and posts AutoJunkEvent(false).
                    cb_set?.isChecked = false
                }
            } else {
                // The A/B check decides between the VIP page and a direct purchase. The purchase
                // branch casts the host to BaseActivity.
                if (AbTestManager.shouldShowVipPage()) {
                    activity?.let {
                        VipActivity.startVipActivity(it)
                    }
                } else {
                    activity?.let {
                        GooglePayHelper.startPurchase(it as BaseActivity)
                    }
                }
                // As above, unchecking the switch goes through the off branch, so a non-VIP tap
                // ends with false stored and posted.
                cb_set?.isChecked = false
            }
        } else {
            trackEvent("AutoClean_Setting_Close_Click")
            setAutoJunkEnabled(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // If the stored value differs from the switch, onCheckedChanged runs. A stored true
        // returns early at the already-enabled check, and a stored false goes through the off
        // branch.
        cb_set?.isChecked =
            KeyValueStore.getInstance().getBoolean("auto_junk_file", false)
        // Re-check the storage permission after returning from the permission screen.
        if (pendingPermissionRequest) {
            if (hasStoragePermission()) {
                cb_set?.isChecked = true
                setAutoJunkEnabled(true)
            }
            // Cleared even when permission is still missing, so each request is checked on one
            // resume only.
            pendingPermissionRequest = false
        }
    }

    // Stores the flag and posts AutoJunkEvent before any permission check. When enabling while
    // StoragePermissionChecker reports no access, it opens Android11StoragePermissionHelper again
    // with an intent back to AutoJunkFileActivity.
    fun setAutoJunkEnabled(enabled: Boolean) {
        KeyValueStore.getInstance().putBooleanMmkv("auto_junk_file", enabled)
        EventDispatcher.getDefault().post(AutoJunkEvent(enabled))
        if (enabled && !StoragePermissionChecker.isGranted()) {
            val intent =
                android.content.Intent(requireActivity(), AutoJunkFileActivity::class.java)
            com.cylerix.android.keepsafe.util.Android11StoragePermissionHelper.checkPermission(
                requireActivity(),
                requireFragmentManager(),
                requireActivity().lifecycle,
                intent
            ) {}
        }
    }
}
