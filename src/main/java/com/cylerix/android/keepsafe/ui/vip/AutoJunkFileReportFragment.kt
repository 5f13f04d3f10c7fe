package com.cylerix.android.keepsafe.ui.vip

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.cylerix.android.keepsafe.R.id
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.keepsafe.util.SizeFormatUtils
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.SizeUtils
import com.pelrivik.android.base.utils.SpUtils

class AutoJunkFileReportFragment : BaseFragment() {
    override fun getCreateViewLayoutId(): Int {
        return R.layout.fragment_auto_junk_file_report
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        hideStatusBar()
        hideTitleBar()

    }

    override fun initData() {
        onClickEvent("AutoClean_ReportTab_Show")
        // Defaults to 0 bytes when nothing has been stored yet.
        val size = SpUtils.getInstance().getLong("auto_junk_file_size", 0)
        val fileSize = SizeUtils.format(size)
        // These two lookups use !! and throw without a view, while tv_desc below uses ?. and is
        // skipped.
        getView()?.findViewById<TextView>(id.tv_size)!!.text = SizeFormatUtils.format(fileSize)
        getView()?.findViewById<TextView>(id.tv_unit)!!.text = fileSize.unit
        // The day count must be positive. Division is integer, so 1000 bytes over 3 days gives
        // 333.
        val day = SpUtils.getInstance().getInt("auto_junk_file_day", 1)
        val perDaySize = SizeUtils.format(size / day)
        getView()?.findViewById<TextView>(id.tv_desc)?.text =
            getString(R.string.Subscribe_EveryTimeClean, SizeFormatUtils.format(perDaySize) + perDaySize.unit)
    }

    override fun initListener() {
    }
}
