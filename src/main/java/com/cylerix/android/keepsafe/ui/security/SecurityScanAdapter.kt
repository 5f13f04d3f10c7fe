/*
 * Shows a list of scan steps. Each row has a label, a result text and a status icon, with
 * connector lines above and below. The caller runs the scan one row at a time: scanNext moves a
 * private cursor forward and marks that row SCANNING, then onScanFinished or showResult writes
 * SAFE or RISK to the same row. While a row is SCANNING its icon spins. The spin starts on bind
 * and on attach, and is cancelled when the row changes state or leaves the window.
 */
package com.cylerix.android.keepsafe.ui.security

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView

import androidx.annotation.MainThread
import androidx.core.content.ContextCompat

import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelrivik.android.base.BaseApp

class SecurityScanAdapter :
    BaseQuickAdapter<SecurityScanItem, BaseViewHolder>(R.layout.item_security_scan) {

    /**
     * Index of the row being scanned. -1 means no row has started yet, so the first scanNext call
     * moves the cursor to 0.
     */
    private var currentPosition = -1

    override fun convert(helper: BaseViewHolder?, item: SecurityScanItem?) {
        if (helper == null || item == null) {
            return
        }
        helper.setText(R.id.tv_item, item.item)
        helper.setText(R.id.tv_result, item.result)
        // The normal color is set on every bind because a recycled view may still carry the risk
        // color from an earlier row.
        helper.setTextColor(R.id.tv_result, ContextCompat.getColor(mContext, R.color.c3))
        when (item.status) {
            SecurityScanStatus.IDLE -> helper.setImageResource(
                R.id.iv_icon,
                R.drawable.shape_security_scan_dot
            )
            SecurityScanStatus.SCANNING -> helper.setImageResource(
                R.id.iv_icon,
                R.drawable.ic_security_scaning
            )
            SecurityScanStatus.SAFE -> helper.setImageResource(
                R.id.iv_icon,
                R.drawable.ic_security_scan_safe
            )
            SecurityScanStatus.RISK -> {
                helper.setTextColor(
                    R.id.tv_result,
                    ContextCompat.getColor(mContext, R.color.security_scan_risk)
                )
                helper.setImageResource(R.id.iv_icon, R.drawable.ic_security_scan_risk)
            }
        }
        // Both lines are made visible first, so a recycled view does not keep a line hidden for an
        // end row. With three items, row 0 hides its top line, row 2 hides its bottom line and row
        // 1 shows both. A single item hides only its top line, because the else branch is not
        // reached.
        helper.setVisible(R.id.v_line_top, true)
        helper.setVisible(R.id.v_line_bot, true)
        if (data.indexOf(item) == 0) {
            helper.setVisible(R.id.v_line_top, false)
        } else if (data.indexOf(item) == data.size - 1) {
            helper.setVisible(R.id.v_line_bot, false)
        }
        val icon = helper.getView<ImageView>(R.id.iv_icon)
        if (item.status == SecurityScanStatus.SCANNING) {
            startIconRotation(icon)
        } else {
            // Stops any spin left on a reused view once its row is no longer SCANNING.
            icon.animation?.cancel()
        }
    }

    @MainThread
    fun scanNext(): Int {
        // Starting from -1, calls return 0, then 1, and so on. The returned index is the row that
        // is now scanning.
        ++currentPosition
        if (currentPosition >= 0) {
            data[currentPosition].status = SecurityScanStatus.SCANNING
            notifyItemChanged(currentPosition)
        }
        // Scrolls the list so the row being scanned stays in view.
        recyclerView?.smoothScrollToPosition(currentPosition)
        return currentPosition
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val icon = holder.getView<ImageView>(R.id.iv_icon)
        if (data.isEmpty()) {
            return
        }
        val item =
            data[holder.adapterPosition - headerLayoutCount]
        if (item.status == SecurityScanStatus.SCANNING) {
            startIconRotation(icon)
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val icon = holder.getView<ImageView>(R.id.iv_icon)
        icon.animation?.cancel()
    }

    private fun startIconRotation(imageView: ImageView) {
        // An existing animation is reused so repeated binds do not create a new one each time.
        if (imageView.animation == null) {
            imageView.animation =
                RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                    duration = 500
                    // A count of -1 repeats forever, at one full turn every 500 ms.
                    repeatCount = -1
                    interpolator = LinearInterpolator()
                }
        }
        imageView.animation.start()
    }

    @MainThread
    fun onScanFinished(hashRisk: Boolean) {
        // The Boolean becomes a count of 0 or 1, so a risky scan always reports one risk.
        val risk = if (hashRisk) 1 else 0
        showResult(risk)
    }

    fun showResult(riskCount: Int) {
        // Does nothing while the cursor is outside the data, for example at -1 before the first
        // scanNext call.
        if (currentPosition >= 0 && currentPosition < data.size) {
            val result =
                if (riskCount == 0) BaseApp.getInstance().getContext().getString(R.string.Safety_Safety) else BaseApp.getInstance()
                    .getContext().getString(
                        R.string.safety_txt_somerisk,
                        riskCount.toString()
                    )
            data[currentPosition].result = result
            // A count of 0 gives SAFE. Any other count, including a negative one, gives RISK.
            data[currentPosition].status = if (riskCount == 0) SecurityScanStatus.SAFE else SecurityScanStatus.RISK
            notifyItemChanged(currentPosition)
        }
    }

}
