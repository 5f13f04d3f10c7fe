/*
 * Shows a one-line result message chosen by the OverType in the intent, built from two string
 * extras read as numbers or sizes, then closes itself after a short wait. initData fills the text,
 * then starts a background coroutine. The coroutine waits the companion's delay, plus 500 ms when
 * AbTestManager.isDelayEnabled() returns true, and finishes the activity on the main thread. Back
 * presses do nothing here, so the timed finish is what closes the screen.
 */
package com.cylerix.android.keepsafe.ui.simple

import android.os.Bundle
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.activity_handle_over.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ads.interstitial.AbTestManager
import app.ads.interstitial.SizeFormatter
import app.storage.FileSizeFormatter
import java.text.DecimalFormat
import java.util.Locale

class HandleOverActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_handle_over
    }

    override fun initPresenter() {
    }

    override fun initView() {
    }

    override fun initListener() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        setupToolbar()
        // Both extras default to "0" when absent, so the numeric branches below parse "0" rather
        // than meet null.
        val data1 = intent.getStringExtra("data1") ?: "0"
        val data2 = intent.getStringExtra("data2") ?: "0"
        // If there is no type extra, no result text is set, but the timed finish below still runs.
        intent?.getSerializableExtra("type")?.let {
            when (it as OverType) {
                OverType.Clean -> {
                    // Amounts of 10 or less show a fixed message instead of a formatted size, e.g.
                    // "8" takes this branch and "2048" takes the else.
                    if (data2.toLong() <= 10) {
                        tvResult.text = getString(R.string.Home_CleanResult_Content2)
                    } else {
                        val format = FileSizeFormatter.measure(java.lang.Long.parseLong(data2))
                        tvResult.text =
                            String.format(
                                Locale.ENGLISH,
                                "%s %s%s",
                                getString(R.string.JunkFiles_CleaningResultContent),
                                SizeFormatter.format(format),
                                format.unit
                            )
                    }
                }
                OverType.Power -> {
                    tvResult.text = getString(R.string.PowerSaving_Closed, data1)
                }
                OverType.CPU -> {
                    // A count of zero gets its own message; any other count reuses the Power
                    // case's string.
                    if (java.lang.Long.parseLong(data1) == 0L) {
                        tvResult.text = getString(R.string.CPUCooling_Content1)
                    } else {
                        tvResult.text = getString(R.string.PowerSaving_Closed, data1)
                    }
                }
                OverType.Security -> {
                    tvResult.text = getString(R.string.safety_txt_addressed, data1)
                }
                OverType.AccelerateClean -> {
                    // The second extra is doubled before formatting, so data2 "768" becomes 1536
                    // and shows as "1.50GB".
                    tvResult.text = getString(
                        R.string.PhoneBoost_Result_FreeMemoryResult,
                        data1.toString(),
                        formatSize(java.lang.Long.parseLong(data2) * 2),
                    )
                }
                OverType.AccelerateBest -> {
                    tvResult.text = getString(R.string.Home_CleanResult_Content2)
                }
                else -> {
                }
            }
        }
        CoroutineScope(Dispatchers.IO).launch {
            var delay = getDelay()
            if (AbTestManager.isDelayEnabled()) {
                delay += 500
            }
            // With the flag on, the wait is 1000 + 500 = 1500 ms; otherwise it is 1000 ms.
            delay(delay)
            withContext(Dispatchers.Main) {
                // The activity may already be closing or destroyed when the wait ends, so finish
                // is called only while it is still alive.
                if (!isFinishing && !isDestroyed) {
                    finish()
                }
            }
        }
    }

    /**
     * Treats size as megabytes: above 1024 it divides by 1024 and prints two decimals with a GB
     * suffix, e.g. 2048 gives "2.00GB", while 1024 itself stays "1024MB".
     */
    fun formatSize(size: Long): String {
        return if (size > 1024L) {
            DecimalFormat("###.00").format(size / 1024.0) + "GB"
        } else {
            "${size}MB"
        }
    }

    // 禁止返回
    override fun onBackPressed() {
    }

    companion object {
        /**
         * 关闭页面前等待的时长，单位 ms
         */
        private val DELAY_MILLIS = 1 * 1000L

        /**
         * 获取关闭页面前等待的时长，单位 ms
         */
        fun getDelay(): Long {
            return DELAY_MILLIS
        }
    }
}
