/*
 * Stores the flag only; unlike MPAndroidChart, disabling hides nothing, since nothing draws here.
 */
package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's legend. */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
