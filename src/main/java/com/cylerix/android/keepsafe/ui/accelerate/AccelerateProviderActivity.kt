/*
 * Shows the activity_accelerate_provider layout with only its title bar set up. The presenter,
 * data and listener hooks are left empty.
 */
package com.cylerix.android.keepsafe.ui.accelerate

import android.os.Bundle

import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R

class AccelerateProviderActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_accelerate_provider
    }

    override fun initPresenter() {
    }

    override fun initData() {
    }

    override fun initListener() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        setupTitleBar()
    }
}
