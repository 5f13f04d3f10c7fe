package lib.keepsafe.module.main.util

import com.cylerix.android.keepsafe.util.RemoteType

/**
 * What the resident notification (id) shows: its type, whether it alerts, and whether it is
 * visible; dismissing it hides it.
 */
class RemoteConfig(val id: Int, var type: RemoteType, var alert: Boolean, private var visible: Boolean) {

    fun isVisible(): Boolean = visible

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }
}
