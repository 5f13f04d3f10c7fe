// Stand-in for MPAndroidChart (not served): the pie slices and their colors.
package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart's pie data set: the slices and their colors. */
public class PieDataSet {
    private final List<PieEntry> values;
    private final String label;
    private List<Integer> colors;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setColors(List<Integer> colors) { this.colors = colors; }

    public void setSliceSpace(float space) {}

    public void setAutomaticallyDisableSliceSpacing(boolean disable) {}
}
