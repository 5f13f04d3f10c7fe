package com.cloud.tmc.vuid.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

/**
 * Only a (Context, AttributeSet) constructor exists and attrs is non-null, so the lint check for
 * the standard view constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
class StatusLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) :
    FrameLayout(context, attrs) {
    private var reloadListener: OnReloadListener? = null

    var mBtnReload: Button? = null
    private var contentView: ViewGroup? = null
    private val clickListener = View.OnClickListener { onReload(this) }

    /**
     * A reload click with no listener registered is silently ignored.
     */
    private fun onReload(statusLayout: StatusLayout) {
        reloadListener ?: run {
            return
        }
        reloadListener!!.onReload(statusLayout)
    }

    fun setOnReloadListener(listener: OnReloadListener) {
        reloadListener = listener
        // The reload button is only shown while the content view is visible
        if (contentView != null && isContentVisible && mBtnReload != null) {
            mBtnReload!!.visibility = if (reloadListener == null) INVISIBLE else VISIBLE
        }
    }

    /**
     * False when there is no content view at all, not only when it is hidden or gone.
     */
    val isContentVisible: Boolean
        get() = contentView != null && contentView!!.visibility == VISIBLE

    interface OnReloadListener {
        fun onReload(statusLayout: StatusLayout)
    }
}
