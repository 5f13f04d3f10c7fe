/*
 * Screen built on BaseActivity's setup hooks that loads activity_test_layout and wires two buttons
 * to companion handlers; the other hooks and both handlers are empty.
 */
package com.cylerix.android.keepsafe.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseActivity

class TestActivity : BaseActivity() {
    @JvmField
    var scanView: ImageView? = null

    override fun initListeners() {

    }

    override fun initData() {
    }

    override fun initPresenter() {
    }

    override fun getLayoutId(): Int {
        return com.cylerix.android.keepsecure.R.layout.activity_test_layout
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // SAM conversion turns each companion method reference into a View.OnClickListener.
        findViewById<Button>(R.id.btn1).setOnClickListener(Companion::onButton1Click)
        findViewById<Button>(R.id.btn2).setOnClickListener(Companion::onButton2Click)
    }

    companion object {
        @JvmStatic
        fun onButton1Click(view: View) {

        }
        @JvmStatic
        fun onButton2Click(view: View) {

        }
    }
}
