// Stand-in for MPAndroidChart 3.1 (not served here): only the members the app calls.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    /**
     * Abstract here, while MPAndroidChart gives it a default body.
     */
    public abstract String getFormattedValue(float value);
}
