/*
 * Lets the user pick a text scale in percent with a seek bar and previews it live on a sample
 * text. The bar starts at the stored "font_size" value, or 100 when nothing is stored. Every
 * progress change redraws the label and sample. Tapping the outer layout stores the current
 * progress, reports it to the listener and dismisses.
 */
package app.browser.dialog

import android.content.DialogInterface
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.cylerix.android.browser.R

import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore

import com.cylerix.android.keepsafe.ui.base.BaseDialog

/**
 * 字体大小设置弹窗
 */
class FontSizeDialog : BaseDialog(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    @JvmField
    var listener: OnFontSizeSelectedListener? = null

    fun onViewClicked(v: View?) {

    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_font_size
    }

    override fun bindViews() {

        view?.findViewById<SeekBar>(R.id.seek_bar)?.setOnSeekBarChangeListener(this)

        view?.findViewById<RelativeLayout>(R.id.rl_font_size_dialog)?.setOnClickListener(this)
    }

    override fun initView() {
        restoreProgress()
    }

    /**
     * Runs for both drags and programmatic changes, since fromUser is ignored, so the preview
     * always follows the bar.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        previewFontSize(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Nothing is saved when a drag ends; only the tap in onClick stores the value.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onClick(v: View?) {
        if (CommonUtil.isFastClick())
            return

        if (v?.id == R.id.rl_font_size_dialog) {
            // Falls back to 100 if the seek bar cannot be found.
            val progress: Int = view?.findViewById<SeekBar>(R.id.seek_bar)?.progress ?: 100

            KeyValueStore.getInstance().putIntMmkv("font_size", progress)

            listener?.onFontSizeSelected(progress)

            dismiss()
        }
    }

    /**
     * Integer math truncates: for progress 90, 90*15/100 = 1350/100 = 13, so the sample is set to
     * 13, while 80 gives exactly 12.
     */
    fun previewFontSize(progress: Int) {
        view?.findViewById<TextView>(R.id.tv_100)?.text = "${progress}%"
        // 100% corresponds to a text size of 15
        view?.findViewById<TextView>(R.id.tv_content)?.textSize = (progress * 15 / 100).toFloat()
    }

    fun restoreProgress() {
        val progress = KeyValueStore.getInstance()
            .getIntWithDefault("font_size", 100)
        previewFontSize(progress)
        // The animated setProgress(int, boolean) overload exists only from API 24 (N); older
        // devices use the plain setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view?.findViewById<SeekBar>(R.id.seek_bar)?.setProgress(progress, true)
        } else {
            view?.findViewById<SeekBar>(R.id.seek_bar)?.setProgress(progress)
        }
    }

    fun setListener(listener: OnFontSizeSelectedListener?): FontSizeDialog {
        this.listener = listener
        return this
    }

    interface OnFontSizeSelectedListener {
        fun onFontSizeSelected(size: Int)
    }

}
