/*
 * Shows an update prompt whose text and dismissibility come from a VersionModel set through
 * bindVersion, which must be called before bindContent runs, or nothing is filled in. A force_type
 * of 1 hides the "next time" and close controls, makes the dialog non-cancelable and makes onKey
 * consume keys. "Next time" adds the version to a stored ignore set unless force_type is 2. The
 * update button passes the package name to CommonUtil.openGooglePlay. Showing the dialog and each
 * click log tracking events.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentManager
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.data.net.model.VersionModel
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.dialog_update.*

class UpdateDialog : BaseDialog() {

    var versionModel: VersionModel? = null

    fun bindVersion(model: VersionModel) {
        versionModel = model
    }

    override fun getLayoutId(): Int = R.layout.dialog_update

    override fun onViewCreated(view: View) {
    }

    override fun bindContent() {
        versionModel?.let {
            tvUpdateContent.text = it.comment
            tvUpdateContent.movementMethod =  ScrollingMovementMethod.getInstance()
            // With force_type 1, both exits are hidden, so the update button is the only control
            // left.
            tvNextTime.visibility = if (1 == it.force_type) View.GONE else View.VISIBLE
            ivClose.visibility = if (1 == it.force_type) View.GONE else View.VISIBLE
            isCancelable = it.force_type != 1
        }
    }

    override fun setListeners() {
        tvNextTime.setOnClickListener { onNextTimeClick(it) }
        ivClose.setOnClickListener { onCloseClick(it) }
        tvUpdate.setOnClickListener { onUpdateClick(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropped after destroy so a reused instance can't bind stale content.
        versionModel = null
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true marks the key as handled, so only a forced update blocks keys such as
        // back; a null model returns false.
        return versionModel?.force_type == 1
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        trackEvent("UpdatePopup_Show")
    }

    private fun onNextTimeClick(v: View) {
        trackEvent("Sidebar_About_UpdateDialogNextTime_Click")
        versionModel?.let {
            trackEvent("UpdatePopup_Next_Click")
            // With force_type 2 the version is never stored, so the prompt can return on a later
            // check.
            if (it.force_type != 2) {
                val versionCode = it.version
                // The stored set is copied into a new HashSet and written back whole, rather than
                // being changed in place.
                HashSet(KeyValueStore.getInstance().getStringSet("ignore_version")).apply {
                    add(versionCode)//将不再提醒的版本号存入缓存
                }.let {
                    KeyValueStore.getInstance().putStringSet("ignore_version", it)
                }
            }
        }
        // Dismisses even when no model was bound.
        dismiss()
    }

    private fun trackEvent(event: String) = EventTracker.logEvent(event)

    private fun onCloseClick(v: View) {
        trackEvent("UpdatePopup_Close_Click")
        dismiss()
    }

    private fun onUpdateClick(v: View) {
        trackEvent("Sidebar_About_UpdateDialogUpadateNow_Click")
        trackEvent("UpdatePopup_Update_Click")
        CommonUtil.openGooglePlay(activity, context!!.packageName)
    }
}
