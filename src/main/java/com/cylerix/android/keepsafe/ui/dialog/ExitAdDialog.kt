/*
 * Shows an exit confirmation dialog with an ad in the common_native_ad container, and hands the
 * confirm and back-key choices to lambdas the caller sets. initView asks AdManager for an ad. A
 * non-null result is kept in isAdShowed and the container fades in over 200 ms; a null result
 * hides the container. onDestroy later destroys that kept object when it is a NativeAd, so the ad
 * is released along with the dialog. Cancel only dismisses, while confirm dismisses first and then
 * runs onConfirmClick.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import lib.app.module.feature.util.ad.NativeAdHandle as NativeAd
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L

class ExitAdDialog : BaseDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_exit
    }

    override fun initData() {

    }

    /**
     * Holds whatever showAd returned; null means no ad was placed, and onDestroy reads it to
     * release a native ad.
     */
    var isAdShowed: Any? = null
    override fun initListener() {
        view?.findViewById<Button>(R.id.btn_cancel)!!.setOnClickListener { dismiss() }
        view?.findViewById<Button>(R.id.btn_confirm)!!.setOnClickListener {
            dismiss()
            onConfirmClick()
        }
    }

    override fun initView(rootView: View?) {
        activity?.let {
            try {
                val adWrap = rootView?.findViewById<ViewGroup>(R.id.common_native_ad)
                adWrap?.visibility = View.VISIBLE
                // adWrap!! throws when the layout has no such container, and the catch below then
                // logs it, leaving the dialog without an ad.
                isAdShowed = AdManager.instance.showAd(it, ADFrom.Exit_APP_Mix, adWrap!!, false)
                isAdShowed?.let {
                    adWrap.requestLayout()
                    adWrap.visibility = View.VISIBLE
                    val animator = ObjectAnimator.ofFloat(adWrap, View.ALPHA, 0.0f, 1.0f)
                    animator.duration = 200
                    animator.start()
                } ?: let {
                    adWrap.visibility = View.GONE
                }
                Log.e("ad====","exitaddialog:isAdShowed:" + isAdShowed)
            }catch (e: Throwable){
                e.printStackTrace()
                Log.e("devlog","Throwable:"+e.message)
            }
        }
    }

    /**
     * False both when no dialog has been created yet and when it has been dismissed.
     */
    fun isShowing() = dialog?.isShowing == true

    override fun onDestroy() {
        try {
            isAdShowed?.let {
                println("onDestroy native start")
                when (it) {
                    is NativeAd -> it.destroy()
                }

            }
        } catch (exception: Exception) {
            L.b("onDestroy 异常 $exception")
        }

        super.onDestroy()
    }

    override fun onKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
        // Returning true marks the back key as handled and leaves the reaction to onBackPress;
        // other keys return false and pass on.
        if (i == KeyEvent.KEYCODE_BACK) {
            onBackPress()
            return true
        }
        return false
    }

    /**
     * Both hooks default to doing nothing, so an unset onConfirmClick leaves confirm as a plain
     * dismiss and an unset onBackPress makes back do nothing.
     */
    var onConfirmClick: () -> Unit = {}

    var onBackPress: () -> Unit = {}


}
