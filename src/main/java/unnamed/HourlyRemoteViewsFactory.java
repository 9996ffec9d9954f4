/*
 * Supplies a widget's hourly list rows from the forecast held by the base class: up to twelve
 * hours, each with time, icon and temperature.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.torvinix.weather.models.weather.DataHour;
import com.torvinix.weather.v2.pro.R;

public class HourlyRemoteViewsFactory extends WidgetListFactory {

    public HourlyRemoteViewsFactory(Context context, Intent intent) {
        super(context, intent, 6, WidgetState.hourlyNextIds);
    }

    @Override
    protected int getItemTotal() {
        // Missing hourly data gives an empty list rather than an exception.
        if (weather == null || weather.getHourly() == null || weather.getHourly().getData() == null) return 0;
        return Math.min(12, weather.getHourly().getData().size());
    }

    @Override
    protected void bindItem(RemoteViews views, int index) {
        DataHour hour = weather.getHourly().getData().get(index);
        // Seconds times 1000 gives milliseconds; is12h picks "h a", as in "3 PM", or "HH:mm", as
        // in "15:00".
        views.setTextViewText(R.id.tv_widget_item_time, DateFormatter.formatTime(hour.getTime() * 1000, offsetMillis, is12h ? "h a" : "HH:mm"));
        views.setImageViewResource(R.id.iv_widget_item_icon, WeatherUtils.getWeatherIcon(hour.getIcon()));
        views.setTextViewText(R.id.tv_widget_item_temperature, WeatherUtils.degrees(hour.getTemperature(), fahrenheit));
    }
}
