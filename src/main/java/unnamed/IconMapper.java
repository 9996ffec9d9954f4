/*
 * Looks up a drawable named after the icon with hyphens made underscores, falling back to
 * partly_cloudy_day_widget_bg.
 */
package unnamed;

import com.torvinix.weather.v2.pro.R;

/** Widget backgrounds by icon name: "rain" has rain_widget_bg. */
public class IconMapper {

    public static int getBackground(String icon) {
        return WeatherUtils.resource("drawable", WeatherUtils.iconName(icon) + "_widget_bg", R.drawable.partly_cloudy_day_widget_bg);
    }
}
