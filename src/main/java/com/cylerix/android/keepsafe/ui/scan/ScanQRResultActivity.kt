/*
 * Shows the verdict for one scanned QR result and records it in the scan history. start passes the
 * threat type under "data" and the scanned text under "result". initData reads both, styles the
 * screen through updateResultView and stores a history record each time it runs. The open button
 * launches the text as a URL for safe or unknown types. When no type was given, it hands the text
 * to the browser helper. For every other type it is hidden.
 */
package com.cylerix.android.keepsafe.ui.scan

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsafe.data.local.helper.ScanHistoryDaoHelper
import com.cylerix.android.keepsafe.data.model.ScanHistoryModel
import com.cylerix.android.keepsafe.data.net.model.CheckSiteModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import app.storage.BrowserUtils
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.StringUtils
import com.cylerix.android.keepsafe.util.ToastUtils
import kotlinx.android.synthetic.main.activity_scan_result.*
import java.text.SimpleDateFormat
import java.util.Date

class ScanQRResultActivity : BaseActivity() {
    /**
     * -1 means no threat type was given; it keeps this value until initData reads the intent.
     */
    private var scanType: Int = -1
    private val historyDao = ScanHistoryDaoHelper()

    companion object {
        // These keys must match those read in initData and in the open button's handler.
        fun start(context: Context, result: String, type: Int) {
            val starter = Intent(context, ScanQRResultActivity::class.java)
            starter.putExtra("data", type)
            starter.putExtra("result", result)
            context.startActivity(starter)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_result
    }

    override fun initView(savedInstanceState: Bundle?) {
        setupToolbar()
        titleBar.setSubPageTitle(R.string.scanqrcode_txt_1)
        titleBar.setPageRightBtn(
            this,
            R.drawable.icon_history,
            -1
        )
    }

    override fun initListener() {
        // Goes back to the scanner screen and closes this one.
        txv_back.setOnClickListener {
            openActivity(ScanQRActivity::class.java)
            finish()
        }
        txv_bower.setOnClickListener {
            val type = getScanType()
            // Types not listed do nothing; updateResultView already hides the button for them.
            when (type) {
                CheckSiteModel.THREAT_TYPE_SAFE,
                CheckSiteModel.THREAT_TYPE_UNKNOWN -> {
                    openUrl(intent.getStringExtra("result") ?: "")
                }
                -1 -> {
                    BrowserUtils.openInBrowser(this@ScanQRResultActivity, intent.getStringExtra("result"))
                    // The toast is skipped on rapid repeat taps, but the browser call still runs
                    // each time.
                    if (!CommonUtil.isFastClick()) {
                        ToastUtils.showShort(R.string.scanqrcode_txt_17)
                    }
                }
            }
        }
    }

    override fun initPresenter() {
    }

    override fun initData() {
        // A missing extra falls back to -1, the no-type case.
        scanType = intent.getIntExtra("data", -1)
        txv_content.text = intent.getStringExtra("result")
        updateResultView(scanType)

        val date = Date(System.currentTimeMillis())
        // Formats in the device's default locale and time zone.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dateString = simpleDateFormat.format(date)
        // Runs on every initData call, so each time this screen is built it adds one more history
        // record, holding the text shown in txv_content.
        historyDao.insertScanHistoryModel(
            ScanHistoryModel(
                txv_content.text.toString(),
                dateString,
                scanType
            )
        )

    }

    /**
     * The parameter shadows the field; a null value leaves every view unchanged.
     */
    fun updateResultView(scanType: Int?) {
        scanType?.let {
            // Every branch below overwrites all six values, so these starting values never reach
            // the views.
            var resultIconRes = R.drawable.icon_scan_1
            var contentBackgroundColorRes = R.color.scan_result_1
            var contentTextColorRes = R.color.black
            var resultTitleRes = R.string.scanqrcode_txt_7
            var verdictTextColorRes = R.color.scan_result_4
            var verdictTextRes = R.string.scanqrcode_txt_8
            when (it) {
                CheckSiteModel.THREAT_TYPE_SAFE -> {
                    resultIconRes = R.drawable.icon_scan_1
                    contentBackgroundColorRes = R.color.scan_result_1
                    contentTextColorRes = R.color.black
                    resultTitleRes = R.string.scanqrcode_txt_7
                    verdictTextColorRes = R.color.black
                    verdictTextRes = R.string.scanqrcode_txt_8
                }
                CheckSiteModel.THREAT_TYPE_UNKNOWN -> {
                    resultIconRes = R.drawable.icon_scan_2
                    contentBackgroundColorRes = R.color.scan_result_2
                    contentTextColorRes = R.color.black
                    resultTitleRes = R.string.scanqrcode_txt_9
                    verdictTextColorRes = R.color.black
                    verdictTextRes = R.string.scanqrcode_txt_10
                }
                -1 -> {
                    // With no type, the open button is relabelled rather than hidden.
                    resultIconRes = R.drawable.icon_scan_1
                    contentBackgroundColorRes = R.color.scan_result_1
                    contentTextColorRes = R.color.black
                    resultTitleRes = R.string.scanqrcode_txt_15
                    verdictTextColorRes = R.color.black
                    verdictTextRes = R.string.no_data
                    txv_bower.text = getString(R.string.scanqrcode_txt_16)
                }
                else -> {
                    // Any type other than safe, unknown or -1 gets the threat styling and loses
                    // the open button.
                    resultIconRes = R.drawable.icon_scan_3
                    contentBackgroundColorRes = R.color.scan_result_3
                    contentTextColorRes = R.color.scan_result_4
                    resultTitleRes = R.string.scanqrcode_txt_11
                    verdictTextColorRes = R.color.scan_result_4
                    verdictTextRes = R.string.scanqrcode_txt_12
                    txv_bower.visibility = View.GONE
                }
            }
            // All six values are applied together, so each type sets the icon, title, content
            // colours and verdict at once.
            img_result.setImageResource(resultIconRes)
            txv_result.text = getString(resultTitleRes)
            txv_content.setBackgroundColor(ContextCompat.getColor(this, contentBackgroundColorRes))
            txv_content.setTextColor(ContextCompat.getColor(this, contentTextColorRes))
            txv_show_result.text = getString(verdictTextRes)
            txv_show_result.setTextColor(ContextCompat.getColor(this, verdictTextColorRes))
        }
    }

    /**
     * 打开链接
     */
    fun openUrl(url: String) {
        // An empty URL does nothing. Otherwise an ACTION_VIEW intent is tried first. If
        // startActivity throws, for example because no app can open the URI, the browser helper is
        // used instead, with a toast that includes the exception message.
        if (StringUtils.isEmpty(url)) {
            return
        }
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        val uri = Uri.parse(url)
        intent.data = uri
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            BrowserUtils.openInBrowser(this, url)
            ToastUtils.showShort(e.message + ". " + resources.getString(R.string.scanqrcode_txt_17))
        }
    }

    /**
     * 历史记录
     */
    override fun onRightClick() {
        super.onRightClick()
        // Opens the history list, which includes the record initData has just stored.
        openActivity(ScanQRHistoryActivity::class.java)
    }

    fun getScanType(): Int {
        // Returns -1 until initData has run.
        return scanType
    }
}
