/*
 * Shows the auto-clean report. After logging a show event, it reads the total size
 * (auto_junk_file_size) and the day count (auto_junk_file_day) from SPHelper. It writes the
 * formatted total and its unit to separate views and puts the per-day average into the
 * Subscribe_EveryTimeClean text.
 */
package com.cylerix.android.keepsafe.ui.vip

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.keepsafe.util.CleanUnitUtil
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.StorageUtil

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
        val size = SPHelper.getInstance().getLong("auto_junk_file_size", 0)
        val fileSize = StorageUtil.toStorageSize(size)
        // tv_size and tv_unit are looked up with !! and throw if missing, while tv_desc uses ?.
        // and is simply skipped.
        getView()?.findViewById<TextView>(R.id.tv_size)!!.text = CleanUnitUtil.formatStorageSize(fileSize)
        getView()?.findViewById<TextView>(R.id.tv_unit)!!.text = fileSize.unit
        val day = SPHelper.getInstance().getInt("auto_junk_file_day", 1)
        // The day count defaults to 1 when unset, so the average then equals the total. Otherwise
        // Long division truncates; for example, 1000 over 3 days gives 333.
        val perDaySize = StorageUtil.toStorageSize(size / day)
        getView()?.findViewById<TextView>(R.id.tv_desc)?.text =
            getString(R.string.Subscribe_EveryTimeClean, CleanUnitUtil.formatStorageSize(perDaySize) + perDaySize.unit)
    }

    override fun initListener() {
    }
}
