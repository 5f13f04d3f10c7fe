/*
 * Shows a guide screen that points the user to a separate app-lock app: initView sets the status
 * bar and a fixed subpage title, and the button passes that app's package name to
 * CommonUtil.openApp, while initData and initAfter do nothing.
 */
package com.cylerix.android.keepsafe.ui.simple

import android.os.Bundle
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.CommonUtil
import kotlinx.android.synthetic.main.activity_keep_lock_guide.*

class KeepLockGuideActivity: BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_keep_lock_guide
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBar()
        titleView.setSubPageTitle("开启应用锁xxxx")
    }
    override fun initData() {

    }

    override fun initListener() {
        btn_open.setOnClickListener {
            CommonUtil.openApp(this, "com.pelrivik.android.keeplock")
        }
    }

    override fun initAfter() {

    }


}
