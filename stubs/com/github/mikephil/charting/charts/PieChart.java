// Stand-in for MPAndroidChart (not served): the pie chart keeps its data and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

/** Stand-in for the MPAndroidChart pie chart (library not on Maven Central): keeps its data and draws nothing. */
public class PieChart extends View {
    private PieData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();

    public PieChart(Context context) { super(context); }

    public PieData getData() { return data; }

    public void setData(PieData data) { this.data = data; }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public void setDrawHoleEnabled(boolean enabled) {}

    public void setDrawCenterText(boolean enabled) {}
}
