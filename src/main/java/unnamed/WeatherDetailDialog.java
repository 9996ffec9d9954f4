/*
 * Builds the text for two message dialogs from the cached forecast: showDetail turns the current
 * values into labelled lines in the user's units, and showCurrently joins the translated current
 * and daily summaries. Unit choices come from Preferences, conversions and names from
 * WeatherUtils, and times go through DateFormatter with the place's offset, so both dialogs show
 * the place's local time.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.torvinix.weather.models.Pressure;
import com.torvinix.weather.models.WindSpeed;
import com.torvinix.weather.models.weather.Currently;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.pro.R;

import java.text.DecimalFormat;

/**
 * The home screen's two detail dialogs: every detail value of the place in the chosen units, and
 * the current summary in full (the home screen cuts it off).
 */
public class WeatherDetailDialog {

    /**
     * Expects a non-empty daily list; its first day supplies moon phase, sunrise and sunset.
     */
    public void showDetail(Context context, WeatherEntity entity, Currently currently, int offsetMillis) {
        if (entity == null) return;
        DataDay today = entity.getDaily().getData().get(0);
        String time = WeatherUtils.is12HourFormat() ? "hh:mm a" : "HH:mm";
        int percent = 0;
        try {
            // A probability of "0.5" shows 50%; text that does not parse, null included, leaves
            // 0%.
            percent = (int) (Float.parseFloat(currently.getPrecipProbability()) * 100);
        } catch (Exception ignored) {
        }
        double mph = currently.getWindSpeed();
        double mbar = currently.getPressure();
        double in = currently.getPrecipIntensity();
        // The stored names must match WindSpeed and Pressure constants, since valueOf throws
        // otherwise; only the ordinal is used.
        int wind = WindSpeed.valueOf(Preferences.getInstance().getString("WIND_SPEED_UNIT", "Kmh")).ordinal();
        int pressure = Pressure.valueOf(Preferences.getInstance().getString("PRESSURE_UNIT", "mbar")).ordinal();
        // Any precipitation setting other than "mm" shows inches; 0.05 in/h shows as "1.27 mm",
        // with up to six decimals.
        boolean mm = Preferences.getInstance().getString("PRECIPITATION_UNIT", "mm").equals("mm");
        // Both tables are indexed by the enum ordinal, so their order must follow WindSpeed's
        // constants; 10 mph gives about 16.1 km/h, 4.5 m/s, 8.7 knots and 14.7 ft/s before
        // rounding.
        double[] windValues = {WeatherUtils.toKmh(mph), WeatherUtils.toMs(mph), WeatherUtils.toKnot(mph), WeatherUtils.toFts(mph), mph};
        int[] windUnits = {R.string.distance_km, R.string.distance_ms, R.string.distance_knot, R.string.distance_fts, R.string.distance_mi};
        // mbar and hPa share one value since the units are equal; 1013 mbar shows as 760 mmHg or
        // 30 inHg.
        double[] pressureValues = {mbar, mbar, WeatherUtils.toMmHg(mbar), WeatherUtils.toInHg(mbar)};
        int[] pressureUnits = {R.string.unit_mbar, R.string.unit_hPa, R.string.unit_mmHg, R.string.unit_inHg};
        // Label resource ids and values alternate, so each pair becomes one "Label: value" line.
        Object[] rows = {
                R.string.lbl_humidity, Math.round(currently.getHumidity() * 100) + "%",
                R.string.lbl_chance_of_rain, "(" + WeatherUtils.getPrecipTypeName(context, currently.getPrecipType()) + ") " + percent + "%",
                R.string.lbl_cloud_cover, Math.round(currently.getCloudCover() * 100) + "%",
                R.string.lbl_dew_point, degrees(currently.getDewPoint()),
                R.string.lbl_feels_like, degrees(currently.getApparentTemperature()),
                R.string.lbl_wind, Math.round(windValues[wind]) + " " + context.getString(windUnits[wind]) + " "
                        + WeatherUtils.getWindDirection(currently.getWindBearing(), context),
                R.string.lbl_pressure, Math.round(pressureValues[pressure]) + " " + context.getString(pressureUnits[pressure]),
                R.string.lbl_precipitation, new DecimalFormat("#0.######").format(mm ? WeatherUtils.toMillimeters(in) : in) + " "
                        + context.getString(mm ? R.string.unit_mm : R.string.unit_in),
                R.string.lbl_uv_index, currently.getUvIndex() + " (" + WeatherUtils.getUvIndexDescription(context, currently.getUvIndex()) + ")",
                R.string.lbl_moon_phase, WeatherUtils.getMoonPhaseName(Double.parseDouble(today.getMoonPhase()), context),
                R.string.lbl_sunrise, DateFormatter.formatTime(today.getSunriseTime() * 1000L, offsetMillis, time),
                R.string.lbl_sunset, DateFormatter.formatTime(today.getSunsetTime() * 1000L, offsetMillis, time)};
        StringBuilder text = new StringBuilder();
        // Steps by two over the pairs; the even slots must hold Integer ids for the cast.
        for (int i = 0; i < rows.length; i += 2) {
            text.append(context.getString((Integer) rows[i])).append(": ").append(rows[i + 1]).append('\n');
        }
        // trim drops the newline after the last line.
        show(context, entity.getAddressFormatted(), text.toString().trim());
    }

    public void showCurrently(Context context, Currently currently, int offsetMillis, DataDay today) {
        // Nothing is shown without a current summary; the day's summary, when present, follows
        // after a blank line.
        if (currently.getSummary() == null) return;
        String text = WeatherUtils.translateSummary(currently.getSummary(), context);
        if (today != null && today.getSummary() != null) {
            text += "\n\n" + WeatherUtils.translateSummary(today.getSummary(), context);
        }
        show(context, context.getString(R.string.lbl_currently) + " " + DateFormatter.formatTime(currently.getTime() * 1000L,
                offsetMillis, WeatherUtils.is12HourFormat() ? "hh:mm a" : "HH:mm"), text);
    }

    private static String degrees(double fahrenheit) {
        boolean isFahrenheit = WeatherUtils.isFahrenheit();
        // Adds the scale letter after the degree sign: 50 °F reads "10°C" in Celsius.
        return WeatherUtils.degrees(fahrenheit, isFahrenheit) + (isFahrenheit ? "F" : "C");
    }

    private static void show(Context context, String title, String text) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }
}
