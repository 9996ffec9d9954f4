package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 3.1 (not served here): the axis range; grid and axis line are not
 * drawn.
 */
public abstract class AxisBase extends ComponentBase {
    public float mAxisMaximum;
    public float mAxisMinimum;

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }
}
