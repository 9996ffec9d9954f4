/*
 * Collects the conversions, name lookups and small UI helpers that the screens and widgets share.
 * Conversions start from the forecast's own units. Pictures and strings are found by building a
 * resource name from the icon or value and asking Resources for it, with a fallback id when none
 * exists. The daily list's first entry serves as today for sun position and progress, and a single
 * static loading dialog is shown and dismissed here.
 */
package unnamed;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.Layout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.torvinix.weather.models.SunRiseSetEnum;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.pro.R;
import com.torvinix.weather.widgets.hourly.WidgetProvider_4x4;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** From the forecast's °F, mph, in/h and mbar. Pictures by name: icon "rain" has ic_rain, bg_rain. */
public class WeatherUtils {

    /**
     * Only one loading dialog exists at a time; showing a new one dismisses the old.
     */
    private static ProgressDialog loadingDialog;

    public static double toCelsius(double fahrenheit) {
        // 50 °F gives 10 °C.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static String degrees(double fahrenheit, boolean isFahrenheit) {
        // Rounds after converting: 33.8 °F gives 1.0 °C and "1°".
        return Math.round(isFahrenheit ? fahrenheit : toCelsius(fahrenheit)) + "°";
    }

    public static double toKmh(double mph) {
        return mph * 1.609344;
    }

    public static double toMs(double mph) {
        return mph * 0.44704;
    }

    public static double toKnot(double mph) {
        return mph * 0.868976;
    }

    public static double toFts(double mph) {
        // 5280 ft per mile over 3600 s per hour: 10 mph gives about 14.67 ft/s.
        return mph * 5280 / 3600;
    }

    public static double toMillimeters(double inches) {
        return inches * 25.4;
    }

    public static double toMmHg(double mbar) {
        return mbar * 0.750062;
    }

    public static double toInHg(double mbar) {
        return mbar * 0.0295300;
    }

    public static boolean isFahrenheit() {
        // Anything but "F", the default "C" included, means Celsius.
        return Preferences.getInstance().getString("TEMPERATURE_UNIT", "C").equals("F");
    }

    public static boolean is12HourFormat() {
        return Preferences.getInstance().getString("TIME_FORMAT", "24h").equals("12h");
    }

    public static boolean is12HourFormat(Context context) {
        return is12HourFormat();
    }

    public static boolean isWeatherCircleStyle() {
        return Preferences.getInstance().getString("WEATHER_CIRCLE_STYLE", "false").equals("true");
    }

    /**
     * Returns a SimpleDateFormat pattern, dd/MM/yyyy unless the user chose another.
     */
    public static String getDatePattern(Context context) {
        return Preferences.getInstance().getString("DATE_FORMAT", "dd/MM/yyyy");
    }

    static int resource(String type, String name, int fallback) {
        Context app = Utils.getApp();
        // getIdentifier returns 0 for an unknown name, which selects the fallback.
        int id = app.getResources().getIdentifier(name, type, app.getPackageName());
        return id == 0 ? fallback : id;
    }

    static String iconName(String icon) {
        // Forecast names use hyphens, resource names underscores: "partly-cloudy-night" becomes
        // "partly_cloudy_night"; null gives an empty name.
        return icon == null ? "" : icon.replace('-', '_');
    }

    /** "Partly Cloudy" is string summary_partly_cloudy; an unknown summary is shown as it came. */
    public static String translateSummary(String summary, Context context) {
        if (summary == null) return "";
        // Lower-cases and collapses every run of non-letters to one underscore: "Light Rain."
        // becomes summary_light_rain_.
        int id = resource("string", "summary_" + summary.trim().toLowerCase(Locale.US).replaceAll("[^a-z]+", "_"), 0);
        return id == 0 ? summary : context.getString(id);
    }

    /** An unknown or missing type reads as rain. */
    public static String translatePrecipType(Context context, String type) {
        // For example "snow" looks up precip_snow.
        return context.getString(resource("string", "precip_" + type, R.string.precip_rain));
    }

    public static String getPrecipTypeName(Context context, String type) {
        return translatePrecipType(context, type);
    }

    /** Eighths of the cycle: 0 and 1 are new moon (moon_0), 0.5 full. */
    public static String getMoonPhaseName(double phase, Context context) {
        // floorMod keeps the index in 0-7: 0.95 rounds to 8 and wraps to moon_0.
        return context.getString(resource("string", "moon_" + Math.floorMod(Math.round(phase * 8), 8L), 0));
    }

    public static int getMoonPhaseIcon(double phase) {
        return resource("drawable", "ic_moon_" + Math.floorMod(Math.round(phase * 8), 8L), 0);
    }

    public static String getUvIndexDescription(Context context, int uv) {
        // Bands by upper bound: 6 is high, and 11 or above is extreme.
        return context.getString(uv <= 2 ? R.string.uv_low : uv <= 5 ? R.string.uv_moderate
                : uv <= 7 ? R.string.uv_high : uv <= 10 ? R.string.uv_very_high : R.string.uv_extreme);
    }

