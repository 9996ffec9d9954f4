package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 3.1 (not served here): descriptions, legends and axis labels are
 * not drawn.
 */
public class ComponentBase {
    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }
}
