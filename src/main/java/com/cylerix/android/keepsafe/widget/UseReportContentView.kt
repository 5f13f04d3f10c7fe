/*
 * Frame layout that inflates view_report_content into itself and, in bindData, appends six
 * UseReportContentViewItem rows to its vgContainer: junk, boost, app, a summary row, large file
 * and software. Each typed row gets a type constant with the matching size and count from
 * UseReportContentData, while the summary row is built from a ReportSummary.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.cylerix.android.keepsafe.data.UseReportContentData
import app.main.core.module.util.ReportSummary
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsecure.R as SecureR

class UseReportContentView : FrameLayout {

    /**
     * Both constructors inflate the same layout, so vgContainer exists whichever constructor is
     * used.
     */
    constructor(context: Context) : super(context) {
        inflate(getContext(), SecureR.layout.view_report_content, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), SecureR.layout.view_report_content, this)
    }

    /**
     * Appends without removing earlier rows, so a second call adds another six after the first
     * set.
     */
    fun bindData(data: UseReportContentData) {
        findViewById<LinearLayout>(R.id.vgContainer).addView(
            UseReportContentViewItem(
                getContext(),
                UseReportContentViewItem.TYPE_JUNK,
                data.junkSize,
                data.junkCount
            )
        )
        findViewById<LinearLayout>(R.id.vgContainer).addView(
            UseReportContentViewItem(
                getContext(),
                UseReportContentViewItem.TYPE_BOOST,
                data.boostSize,
                data.boostCount
            )
        )
        findViewById<LinearLayout>(R.id.vgContainer).addView(
            UseReportContentViewItem(
                getContext(),
                UseReportContentViewItem.TYPE_APP,
                data.appSize,
                data.appCount
            )
        )
        // The three summary fields go into one ReportSummary, passed to the item constructor that
        // takes no type, size or count.
        val summary = ReportSummary()
        summary.add(data.summaryFirst)
        summary.add(data.summarySecond)
        summary.put(data.summaryThird)
        findViewById<LinearLayout>(R.id.vgContainer).addView(
            UseReportContentViewItem(
                getContext(),
                summary
            )
        )
        findViewById<LinearLayout>(R.id.vgContainer).addView(
            UseReportContentViewItem(
                getContext(),
                UseReportContentViewItem.TYPE_LARGE_FILE,
                data.largeFileSize,
                data.largeFileCount
            )
        )
        findViewById<LinearLayout>(R.id.vgContainer).addView(
            UseReportContentViewItem(
                getContext(),
                UseReportContentViewItem.TYPE_SOFTWARE,
                data.softwareSize,
                data.softwareCount
            )
        )
    }
}