    /** The nearest of eight compass points: wind_0 = N, wind_1 = NE... */
    public static String getWindDirection(double bearing, Context context) {
        // Rounds to the nearest 45° and wraps: 350° gives 8, then 0, so north; 100° gives 2.
        return context.getString(resource("string", "wind_" + Math.floorMod(Math.round(bearing / 45), 8L), 0));
    }

    public static String formatTime(long millis, String pattern) {
        // Formats in the device's default zone, unlike DateFormatter's offset methods.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(millis);
    }

    public static String formatDateTime(long millis, String pattern) {
        return formatTime(millis, pattern);
    }

    public static boolean isTextEllipsized(TextView textView) {
        Layout layout = textView == null ? null : textView.getLayout();
        // Only the last laid-out line is checked for an ellipsis; a view not yet laid out counts
        // as not ellipsized.
        return layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    public static int getWeatherIcon(String icon) {
        // ic_ plus the icon name, or ic_partly_cloudy_day when no such drawable exists.
        return resource("drawable", "ic_" + iconName(icon), R.drawable.ic_partly_cloudy_day);
    }

    public static int getSummaryIcon(String icon) {
        return getWeatherIcon(icon);
    }

    public static int getBackgroundResource(String icon) {
        // bg_ plus the icon name, or bg1 when none exists.
        return resource("drawable", "bg_" + iconName(icon), R.drawable.bg1);
    }

    /** Compared as local times of day, so a cache from an earlier day still works. */
    public static SunRiseSetEnum getSunPosition(int offsetMillis, WeatherEntity weatherEntity) {
        DataDay today = today(weatherEntity);
        if (today == null) return null;

        // Wraps every time into 0 to 86,399,999 ms of the place's day, so only the clock time
        // counts.
        long now = timeOfDay(System.currentTimeMillis(), offsetMillis);
        // With sunrise 06:00 and sunset 18:00 local: 05:00 is before sunrise, 12:00 is daytime,
        // and 19:00 is after sunset.
        if (now < timeOfDay(today.getSunriseTime() * 1000L, offsetMillis)) return SunRiseSetEnum.MIDNIGHT_TO_SUNRISE;
        if (now < timeOfDay(today.getSunsetTime() * 1000L, offsetMillis)) return SunRiseSetEnum.SUNRISE_TO_SUNSET;
        return SunRiseSetEnum.SUNSET_TO_MIDNIGHT;
    }

    /** 0 before sunrise, 100 after sunset; an older day's times are moved on by whole days. */
    public static int getSunProgress(WeatherEntity weatherEntity) {
        DataDay today = today(weatherEntity);
        // A missing day or a sunset not after sunrise gives 0, which also avoids dividing by zero.
        if (today == null || today.getSunsetTime() <= today.getSunriseTime()) return 0;
        // Milliseconds since sunrise, wrapped into one day so an older day's sunrise still counts
        // from today's.
        long passed = Math.floorMod(System.currentTimeMillis() - today.getSunriseTime() * 1000L, 86400000L);
        // Milliseconds divided by 10 per second of daylight gives a percentage: with 43,200 s of
        // daylight, six hours in gives 21,600,000 / 10 / 43,200 = 50; the cap is 100.
        return (int) Math.min(100, passed / 10 / (today.getSunsetTime() - today.getSunriseTime()));
    }

    private static DataDay today(WeatherEntity weatherEntity) {
        if (weatherEntity == null || weatherEntity.getDaily() == null || weatherEntity.getDaily().getData() == null
                || weatherEntity.getDaily().getData().isEmpty()) return null;
        return weatherEntity.getDaily().getData().get(0);
    }

    private static long timeOfDay(long millis, int offsetMillis) {
        // floorMod keeps a negative sum inside one day: -3,600,000 becomes 82,800,000, that is
        // 23:00.
        return Math.floorMod(millis + offsetMillis, 86400000L);
    }

    public static int getDimensionPixelSize(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /** Null without current, hourly or daily data. */
    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            WeatherEntity entity = new Gson().fromJson(json, WeatherEntity.class);
            // Gson returns null for empty input, and bad JSON throws and is logged; both cases end
            // as null.
            return entity == null || entity.getCurrently() == null || entity.getHourly() == null
                    || entity.getHourly().getData() == null || today(entity) == null ? null : entity;
        } catch (Exception ex) {
            Logger.error(ex);
            return null;
        }
    }

    public static void showLoadingDialog(Context context, String message) {
        dismissLoadingDialog();
        try {
            loadingDialog = ProgressDialog.show(context, null, message);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    public static void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) loadingDialog.dismiss();
        } catch (Exception ex) {
            Logger.error(ex);
        }
        // Cleared even when dismiss throws, so a later call never touches a stale dialog.
        loadingDialog = null;
    }

    public static void notifyDataUpdated(Context context) {
        updateWidgets(context);
    }

    public static void notifyWidgetDataChanged(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Asks both list views of each widget to reload, which makes their factories rebuild the
        // rows.
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }

    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider_4x4.class));
        // Redraws every placed 4x4 widget through its provider's onUpdate; with none placed
        // nothing runs.
        if (ids != null && ids.length > 0) new WidgetProvider_4x4().onUpdate(context, manager, ids);
    }
}
