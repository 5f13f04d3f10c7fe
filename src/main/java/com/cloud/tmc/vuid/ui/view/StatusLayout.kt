/*
 * Inflates an error layout with a reload button into this frame on the first showContentView call,
 * and on later calls only makes it visible again. Clicks on that button go to the registered
 * reload listener, and nothing happens if none is set. Setting a listener while the error view is
 * visible also shows the button.
 */
package com.cloud.tmc.vuid.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.cylerix.android.keepsecure.R

@SuppressLint("ViewConstructor")
class StatusLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) :
    FrameLayout(context, attrs) {
    private var reloadListener: OnReloadListener? = null

    var mBtnReload: Button? = null
    var contentView: ViewGroup? = null
        private set
    /**
     * One shared instance; it passes this layout, not the clicked view, to the listener.
     */
    private val clickListener = View.OnClickListener { onReload(this) }

    private fun onReload(statusLayout: StatusLayout) {
        // Returns without effect until a listener has been registered.
        reloadListener ?: run {
            return
        }
        reloadListener!!.onReload(statusLayout)
    }

    fun setOnReloadListener(listener: OnReloadListener) {
        reloadListener = listener
        // The reload button is only shown while the content view is visible
        if (contentView != null && isContentVisible && mBtnReload != null) {
            // The parameter is non-null, so this always resolves to VISIBLE here; before
            // inflation, the button keeps the visibility from its layout.
            mBtnReload!!.visibility = if (reloadListener == null) INVISIBLE else VISIBLE
        }
    }

    val isContentVisible: Boolean
        get() = contentView != null && contentView!!.visibility == VISIBLE

    interface OnReloadListener {
        fun onReload(statusLayout: StatusLayout)
    }

    /** Shows the retry layout (made on first use) over the page. */
    fun showContentView() {
        if (contentView == null) {
            // Inflated with attachToRoot false, so the addView below attaches it once; later calls
            // reuse the same view.
            contentView = LayoutInflater.from(context).inflate(R.layout.vuid_status_error, this, false) as ViewGroup
            mBtnReload = contentView!!.findViewById(R.id.btn_reload)
            mBtnReload!!.setOnClickListener(clickListener)
            addView(contentView)
        }
        contentView!!.visibility = VISIBLE
    }
}
