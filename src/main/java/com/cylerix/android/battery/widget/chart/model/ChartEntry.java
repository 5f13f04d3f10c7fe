package com.cylerix.android.battery.widget.chart.model;

/**
 * One bar of the charge-history chart: the percent gained in a session and the capacity it
 * gave (mAh).
 */
public class ChartEntry {
    public final int percent;
    public final int capacity;

    public ChartEntry(int percent, int capacity) {
        this.percent = percent;
        this.capacity = capacity;
    }
}
