package com.triggertrap.seekarc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the SeekArc library (not served here): keeps its progress and draws nothing; the
 * circle style's CircularSeekBar draws the sun's arc.
 */
public class SeekArc extends View {
    private int progress;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
