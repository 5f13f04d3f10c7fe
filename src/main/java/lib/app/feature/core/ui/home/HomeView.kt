package lib.app.feature.core.ui.home

import android.content.Intent
import app.storage.model.Measurement
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.home.TargetViewId

/**
 * The Features tab as its presenter sees it.
 */
interface HomeView {
    fun onEventReceived(m: Measurement?, ts: Long)

    fun onDataRefresh()

    fun getBaseActivity(): BaseActivity?

    fun setClickTarget(clickId: TargetViewId)

    /** What a granted full-scan permission runs: the full scan screen. */
    fun fullScanCallback(): () -> Unit = {
        getBaseActivity()?.let {
            it.startActivity(Intent().setClassName(it, "com.cylerix.android.keepsafe.ui.security.SecurityFullScanActivity"))
        }
    }
}
