/*
 * Supplies a widget's daily list rows from the forecast held by the base class: up to eight days,
 * each with short weekday, icon and maximum / minimum temperature.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.v2.pro.R;

public class DailyRemoteViewsFactory extends WidgetListFactory {

    public DailyRemoteViewsFactory(Context context, Intent intent) {
        super(context, intent, 4, WidgetState.dailyNextIds);
    }

    @Override
    protected int getItemTotal() {
        // Any missing level of the forecast gives an empty list rather than an exception.
        if (weather == null || weather.getDaily() == null || weather.getDaily().getData() == null) return 0;
        return Math.min(8, weather.getDaily().getData().size());
    }

    @Override
    protected void bindItem(RemoteViews views, int index) {
        DataDay day = weather.getDaily().getData().get(index);
        // Times are in seconds, hence the factor 1000; the offset moves them to the place's local
        // day.
        views.setTextViewText(R.id.tv_widget_item_time, DateFormatter.formatTime(day.getTime() * 1000, offsetMillis, "EEE"));
        views.setImageViewResource(R.id.iv_widget_item_icon, WeatherUtils.getWeatherIcon(day.getIcon()));
        views.setTextViewText(R.id.tv_widget_item_temperature, WeatherUtils.degrees(day.getTemperatureMax(), fahrenheit) + " / " + WeatherUtils.degrees(day.getTemperatureMin(), fahrenheit));
    }
}
