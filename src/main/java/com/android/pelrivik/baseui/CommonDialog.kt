/*
 * A reusable confirm/cancel dialog whose chained setters only store values; onViewCreated then
 * copies them into the dialog_common layout, falling back to string resources wherever a text is
 * empty. Button clicks report to the ActionListener with callbackArg and then dismiss. Taps on the
 * root layout and key presses are governed by cancelableOnTouchOutside. Because the stored values
 * are read only once, in onViewCreated, setters must run before the view is created for their
 * values to appear.
 */
package com.android.pelrivik.baseui

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import app.storage.StringUtils
import app.base.AppContextHolder
import com.cylerix.android.keepsafe.ui.base.BaseDialog

// 通用弹框
class CommonDialog : BaseDialog(), View.OnClickListener, LifecycleObserver {

    private var title: String = ""
    /**
     * Used for the title only when title is empty, and likewise for the cancel and confirm
     * resources below.
     */
    private var defaultTitleRes: Int = R.string.WiFiSafety_Tips
    private var content: String = ""
    private var contentResId: Int = 0
    private var cancelText: String = ""
    private var defaultCancelRes: Int = R.string.WiFiSafety_Cancel
    private var confirmText: String = ""
    private var defaultConfirmRes: Int = R.string.WiFiSafety_Confirm
    /**
     * Controls both root-layout taps in onClick and the return value of onKey for every key not
     * handled as a back press.
     */
    private var cancelableOnTouchOutside: Boolean = true
    /**
     * When false, onViewCreated hides both buttons and shows btn_normal, which takes the confirm
     * path.
     */
    private var twoButtonMode: Boolean = true
    private var listener: ActionListener? = null
    private var backPressListener: BackPressListener? = null
    /**
     * Passed unchanged to both ActionListener callbacks; it stays null unless assigned.
     */
    private var callbackArg: Int? = null
    private var customView: View? = null

    /**
     * The resource is applied only when cancelText is empty at view creation; returning this lets
     * calls chain.
     */
    fun setCancelTextRes(res: Int): CommonDialog {
        defaultCancelRes = res
        return this
    }

    fun setConfirmTextRes(res: Int): CommonDialog {
        defaultConfirmRes = res
        return this
    }

    override fun onViewCreated(view: View?) {
        if (!StringUtils.isEmpty(title)) {
            this.view?.findViewById<TextView>(R.id.tv_title)?.text = title
        } else {
            this.view?.findViewById<TextView>(R.id.tv_title)?.setText(defaultTitleRes)
        }
        if (!StringUtils.isEmpty(cancelText)) {
            this.view?.findViewById<TextView>(R.id.btn_cancel)?.text = cancelText
        } else {
            this.view?.findViewById<TextView>(R.id.btn_cancel)?.setText(defaultCancelRes)
        }
        if (!StringUtils.isEmpty(confirmText)) {
            this.view?.findViewById<TextView>(R.id.btn_confirm)?.text = confirmText
        } else {
            this.view?.findViewById<TextView>(R.id.btn_confirm)?.setText(defaultConfirmRes)
        }
        // Literal content wins over contentResId; when both are unset, the layout's own text is
        // left unchanged.
        if (!StringUtils.isEmpty(content)) {
            this.view?.findViewById<TextView>(R.id.tv_content)?.text = content
        } else {
            if (contentResId != 0) {
                this.view?.findViewById<TextView>(R.id.tv_content)?.setText(contentResId)
            }
        }
        // A custom view is added to layoutView and takes the place of the text content by hiding
        // tv_content, while the title and buttons stay.
        if (customView != null) {
            this.view?.findViewById<FrameLayout>(R.id.layoutView)!!.addView(customView)
            this.view?.findViewById<TextView>(R.id.tv_content)!!.visibility = View.GONE
        }
        if (!twoButtonMode) {
            showSingleButton()
        }
    }

    /**
     * rl_common_dialog is the root layout, so registering it routes taps outside the buttons into
     * onClick.
     */
    override fun setListeners() {
        this.view?.findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener(this)
        this.view?.findViewById<TextView>(R.id.btn_confirm)?.setOnClickListener(this)
        this.view?.findViewById<RelativeLayout>(R.id.rl_common_dialog)?.setOnClickListener(this)
        this.view?.findViewById<TextView>(R.id.btn_normal)?.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_common
    }

    /**
     * In both button branches the listener is called before dismiss; btn_normal shares the confirm
     * branch.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_cancel -> {
                this.listener?.onCancel(callbackArg)
                dismiss()
            }
            R.id.btn_confirm, R.id.btn_normal -> {
                this.listener?.onConfirm(callbackArg)
                dismiss()
            }
            R.id.rl_common_dialog -> {
                if (cancelableOnTouchOutside) {
                    dismiss()
                }
            }
        }
    }

    /**
     * Back with a BackPressListener set calls it, dismisses and consumes the event. Any other key,
     * including back with no listener, is consumed only when cancelableOnTouchOutside is false;
     * with the default true this returns false, so the dialog's normal key handling applies.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (backPressListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
            backPressListener?.call()
            dismiss()
            return true
        }

        // 返回true消化，不做处理
        return !cancelableOnTouchOutside
    }

    override fun initData() {
    }

    /**
     * Each lookup is asserted non-null, so this needs the view to exist already.
     */
    fun showSingleButton() {
        this.view?.findViewById<TextView>(R.id.btn_cancel)!!.visibility = View.GONE
        this.view?.findViewById<TextView>(R.id.btn_confirm)!!.visibility = View.GONE
        this.view?.findViewById<TextView>(R.id.btn_normal)!!.visibility = View.VISIBLE
    }

    interface ActionListener {
        fun onConfirm(arg: Int?)
        fun onCancel(arg: Int?)
    }

    interface BackPressListener {
        fun call()
    }

    fun setListener(actionListener: ActionListener?): CommonDialog {
        this.listener = actionListener
        return this
    }

    fun setBackPressListener(listener: BackPressListener?): CommonDialog {
        this.backPressListener = listener
        return this
    }

    fun setContent(content: String): CommonDialog {
        this.content = content
        return this
    }

    /**
     * Resolves the string immediately through the application context and stores it as literal
     * content, so it takes precedence over contentResId in onViewCreated.
     */
    fun setContentRes(res: Int): CommonDialog {
        this.content = AppContextHolder.getInstance().context.getString(res)
        return this
    }
}
