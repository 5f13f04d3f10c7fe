/*
 * Recommendation card for result screens that inflates one layout, fills its logo, title, detail
 * and confirm views with one of several feature presets, and makes the whole card a click target.
 * setCardInfo maps a CommonResultCardInfo value to a preset. Each preset sets text and icon, then
 * installs a listener that opens MainActivity with an "intent_param_mode" extra. setAutoStar
 * instead opens an auto-start dialog, and a positive result slides the card off to the right
 * before hiding it. Each call to setOnClickListener replaces the earlier listener, so the last
 * preset applied decides the click.
 */
package com.cylerix.android.keepsafe.widget.commonresult

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.cylerix.android.keepsafe.R as SafeR
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsecure.R

import app.ads.interstitial.AutoStartChecker
import app.ads.interstitial.LambdaClickListener
import app.ads.interstitial.getSelfStartingPermissionName

import com.blankj.utilcode.util.KeyboardUtils

class CommonResultRecommendCard : ConstraintLayout {
    // The layout has to be inflated before the views below are looked up.
    init {
        // Passing this as the root attaches the inflated children directly under this card, so the
        // findViewById calls below search the card itself.
        LayoutInflater.from(getContext()).inflate(R.layout.card_common_result_recommend, this)
    }

    val logoView: ImageView = findViewById(R.id.iv_logo)
    val titleView: TextView = findViewById(R.id.tv_title)
    var detailView: TextView = findViewById(R.id.tv_detail)
    var confirmView: TextView = findViewById(R.id.tv_confirm)

    /**
     * Every constructor delegates to ConstraintLayout, so the init block and property initializers
     * run whichever one the inflater or code uses.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attributeSet,
        defStyleAttr,
        defStyleRes
    )

    fun setSecurityCardInfo() {
        titleView.setText(R.string.safety_txt_Virusscan)
        detailView.setText(R.string.Featurerecommendation_Safety)
        logoView.setImageResource(R.drawable.svg_icon_virus_scan)
        confirmView.setText(R.string.JunkFiles_CleaningResult_ExperienceNow)
        this.setOnClickListener(LambdaClickListener {
            context.startActivity(Intent(this.context, MainActivity::class.java).apply {
                // Only the integer mode differs among the MainActivity presets; they use 2, 3, 4,
                // 7 and 8. Keep each value matched to its preset when editing.
                this.putExtra("intent_param_mode", 3)
            })
        })
    }

    fun setTrashCleanCardInfo() {
        titleView.setText(R.string.safety_txt_recommend_junk1)
        detailView.setText(R.string.safety_txt_recommend_junk2)
        logoView.setImageResource(R.drawable.icon_system_garbage)
        confirmView.setText(R.string.WhatsAppCleaning_Result_ButtonCleaning)
        this.setOnClickListener(LambdaClickListener {
            context.startActivity(Intent(this.context, MainActivity::class.java).apply {
                this.putExtra("intent_param_mode", 4)
            })
        })
    }

    fun setAccelerateCardInfo() {
        titleView.setText(R.string.home_txt_ramslow)
        detailView.setText(R.string.safety_txt_recommend_junk3)
        logoView.setImageResource(R.drawable.icon_running_speed)
        confirmView.setText(R.string.PhoneBoost_Result_DeepFreeMemoryButton)
        this.setOnClickListener(LambdaClickListener {
            context.startActivity(Intent(this.context, MainActivity::class.java).apply {
                this.putExtra("intent_param_mode", 2)
            })
        })
    }

    fun setCPUCardInfo() {
        titleView.setText(R.string.safety_txt_recommend_heat1)
        detailView.setText(R.string.safety_txt_recommend_heat2)
        logoView.setImageResource(R.drawable.icon_mobile_phone_fever)
        confirmView.setText(R.string.Home_Ball_ButtonBoost)
        this.setOnClickListener(LambdaClickListener {
            context.startActivity(Intent(this.context, MainActivity::class.java).apply {
                this.putExtra("intent_param_mode", 7)
            })
        })
    }

    fun setBatteryCardInfo() {
        titleView.setText(R.string.safety_txt_recommend_battery1)
        detailView.setText(R.string.safety_txt_recommend_battery2)
        logoView.setImageResource(R.drawable.icon_consume_power)
        // The battery preset reuses the trash-clean confirm text, so changing that string changes
        // both cards.
        confirmView.setText(R.string.WhatsAppCleaning_Result_ButtonCleaning)
        this.setOnClickListener(LambdaClickListener {
            context.startActivity(Intent(this.context, MainActivity::class.java).apply {
                this.putExtra("intent_param_mode", 8)
            })
        })
    }

    /**
     * This is reached only from the end of the slide animation in setViewGone. It dismisses the
     * soft keyboard tied to edt_content before the card leaves the layout.
     */
    private fun hideCard() {
        // The EditText is searched among this card's descendants using the SafeR id set, not the R
        // set used for the card's own views.
        KeyboardUtils.hideSoftInput(findViewById<EditText>(SafeR.id.edt_content))
        this@CommonResultRecommendCard.visibility = View.GONE
    }

    fun setCardInfo(cardInfo: CommonResultCardInfo) {
        // Values with no branch leave the current text, icon and click listener unchanged.
        when (cardInfo) {
            CommonResultCardInfo.ACCELERATE -> setAccelerateCardInfo()
            CommonResultCardInfo.CPU -> setCPUCardInfo()
            CommonResultCardInfo.TRASH_CLEAN -> setTrashCleanCardInfo()
            CommonResultCardInfo.SECURITY -> setSecurityCardInfo()
            CommonResultCardInfo.BATTERY -> setBatteryCardInfo()
            else -> {
            }
        }
    }

    fun setViewGone() {
        // Only the X delta moves, from 0 to 1.0 of the card's own width, so a 1080-px-wide card
        // ends 1080 px to the right, with Y fixed.
        val animation =
            TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f
            )
        animation.duration = 500
        startAnimation(animation)
        // A view animation only moves the drawing, so the card keeps its layout space until
        // onAnimationEnd runs hideCard and the card becomes GONE.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                hideCard()
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })
    }

    fun setAutoStar(activity: FragmentActivity) {
        titleView.setText(R.string.Selfstarting_PermissionApplication)
        // The detail text comes from getSelfStartingPermissionName at call time rather than from a
        // string resource.
        detailView.setText(getSelfStartingPermissionName(context))
        logoView.setImageResource(R.drawable.svg_icon_protection)
        confirmView.setText(R.string.Permissionmanagement_PermissionOpen)
        this.setOnClickListener(LambdaClickListener {
            AutoStartChecker.showAutoStartDialog(
                activity,
                object : AutoStartChecker.AutoStartDialogListener {
                    override fun onDismiss() {
                    }

                    // Only a true result hides the card. A false result or a dismiss leaves it
                    // visible and clickable, so the dialog can be opened again.
                    override fun onResult(enable: Boolean) {
                        if (enable) {
                            setViewGone()
                        }
                    }

                })
        })
    }
}
