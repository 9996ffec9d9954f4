/*
 * Plain public ints with no logic. The constructor sets one bar's own values and leaves the shared
 * scale fields at 0 until they are set.
 */
package com.torvinix.weather.models;

/**
 * One day's bar: its span and bounds, and the scale shared by every bar (progressMax, min, max).
 */
public class BarChartItem {
    public int gap;
    public int tempMin;
    public int tempMax;
    public int progressMax;
    public int min;
    public int max;

    public BarChartItem(int gap, int tempMin, int tempMax) {
        this.gap = gap;
        this.tempMin = tempMin;
        this.tempMax = tempMax;
    }
}
