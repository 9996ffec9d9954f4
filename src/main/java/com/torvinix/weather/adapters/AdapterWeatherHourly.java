/*
 * Binds one forecast hour per item, using the zone offset, unit and clock style fixed at
 * construction. Its static inflate and isRow are shared with AdapterWeatherDaily: inflate picks a
 * row or a column from the RecyclerView's layout manager and sets the item's orientation, and
 * isRow reads that choice back at bind time.
 */
package com.torvinix.weather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.v2.pro.R;

import java.util.ArrayList;

import unnamed.DateFormatter;
import unnamed.DisplayUtils;
import unnamed.WeatherItemClickListener;
import unnamed.WeatherUtils;
import unnamed.WeatherViewClickListener;

/**
 * Hours of a place: the hour at the place's offset, the icon and the temperature. In a horizontal
 * list an hour is a column as wide as the chart's cell (70dp in 12-hour mode, else 50dp); in a
 * vertical list a row that also names the weekday.
 */
public class AdapterWeatherHourly extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<DataHour> hours;
    /**
     * One offset in milliseconds, added to every hour in the list.
     */
    private final int offsetMillis;
    private final boolean isFahrenheit;
    private final boolean is12h;
    private final WeatherViewClickListener viewListener;

    public AdapterWeatherHourly(Context context, ArrayList<DataHour> hours, int offsetMillis, boolean isFahrenheit,
                                boolean is12h, WeatherViewClickListener viewListener, WeatherItemClickListener itemListener) {
        this.context = context;
        this.hours = hours;
        this.offsetMillis = offsetMillis;
        this.isFahrenheit = isFahrenheit;
        this.is12h = is12h;
        this.viewListener = viewListener;
    }

    /**
     * The parent must be a RecyclerView with a LinearLayoutManager and the layout's root a
     * LinearLayout; otherwise the casts throw ClassCastException.
     */
    static RecyclerView.ViewHolder inflate(Context context, int layout, ViewGroup parent, int columnDp) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // In a vertical list the item becomes a full-width horizontal row; in a horizontal list it
        // keeps the layout's orientation and gets a fixed column width.
        if (((LinearLayoutManager) ((RecyclerView) parent).getLayoutManager()).getOrientation() == RecyclerView.VERTICAL) {
            ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
            // Inflating with the parent as root, but unattached, still gives the view
            // LayoutParams, so getLayoutParams is not null here.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            view.getLayoutParams().width = DisplayUtils.dpToPx(columnDp);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * Reads back the direction inflate chose for this item.
     */
    static boolean isRow(View item) {
        return ((LinearLayout) item).getOrientation() == LinearLayout.HORIZONTAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The column width matches the chart cell: 70dp fits 12-hour labels such as "11 PM", 50dp
        // fits 24-hour ones such as "23:00".
        return inflate(context, R.layout.item_weather_hourly, parent, is12h ? 70 : 50);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataHour hour = hours.get(position);
        View view = holder.itemView;
        // A row in 12-hour mode uses "EEE h a", giving text like "Mon 3 PM"; a column in 24-hour
        // mode uses "HH:mm", giving "15:00".
        String pattern = (isRow(view) ? "EEE " : "") + (is12h ? "h a" : "HH:mm");
        ((TextView) view.findViewById(R.id.tv_hour)).setText(DateFormatter.formatTime(hour.getTime() * 1000L, offsetMillis, pattern));
        ((ImageView) view.findViewById(R.id.iv_hour_icon)).setImageResource(WeatherUtils.getWeatherIcon(hour.getIcon()));
        ((TextView) view.findViewById(R.id.tv_hour_temperature)).setText(WeatherUtils.degrees(hour.getTemperature(), isFahrenheit));
        // A null listener, as HourlyByTimeFragment passes, leaves the items without click
        // handlers.
        if (viewListener != null) view.setOnClickListener(v -> viewListener.onViewClicked(v, false));
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }
}
