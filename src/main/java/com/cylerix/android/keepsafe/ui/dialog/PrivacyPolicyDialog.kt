/*
 * Asks the user to accept the privacy policy and terms of service before continuing. The dialog
 * cannot be cancelled and swallows key events, so only its two buttons close it. Cancel finishes
 * the host activity. Confirm records acceptance in the key-value store, runs continueAction and
 * dismisses. The message embeds both document names as coloured, tappable links that open them in
 * the in-app browser.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.cylerix.android.keepsafe.ui.browser.BrowserWebActivity
import com.cylerix.android.keepsecure.R
import app.base.AppContextHolder
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import android.content.DialogInterface

/**
 * 隐私政策及服务条款确认弹窗
 */
class PrivacyPolicyDialog : BaseDialog() {

    var continueAction: () -> Unit = {}

    override fun initData() {
        // Together with onKey returning true, this keeps back presses and outside taps from
        // closing the dialog before the user makes a choice.
        setCancelable(false)
    }

    override fun initView(view: View?) {
        linkPolicyText(getView()?.findViewById<TextView>(R.id.tvPolicyAndService)!!)
    }

    override fun initListener() {
        getView()?.findViewById<TextView>(R.id.cancel_button)?.setOnClickListener { onCancelClicked(it) }
        getView()?.findViewById<TextView>(R.id.confirm_button)?.setOnClickListener { onConfirmClicked(it) }
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true marks every key event, including back, as handled.
        return true
    }

    /**
     * Formats the message with both names, then finds each name in the result and attaches a
     * colour span and a click span over the same range.
     */
    fun linkPolicyText(tv: TextView) {
        val privacyPolicyStr = getString(R.string.PrivatePolicy)
        val termOfServiceStr = getString(R.string.TermsOfService)
        val message = getString(R.string.home_firstpage_confirm, privacyPolicyStr, termOfServiceStr)
        val termOfServiceSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                BrowserWebActivity.openBrowser(
                    AppContextHolder.getInstance().getContext(),
                    getString(R.string.TermsOfService),
                    "https://studio.example/terms-service.html",
                    true,
                    false
                )
            }

            // Replaces the default link look of a ClickableSpan with the t3 colour and no
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.t3)
                ds.isUnderlineText = false
            }
        }
        val privacyPolicySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                BrowserWebActivity.openBrowser(
                    AppContextHolder.getInstance().getContext(),
                    getString(R.string.PrivatePolicy),
                    "https://www.apphub.example/security/privacy-policy.html",
                    true,
                    false
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.t3)
                ds.isUnderlineText = false
            }
        }
        // indexOf finds the first occurrence, so the link lands on the inserted name only if that
        // text appears nowhere earlier in the message. For example, a 14-character policy name
        // found at 5 gives the range 5 to 19.
        val privacyPolicyStart = message.indexOf(privacyPolicyStr)
        val privacyPolicyEnd = privacyPolicyStart + privacyPolicyStr.length
        val termOfServiceStart = message.indexOf(termOfServiceStr)
        val termOfServiceEnd = termOfServiceStart + termOfServiceStr.length
        val spanString = SpannableStringBuilder(message)
        spanString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.t3)),
            privacyPolicyStart,
            privacyPolicyEnd,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spanString.setSpan(
            privacyPolicySpan,
            privacyPolicyStart,
            privacyPolicyEnd,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spanString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.t3)),
            termOfServiceStart,
            termOfServiceEnd,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spanString.setSpan(
            termOfServiceSpan,
            termOfServiceStart,
            termOfServiceEnd,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.text = spanString
    }

    override fun getLayoutId() = R.layout.dialog_privacy_policy

    private fun onCancelClicked(view: View) {
        // Declining closes the whole host screen, not just the dialog.
        getActivity()?.finish()
    }


    private fun onConfirmClicked(view: View) {
        // Acceptance is stored before continueAction runs and before the dialog closes.
        KeyValueStore.getInstance().putBooleanMmkv("is_agreed_privacy_policy", true)
        continueAction.invoke()
        dismiss()
    }
}
