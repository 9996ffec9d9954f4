/*
 * Draws a row of fixed 56 by 64dp columns, each holding a single 16dp-wide bar anchored to its
 * bottom centre, whose height is worked out from that column's item on every bind.
 */
package com.torvinix.weather.adapters;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torvinix.weather.models.BarChartItem;
import com.torvinix.weather.v2.pro.R;

import java.util.ArrayList;

import unnamed.DisplayUtils;

/**
 * One bar per day under the day columns (56dp each), on the scale the items share: the day's high
 * above min, plus one, out of progressMax, so the coldest high still shows.
 */
public class AdapterChartDaily extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<BarChartItem> items;

    public AdapterChartDaily(ArrayList<BarChartItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout column = new FrameLayout(parent.getContext());
        // The 56dp width matches the day columns, so each bar lines up under its day.
        column.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtils.dpToPx(56), DisplayUtils.dpToPx(64)));
        View bar = new View(parent.getContext());
        bar.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.red_strip));
        column.addView(bar);
        return new RecyclerView.ViewHolder(column) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BarChartItem item = items.get(position);
        // At least 1, so a progressMax of zero or below cannot divide by zero.
        int scale = Math.max(1, item.progressMax);
        // Clamped to 0..scale and multiplied before dividing to keep integer precision; with min
        // 10, tempMax 19 and progressMax 20 the bar is 64 × 10 / 20 = 32dp, and any value over the
        // scale gives the full 64dp.
        int height = 64 * Math.max(0, Math.min(scale, item.tempMax - item.min + 1)) / scale;
        ((ViewGroup) holder.itemView).getChildAt(0).setLayoutParams(new FrameLayout.LayoutParams(
                DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(height), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
