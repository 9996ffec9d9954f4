/*
 * Draws a half-circle progress arc. setProgress clamps and stores the value and setDrawPointer
 * toggles the dot. Both invalidate, so onDraw repaints from these two fields.
 */
package com.torvinix.weather.weather.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.torvinix.weather.v2.pro.R;

/**
 * The sun's path in circle style: a faint upper half circle, the part of the day already gone
 * (progress 0..100) drawn over it, and a dot where the sun is while the pointer is on.
 */
public class CircularSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private boolean drawPointer;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setDrawPointer(boolean drawPointer) {
        this.drawPointer = drawPointer;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc's radius is the smaller of half the width and the full height, less 12, so the
        // stroke and the dot stay inside. For example, 400 by 150 gives r 138, cx 200 and cy 144.
        float r = Math.min(getWidth() / 2f, getHeight()) - 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() - 6;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        float sweep = 180 * progress / 100f;
        // Reset on every draw because the dot below leaves the paint set to FILL.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x66ffffff);
        canvas.drawArc(oval, 180, 180, false, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.progressCircleColor));
        canvas.drawArc(oval, 180, sweep, false, paint);
        if (drawPointer) {
            // The dot sits at the arc's end. Progress 50 gives sweep 90 and an angle of 270
            // degrees, with cos 0 and sin -1, so the dot lands at cx, cy - r, the top.
            double angle = Math.toRadians(180 + sweep);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), 10, paint);
        }
    }
}
