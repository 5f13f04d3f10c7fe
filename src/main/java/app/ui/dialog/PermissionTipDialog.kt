/*
 * Permission guide that shows one row for each recognised entry in permissions. It numbers the
 * visible rows with step icons in the fixed order usage, accessibility, background. The accelerate
 * row and the confirm button both run confirmClick when it is set. The close icon only dismisses.
 * Callers fill permissions and confirmClick before the dialog binds.
 */
package app.ui.dialog

import android.Manifest
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import app.ads.interstitial.getAccessibilityPermissionName
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.dialog_accelerate_permission_tip.*

/**
 * 权限对话框
 */
class PermissionTipDialog: BaseDialog() {
    // lateinit, and each click handler checks isInitialized, so leaving it unset makes those taps
    // do nothing.
    lateinit var confirmClick: () -> Unit
    // Only PACKAGE_USAGE_STATS, BIND_ACCESSIBILITY_SERVICE and the literal BACKGROUND_POP affect
    // the layout. Other entries are ignored.
    var permissions = ArrayList<String>()
    // Collects the icons of the rows kept visible, in display order, for numbering.
    private val statusIcons = ArrayList<ImageView>()

    override fun getLayoutId() = R.layout.dialog_accelerate_permission_tip

    override fun bindViews(view: View) {
        if (!permissions.contains(Manifest.permission.PACKAGE_USAGE_STATS)) {
            vgStatus.visibility = View.GONE
        } else {
            statusIcons.add(ivUsage)
        }
        if (!permissions.contains(Manifest.permission.BIND_ACCESSIBILITY_SERVICE)) {
            vgAccessibility.visibility = View.GONE
        } else {
            statusIcons.add(ivAccessibility)
        }
        if (!permissions.contains("BACKGROUND_POP")) {
            vgBackground.visibility = View.GONE
        } else {
            statusIcons.add(ivBackground)
        }
        // Icons are numbered by position among the visible rows. For example, with only
        // accessibility and background requested, ivAccessibility gets step1 and ivBackground gets
        // step2.
        val steps = intArrayOf(R.drawable.ic_permission_step1, R.drawable.ic_permission_step2, R.drawable.ic_permission_step3)
        statusIcons.forEachIndexed { k, v ->
            v.setImageResource(steps[k])
        }
        // context!! throws if the fragment has no context at bind time.
        tvAssist.setText(getAccessibilityPermissionName(context!!))
    }

    override fun bindListeners() {
        vgAccelerate.setOnClickListener(this::onAccelerateClick)
        ivClose.setOnClickListener(this::onCloseClick)
        btnConfirm.setOnClickListener(this::onConfirmClick)
    }

    override fun onDismissed() {

    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    private fun onAccelerateClick(view: View) {
        if (::confirmClick.isInitialized) {
            confirmClick.invoke()
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        if (::confirmClick.isInitialized) {
            confirmClick.invoke()
        }
    }
}
