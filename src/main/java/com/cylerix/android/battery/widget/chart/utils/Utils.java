/*
 * Supplies drawing helpers for the battery chart: text width and height measured with a Paint, and
 * the chart's upper bound, which is the user's stored capacity rounded up to a whole thousand, at
 * least 3000 and at most 10000.
 */
package com.cylerix.android.battery.widget.chart.utils;

import android.graphics.Paint;

import com.cylerix.android.battery.util.CommonUtils;
import com.pelrivik.android.base.BaseApp;

public class Utils {

    /**
     * A single FontMetrics object is reused by every getTextHeight call instead of a new one being
     * allocated each time.
     */
    private static Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();

    public static float measureTextWidth(Paint paint, String str) {
        return paint.measureText(str);
    }

    public static int getTextHeight(Paint paint) {
        paint.getFontMetrics(mFontMetrics);
        // Ascent is negative above the baseline, so the absolute values are added to get the full
        // height, truncated to int.
        return (int) (Math.abs(mFontMetrics.ascent) + Math.abs(mFontMetrics.descent));
    }


    public static float getChartMaxValue() {
        double userCapacity = CommonUtils.getUserCapacity(BaseApp.getInstance().getContext());

        // Example: a capacity of 4200 skips the first two branches and returns 5000; a capacity of
        // 3000 returns 3000; a capacity of 12000 returns 10000.
        if (userCapacity <= 3000) {
            return 3000f;
        } else if (userCapacity > 3000 && userCapacity <= 4000) {
            return 4000f;
        } else if (userCapacity > 4000 && userCapacity <= 5000) {
            return 5000f;
        } else if (userCapacity <= 6000) {
            return 6000f;
        } else if (userCapacity <= 7000) {
            return 7000f;
        } else if (userCapacity <= 8000) {
            return 8000f;
        } else if (userCapacity <= 9000) {
            return 9000f;
        } else {
            return 10000f;
        }
    }

}
