/*
 * Guide dialog that shows an optional app icon and closes when either the confirm button or the
 * whole layout is tapped. The caller sets iconBytes before the view is created; onViewCreated
 * decodes them at 74 dp width and height and hands the bitmap to ImageLoader for the icon view.
 */
package app.game.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import app.storage.AppUtils2
import com.pelrivik.android.base.utils.BitmapUtils
import app.storage.ImageLoader
import com.cylerix.android.keepsafe.R

class GameAccelerateGuideDialog : BaseDialog() {

	/**
	 * When null, onViewCreated skips loading the icon.
	 */
	var iconBytes: ByteArray? = null

	/**
	 * The layout comes from the keepsecure R class, while the view ids come from keepsafe R.
	 */
	override fun getLayoutId() =
			com.cylerix.android.keepsecure.R.layout.dialog_game_accelerate_guide1

	override fun initViews() {
		setTopMarginView(view?.findViewById(R.id.vgWhole))
	}

	override fun onViewCreated(view: View?) {
		iconBytes?.let {
			val bitmap = BitmapUtils.decodeBytes(it, AppUtils2.dpToPx(74f), AppUtils2.dpToPx(74f))
			ImageLoader.setBitmap(bitmap, this.view?.findViewById<ImageView>(R.id.ivIcon))
		}
	}

	override fun bindListeners() {
		// view!! throws if listeners are bound before the view exists.
		view!!.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
			onConfirmClick(it)
		}
		view!!.findViewById<RelativeLayout>(R.id.vgWhole).setOnClickListener {
			onWholeClick(it)
		}
	}

	override fun onShow() {

	}

	/**
	 * Returning false leaves every key event, back included, to default handling.
	 */
	override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
		return false
	}

	private fun onConfirmClick(v: View?) {
		dismiss()
	}

	private fun onWholeClick(view: View?) {
		dismiss()
	}
}
