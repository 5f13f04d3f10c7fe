/*
 * Inflates one scan-history row and, in bindData, writes a ScanHistoryModel's time and content,
 * then picks the icon, content background and text colour from its type. There are only two colour
 * schemes: the SAFE colours for safe and unknown types, and the UN_SAFE colours for everything
 * else. delBtn is looked up but never used here.
 */
package com.cylerix.android.keepsafe.ui.scan

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepsafe.data.model.ScanHistoryModel
import com.cylerix.android.keepsafe.data.net.model.CheckSiteModel
import com.cylerix.android.keepsecure.R

class HistoryVH(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_scan_qr_history, parent, false
    )
) {
    val iv: ImageView = itemView.findViewById(R.id.iv)
    val tvTime: TextView = itemView.findViewById(R.id.tvTime)
    val tvContent: TextView = itemView.findViewById(R.id.tvContent)
    val delBtn: ImageView = itemView.findViewById(R.id.delBtn)

    val SAFE_ICON = R.drawable.icon_scan_1
    val UNKNOW_ICON = R.drawable.icon_scan_2
    val UN_SAFE_ICON = R.drawable.icon_scan_3

    val SAFE_BG = Color.parseColor("#E3E3E3")
    val UN_SAFE_BG = Color.parseColor("#FFB8B3")

    val SAFE_FONT_COLOR = Color.BLACK
    val UN_SAFE_FONT_COLOR = Color.parseColor("#FC8F87")

    /**
     * A null model leaves every view as it was, so a recycled holder keeps the previous row's
     * text, icon and colours.
     */
    fun bindData(model: ScanHistoryModel?) {
        model?.let {
            tvTime.setText(model.time)
            tvContent.setText(model.content)

            when (model.type) {
                CheckSiteModel.THREAT_TYPE_SAFE -> {
                    iv.setImageResource(SAFE_ICON)
                    tvContent.setBackgroundColor(SAFE_BG)
                    tvContent.setTextColor(SAFE_FONT_COLOR)
                }
                // -1 is grouped with the unknown threat type, so it gets the unknown icon but the
                // same background and text colour as a safe entry.
                CheckSiteModel.THREAT_TYPE_UNKNOWN, -1 -> {
                    iv.setImageResource(UNKNOW_ICON)
                    tvContent.setBackgroundColor(SAFE_BG)
                    tvContent.setTextColor(SAFE_FONT_COLOR)
                }
                else -> {
                    // Any type value other than the safe, unknown and -1 cases reaches this branch
                    // and is shown as unsafe.
                    iv.setImageResource(UN_SAFE_ICON)
                    tvContent.setBackgroundColor(UN_SAFE_BG)
                    tvContent.setTextColor(UN_SAFE_FONT_COLOR)
                }
            }
        }
    }
}
