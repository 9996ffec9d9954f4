/*
 * Robolectric tests of the home screen's weather page, run against a local forecast server whose
 * URL lives in the KEY_SERVER_URL preference. open saves and selects a named place, builds
 * MainActivity and waits until the loading dialog is gone. Switching the preference to DEAD makes
 * later requests fail. CACHE is the shared repository, so tests edit stored forecasts and their
 * update times directly to steer refresh decisions.
 */
package com.torvinix.weather.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torvinix.weather.MainActivity;
import com.torvinix.weather.models.Pressure;
import com.torvinix.weather.models.WindSpeed;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.v2.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import forecast.ForecastServer;
import unnamed.AddressRepository;
import unnamed.DateFormatter;
import unnamed.Preferences;
import unnamed.WeatherUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * A loopback URL that requests are expected to fail against.
     */
    static final String DEAD = "http://127.0.0.1:1";
    static final AddressRepository CACHE = AddressRepository.getInstance();
    String server;
    MainActivity a;
    HomeFragment h;

    @Before
    public void startServer() throws Exception {
        // Each test gets a freshly started server and points the app at it.
        server = "http://127.0.0.1:" + ForecastServer.start(0);
        serve(server);
    }

    static void pref(String key, String value) {
        Preferences.getInstance().putString(key, value);
    }

    static void serve(String url) {
        pref("KEY_SERVER_URL", url);
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // At most 200 rounds of 25 ms; unlike MainActivityTest there is no assert, so callers
            // check results themselves.
            LockSupport.parkNanos(25_000_000);
            idle();
        }
        // One more drain delivers work posted during the last poll.
        idle();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    void open(String name, double lat, double lon) {
        AddressRepository.addAddress(RuntimeEnvironment.getApplication(), new Address(name, lat, lon));
        pref("KEY_SELECTED_ADDRESS", name);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        h = a.homeFragment;
        waitFor(() -> !loading());
    }

    static boolean loading() {
        // No dialog at all counts as not loading.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    void paris() {
        open("Paris", 48.85, 2.35);
    }

    static View item(RecyclerView rv, int position) {
        rv.measure(0, 0); // unspecified: every item is laid out
        rv.layout(0, 0, rv.getMeasuredWidth(), rv.getMeasuredHeight());
        // findViewHolderForAdapterPosition finds only laid-out items, hence the measure and layout
        // pass first.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    void back() {
        a.getSupportFragmentManager().popBackStackImmediate();
    }

    void assertBg1() {
        // Used after failures to check that the background image falls back to bg1.
        assertEquals(R.drawable.bg1, shadowOf(((ImageView) a.findViewById(R.id.iv_background)).getDrawable()).getCreatedFromResId());
    }

    String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static int listCount(Fragment f) {
        return ((RecyclerView) f.getView().findViewById(R.id.rv_list)).getAdapter().getItemCount();
    }

    @Test
    public void showsPlaceFromServerThenCacheInEveryUnit() {
        paris();
        var c = h.weatherEntity.getCurrently();
        assertEquals("Paris", a.getSupportActionBar().getTitle());
        // The stored temperature is in Fahrenheit: the default display shows it converted to
        // Celsius, while the F setting below shows it rounded as is.
        assertEquals(Math.round(WeatherUtils.toCelsius(c.getTemperature())), Integer.parseInt(text(h.tvTemperature)));
        assertEquals(Math.round(c.getHumidity() * 100) + "%", text(h.tvHumidityHome));
        // 48 hourly points in the chart.
        assertEquals(48, h.mLineChart.getData().getDataSetByIndex(0).getEntryCount());

        pref("TEMPERATURE_UNIT", "F");
        h.onTemperatureUnitChanged();
        assertEquals(Math.round(c.getTemperature()) + "", text(h.tvTemperature));
        assertEquals(Math.round(h.hourlyList.get(0).getTemperature()) + "°", text(item(h.recyclerViewHour, 0).findViewById(R.id.tv_hour_temperature)));
        // Indexed by ordinal, so the order here must match the WindSpeed constants; the pressure
        // array likewise follows Pressure.
        int[] wind = {R.string.distance_km, R.string.distance_ms, R.string.distance_knot, R.string.distance_fts, R.string.distance_mi};
        for (WindSpeed w : WindSpeed.values()) {
            pref("WIND_SPEED_UNIT", w.name());
            h.onWindSpeedUnitChanged();
            assertTrue(text(h.tvWindSpeed).endsWith(" " + a.getString(wind[w.ordinal()])));
        }
        int[] pressure = {R.string.unit_mbar, R.string.unit_hPa, R.string.unit_mmHg, R.string.unit_inHg};
        for (Pressure p : Pressure.values()) {
            pref("PRESSURE_UNIT", p.name());
            h.onPressureUnitChanged();
            assertTrue(text(h.tvPressureHome).endsWith(" " + a.getString(pressure[p.ordinal()])));
        }
        pref("PRECIPITATION_UNIT", "in");
        h.onPrecipitationUnitChanged();
        assertTrue(text(h.tvPrecipitationHome).endsWith(" " + a.getString(R.string.unit_in)));
        pref("TIME_FORMAT", "12h");
        h.onTimeFormatChanged();
        assertTrue(text(h.tvSunriseHome).matches("\\d\\d:\\d\\d AM"));

        // A second open with an unreachable server must show the cached reading, with the same
        // time and no toast.
        serve(DEAD);
        paris();
        assertEquals(c.getTime(), h.weatherEntity.getCurrently().getTime());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void circleStyleShowsSunArcAndClockTicks() {
        pref("WEATHER_CIRCLE_STYLE", "true");
        // where it is about noon now
        open("Noon", 0, (12 - System.currentTimeMillis() / 3600000 % 24) * 15);
        assertEquals(View.GONE, a.findViewById(R.id.subview_weather).getVisibility());
        assertEquals(text(a.findViewById(R.id.tvTemperature_weather_circle)), text(h.tvTemperature));
        int progress = WeatherUtils.getSunProgress(h.weatherEntity);
        assertTrue(progress > 20 && progress < 80);
        Canvas canvas = new Canvas();
        h.mCircularSeekBar.draw(canvas);
        // Arc 1 sweeps 1.8 degrees per progress point, e.g. progress 50 gives 90 degrees.
        assertEquals(1.8f * progress, shadowOf(canvas).getDrawnArc(1).sweepAngle, 0.01);
        assertEquals(R.drawable.ic_sunrise_yellow, shadowOf(h.ivSunrise.getDrawable()).getCreatedFromResId());

        // Cleared so that only the tick broadcast can refill it.
        h.tvHour.setText("");
        a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals(DateFormatter.formatCurrentTime(h.utcOffsetMillis, "HH:mm"), text(h.tvHour));
    }

    @Test
    public void pullToRefreshAsksOnlyWhenStaleAndOnline() {
        paris();
        String key = AddressRepository.getCacheKey(h.address);
        serve(DEAD);
        // A fresh cache means no request and no loading dialog, even with the server unreachable.
        h.onRefresh();
        assertFalse(loading());

        // Backdated 16 minutes so the next refresh fetches.
        long stale = System.currentTimeMillis() - 16 * 60000;
        var cached = CACHE.getWeather(a, key);
        cached.setUpdatedTime(stale);
        CACHE.saveWeather(a, key, cached);
        serve(server);
        h.onRefresh();
        waitFor(() -> !loading());
        // The stored update time moved well past the backdated one, so a new forecast was fetched
        // and saved.
        assertTrue(CACHE.getWeather(a, key).getUpdatedTime() > stale + 60000);

        // Stale again, but with no active network the refresh only shows a toast.
        CACHE.saveWeather(a, key, cached);
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        h.onRefresh();
        assertEquals(a.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertBg1();
    }

    @Test
    public void failedRequestsSaySoOrLeaveThePage() {
        // Latitude 95 lies outside the valid range, and the server's message is shown as a toast.
        open("Nowhere", 95, 0);
        assertEquals("The given location or address is invalid", ShadowToast.getTextOfLatestToast());
        assertBg1();

        serve(DEAD);
        // No cache and no server: no forecast, a message, and the more-day and more-hour taps open
        // nothing.
        paris();
        assertNull(h.weatherEntity);
        assertEquals(a.getString(R.string.msg_server_unreachable), ShadowToast.getTextOfLatestToast());
        assertBg1();
        click(h.llMoreDay);
        click(h.llMoreHour);
        assertNull(a.weatherListDayFragment);
        assertNull(a.weatherListHourFragment);

        // a body that is no forecast leaves the page as it was
        serve(server);
        paris();
        var shown = h.weatherEntity;
        String temperature = text(h.tvTemperature);
        // Update time 0 makes the cached forecast stale so the refresh below asks the server.
        shown.setUpdatedTime(0);
        CACHE.saveWeather(a, AddressRepository.getCacheKey(h.address), shown);
        // Requests now hit a path that returns something other than a forecast; the page must keep
        // the same object and text.
        serve(server + "/geocode?address=Paris&x=");
        h.onRefresh();
        waitFor(() -> !loading());
        assertSame(shown, h.weatherEntity);
        assertEquals(temperature, text(h.tvTemperature));
    }

    @Test
    public void detailLinksOpenTheirDialogs() {
        paris();
        // The unit is changed before the tap, so the dialog must follow the current preference.
        pref("PRESSURE_UNIT", "inHg");
        click(h.tvDetailWeatherDetail);
        assertTrue(dialog().contains(a.getString(R.string.unit_inHg)));
        assertTrue(dialog().contains(text(h.tvHumidityHome)));

        click(a.findViewById(R.id.tv_detail_currently));
        assertTrue(dialog().startsWith(WeatherUtils.translateSummary(h.currently.getSummary(), a)));
    }

    @Test
    public void pushedListsOpenFromTheirTaps() {
        paris();
        click(h.llMoreDay);
        assertEquals(8, listCount(a.weatherListDayFragment));
        assertTrue(text(a.weatherListDayFragment.getView().findViewById(R.id.tv_list_title)).startsWith("Paris"));
        back();
        // A tap on an hourly item opens the hour list; a tap on a day row opens the day list.
        click(item(h.recyclerViewHour, 3));
        assertEquals(48, listCount(a.weatherListHourFragment));
        back();
        click(item(h.recyclerViewDay, 2));
        assertTrue(a.weatherListDayFragment.isVisible());

        back();
        // A tap on the day-of-week label opens the by-time list for that day instead.
        click(item(h.recyclerViewDay, 2).findViewById(R.id.tv_day_of_week));
        RecyclerView hours = a.hourlyByTimeFragment.getView().findViewById(R.id.rv_list);
        // The adapter is set later, so the test waits for it.
        waitFor(() -> hours.getAdapter() != null);
        assertEquals(24, listCount(a.hourlyByTimeFragment));
        long day = h.dailyList.get(2).getTime() * 1000L;
        // Daily times are in seconds; the first row shows that day's start at the place's offset.
        assertEquals(DateFormatter.formatTime(day, h.utcOffsetMillis, "EEE HH:mm"), text(item(hours, 0).findViewById(R.id.tv_hour)));

        back();
        serve(DEAD);
        // With the server unreachable, the by-time screen shows its message view.
        click(item(h.recyclerViewDay, 1).findViewById(R.id.tv_day_of_week));
        TextView message = a.hourlyByTimeFragment.getView().findViewById(R.id.tv_list_message);
        waitFor(message::isShown);
        assertTrue(message.isShown());
    }
}
