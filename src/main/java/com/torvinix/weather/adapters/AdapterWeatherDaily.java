/*
 * Binds one forecast day per item, reusing AdapterWeatherHourly.inflate so a horizontal list gets
 * 56dp columns and a vertical one full-width rows. Each day's weekday is formatted in the zone
 * named by timezoneId, using that zone's offset at the day's own time. Taps go straight to the
 * HomeFragment passed in.
 */
package com.torvinix.weather.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvinix.weather.fragments.HomeFragment;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.v2.pro.R;

import java.util.ArrayList;
import java.util.TimeZone;

import unnamed.DateFormatter;
import unnamed.WeatherUtils;

/**
 * Days of a place: weekday (in a vertical list also the date), icon, high and low. A tap on the
 * weekday asks the listener for that day's hours, a tap elsewhere on the day for the day list.
 */
public class AdapterWeatherDaily extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<DataDay> days;
    private final String timezoneId;
    private final HomeFragment listener;

    public AdapterWeatherDaily(Context context, ArrayList<DataDay> days, String timezoneId, HomeFragment listener) {
        this.context = context;
        this.days = days;
        this.timezoneId = timezoneId;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return AdapterWeatherHourly.inflate(context, R.layout.item_weather_daily, parent, 56);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataDay day = days.get(position);
        View view = holder.itemView;
        // Day times are in seconds; the 1000L multiplication gives the milliseconds TimeZone and
        // the formatter use, and keeps the product a long.
        long millis = day.getTime() * 1000L;
        // The offset is taken at the day's own instant, so daylight saving is applied for that
        // date; an unknown zone id gives GMT.
        String text = DateFormatter.formatTime(millis, TimeZone.getTimeZone(timezoneId).getOffset(millis), "EEE");
        // isRow reads the orientation that inflate set, so only a vertical list adds the date
        // after the weekday.
        if (AdapterWeatherHourly.isRow(view)) text += " " + DateFormatter.formatDate(context, millis, timezoneId);
        TextView tvDay = view.findViewById(R.id.tv_day_of_week);
        tvDay.setText(text);
        ((ImageView) view.findViewById(R.id.iv_day_icon)).setImageResource(WeatherUtils.getWeatherIcon(day.getIcon()));
        boolean isFahrenheit = WeatherUtils.isFahrenheit();
        ((TextView) view.findViewById(R.id.tv_day_max)).setText(WeatherUtils.degrees(day.getTemperatureMax(), isFahrenheit));
        ((TextView) view.findViewById(R.id.tv_day_min)).setText(WeatherUtils.degrees(day.getTemperatureMin(), isFahrenheit));
        // A null listener leaves the items without click handlers.
        if (listener == null) return;
        view.setOnClickListener(v -> listener.onViewClicked(v, false));
        // getAdapterPosition is read at tap time, so it stays right after items move, and it is
        // NO_POSITION (-1) if the item has been removed.
        tvDay.setOnClickListener(v -> listener.onItemClicked(v, holder.getAdapterPosition(), false));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
