package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R

/**
 * The game booster's usage-access guide: "Go" runs confirmAction (the caller opens the settings
 * and dismisses); tapping outside the card closes it.
 */
class GameAccelerateGuide2Dialog : BaseDialog() {

    var confirmAction: () -> Unit = {}

    override fun getLayoutId() = R.layout.dialog_game_accelerate_guide2

    override fun initData() {
    }

    override fun initView(view: View?) {
    }

    override fun initListener() {
        view?.findViewById<View>(R.id.btnGo)?.setOnClickListener { confirmAction.invoke() }
        view?.findViewById<View>(R.id.vgWhole)?.setOnClickListener { dismiss() }
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
