// Stand-in for MPAndroidChart 3.1 (not served here): only the members the app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
