package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stand-in for MPAndroidChart 3.1 (not served here): draws the first data set as a plain line over
 * the left axis range, one point per column, with its value labels.
 */
public class LineChart extends View {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * These touch, drag, zoom and grid-background setters do nothing here, while MPAndroidChart
     * applies them.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSetCount() == 0) return;
        LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);
        int n = set.getEntryCount();
        float min = axisLeft.mAxisMinimum, range = axisLeft.mAxisMaximum - min;
        // With neither setAxisMinimum nor setAxisMaximum called, the range is 0 and nothing is
        // drawn; MPAndroidChart would work out the range from the data.
        if (!(range > 0)) return;
        paint.setTextAlign(Paint.Align.CENTER);
        // Sizes are simply doubled here, whereas MPAndroidChart converts these dp values by screen
        // density.
        paint.setTextSize(set.valueTextSize * 2);
        paint.setStrokeWidth(set.lineWidth * 2);
        float lastX = 0, lastY = 0;
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = getWidth() * (e.x + 0.5f) / n;
            float y = getHeight() * (1 - (e.y - min) / range);
            paint.setColor(set.color);
            if (i > 0) canvas.drawLine(lastX, lastY, x, y, paint);
            if (set.valueFormatter != null) {
                paint.setColor(set.valueTextColor);
                canvas.drawText(set.valueFormatter.getFormattedValue(e.y), x, y - 8, paint);
            }
            lastX = x;
            lastY = y;
        }
    }
}
