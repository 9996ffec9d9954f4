// Stand-in for MPAndroidChart 3.1 (not served here): only the members the app calls.
package com.github.mikephil.charting.data;

public class Entry {
    public final float x;
    public final float y;

    /**
     * The data argument is dropped, unlike MPAndroidChart.
     */
    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
    }
}
