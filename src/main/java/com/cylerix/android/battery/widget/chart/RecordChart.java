/*
 * Keeps its own copy of the entries and draws them as evenly spaced bars above a strip left free
 * for labels. Each bar's height is capacity divided by Utils.getChartMaxValue, capped at 1, times
 * the drawing height. Each label is the entry's percent, centred under its bar.
 */
package com.cylerix.android.battery.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cylerix.android.battery.widget.chart.model.ChartEntry;
import com.cylerix.android.battery.widget.chart.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart of the stored charge sessions: one bar per session, its height the capacity on the
 * scale of Utils.getChartMaxValue, labelled with the percent gained.
 */
public class RecordChart extends View {
    private final List<ChartEntry> entries = new ArrayList<>();
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecordChart(Context context) {
        this(context, null);
    }

    public RecordChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar.setColor(Color.parseColor("#FF2F80ED"));
        text.setColor(Color.DKGRAY);
        text.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        text.setTextAlign(Paint.Align.CENTER);
        setMinimumHeight((int) (160 * getResources().getDisplayMetrics().density));
    }

    /**
     * Entries are copied into this view's own list, so later changes to the caller's list do not
     * show. A null list clears the chart.
     */
    public void setData(List<ChartEntry> data) {
        entries.clear();
        if (data != null) {
            entries.addAll(data);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (entries.isEmpty()) {
            return;
        }
        float max = Utils.getChartMaxValue();
        int textHeight = Utils.getTextHeight(text);
        // Each entry gets an equal slot, and its bar takes the middle half, from one quarter to
        // three quarters of the slot.
        float slot = (float) getWidth() / entries.size();
        // One text height is kept free below the bars for labels. Another is taken off the bar
        // range, so a full bar stops one text height below the top.
        float bottom = getHeight() - textHeight;
        for (int i = 0; i < entries.size(); i++) {
            ChartEntry entry = entries.get(i);
            // Example: a view 200 px high with 20 px text gives bottom 180 and a 160 px range.
            // Capacity 1500 on a max of 3000 draws 80 px, and any capacity above the max is capped
            // at 160 px.
            float height = Math.min(1f, entry.capacity / max) * (bottom - textHeight);
            float left = i * slot + slot / 4;
            canvas.drawRect(left, bottom - height, left + slot / 2, bottom, bar);
            // The label baseline sits 2 px above the view's bottom edge.
            canvas.drawText(entry.percent + "%", i * slot + slot / 2, getHeight() - 2, text);
        }
    }
}
