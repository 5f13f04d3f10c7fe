package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's pie data. */
public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) { this.dataSet = dataSet; }

    public void setDrawValues(boolean enabled) {}
}
