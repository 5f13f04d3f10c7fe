package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepsecure.R

/**
 * A feature recommendation card on the result pages. Its mode is the id the result pages give their
 * feature (0 junk clean, 2 phone boost, 3 virus scan, 9 CPU cooler, 8 battery saver); a tap opens
 * that feature's home launch mode (intent_param_mode of MainActivity: 4, 2, 3, 7, 8). A tap first
 * asks btnClickListener; unless that returns false, the feature opens.
 */
class FeatureCardView(context: Context, val mode: Int) : FrameLayout(context) {

    var btnClickListener: (() -> Boolean)? = null

    init {
        View.inflate(context, R.layout.card_common_result_recommend, this)
        val info = CARDS[mode]
        if (info != null) {
            findViewById<TextView>(R.id.tv_title).setText(info[0])
            findViewById<TextView>(R.id.tv_detail).setText(info[1])
            findViewById<ImageView>(R.id.iv_logo).setImageResource(info[2])
            findViewById<TextView>(R.id.tv_confirm).setText(info[3])
        }
        setOnClickListener {
            if (btnClickListener?.invoke() != false) {
                context.startActivity(Intent().setClassName(context, MAIN_ACTIVITY)
                    .putExtra("intent_param_mode", info?.get(4) ?: mode)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    companion object {
        private const val MAIN_ACTIVITY = "com.cylerix.android.keepsafe.ui.home.MainActivity"

        /** Title, detail, icon, button text and launch mode per mode, in the order cards are offered. */
        private val CARDS = linkedMapOf(
            0 to intArrayOf(R.string.safety_txt_recommend_junk1, R.string.safety_txt_recommend_junk2, R.drawable.icon_system_garbage, R.string.WhatsAppCleaning_Result_ButtonCleaning, 4),
            2 to intArrayOf(R.string.home_txt_ramslow, R.string.safety_txt_recommend_junk3, R.drawable.icon_running_speed, R.string.PhoneBoost_Result_DeepFreeMemoryButton, 2),
            3 to intArrayOf(R.string.safety_txt_Virusscan, R.string.Featurerecommendation_Safety, R.drawable.svg_icon_virus_scan, R.string.JunkFiles_CleaningResult_ExperienceNow, 3),
            9 to intArrayOf(R.string.safety_txt_recommend_heat1, R.string.safety_txt_recommend_heat2, R.drawable.icon_mobile_phone_fever, R.string.Home_Ball_ButtonBoost, 7),
            8 to intArrayOf(R.string.safety_txt_recommend_battery1, R.string.safety_txt_recommend_battery2, R.drawable.icon_consume_power, R.string.WhatsAppCleaning_Result_ButtonCleaning, 8)
        )

        /** The first card whose mode is not shown yet, or null when all are. */
        @JvmStatic
        fun createByMode(context: Context, shownModes: List<Int>): FeatureCardView? =
            CARDS.keys.firstOrNull { it !in shownModes }?.let { FeatureCardView(context, it) }
    }
}
