package unnamed;

import com.torvinix.weather.v2.pro.R;

/**
 * Widget backgrounds by forecast icon name: "rain" has rain_widget_bg; unknown names, "" among
 * them, partly_cloudy_day_widget_bg.
 */
public class IconMapper {

    public static int getBackground(String icon) {
        String name = WeatherUtils.iconName(icon);
        return WeatherUtils.resource("drawable", name == null ? null : name + "_widget_bg", R.drawable.partly_cloudy_day_widget_bg);
    }
}
