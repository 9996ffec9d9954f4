/*
 * Turns instants into wall-clock text for a place: the offset variants shift the instant and
 * format in GMT, the zone-id variant lets TimeZone apply its own rules, and all use the default
 * locale.
 */
package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** An offset is milliseconds east of UTC: 19,800,000 (+5:30) shows 00:00 UTC as "05:30". */
public class DateFormatter {

    public static String formatDate(Context context, int offsetMillis) {
        return formatCurrentTime(offsetMillis, WeatherUtils.getDatePattern(context));
    }

    /** An unknown zone id reads as GMT. */
    public static String formatDate(Context context, long millis, String timezoneId) {
        // String.valueOf turns a null id into "null", which TimeZone also treats as unknown.
        return format(millis, TimeZone.getTimeZone(String.valueOf(timezoneId)), WeatherUtils.getDatePattern(context));
    }

    public static String formatTime(long millis, int offsetMillis, String pattern) {
        // Shifting first and then formatting in GMT keeps the device's own zone out of the result.
        return format(millis + offsetMillis, TimeZone.getTimeZone("GMT"), pattern);
    }

    public static String formatCurrentTime(int offsetMillis, String pattern) {
        return formatTime(System.currentTimeMillis(), offsetMillis, pattern);
    }

    public static String formatOffsetTime(int offsetMillis, String pattern) {
        return formatCurrentTime(offsetMillis, pattern);
    }

    private static String format(long millis, TimeZone zone, String pattern) {
        // A fresh formatter per call, so no SimpleDateFormat is shared across threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(zone);
        return format.format(millis);
    }
}
