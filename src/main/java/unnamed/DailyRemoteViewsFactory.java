package unnamed;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.v2.pro.R;

import java.util.Set;

/**
 * The widget's coming days, 4 a page: weekday, icon and high / low.
 */
public class DailyRemoteViewsFactory extends WidgetListFactory {

    public DailyRemoteViewsFactory(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected int getItemTotal() {
        if (weather == null || weather.getDaily() == null || weather.getDaily().getData() == null) return 0;
        return Math.min(8, weather.getDaily().getData().size());
    }

    @Override
    protected int getPageSize() {
        return 4;
    }

    @Override
    protected Set<String> getNextIds() {
        return WidgetState.dailyNextIds;
    }

    @Override
    protected void bindItem(RemoteViews views, int index) {
        DataDay day = weather.getDaily().getData().get(index);
        views.setTextViewText(R.id.tv_widget_item_time, DateFormatter.formatTime(day.getTime() * 1000, offsetMillis, "EEE"));
        views.setImageViewResource(R.id.iv_widget_item_icon, WeatherUtils.getWeatherIcon(day.getIcon()));
        views.setTextViewText(R.id.tv_widget_item_temperature, formatTemperature(day.getTemperatureMax()) + " / " + formatTemperature(day.getTemperatureMin()));
    }
}
