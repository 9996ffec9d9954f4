/*
 * Robolectric tests for the 4x4 hourly home-screen widget, driven by its own views and broadcasts.
 * Each test saves places with weather of a chosen age and adds a widget. Taps and option changes
 * are then sent through the widget's views or provider broadcasts, and the rendered RemoteViews
 * are read back. A refresh shows up only as a recorded start of WidgetService. runRefresh runs
 * that service by hand against a local forecast server and waits until the address leaves
 * WidgetState's loading set. The hourly and daily lists are checked through their
 * RemoteViewsFactory, which pages forward on tap broadcasts.
 */
package com.torvinix.weather.widgets;

import static android.appwidget.AppWidgetManager.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.torvinix.weather.v2.pro.R.id.*;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.*;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.torvinix.weather.activities.SettingActivity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.service.*;
import com.torvinix.weather.v2.pro.R;
import com.torvinix.weather.widgets.hourly.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import forecast.ForecastServer;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Static, so the local forecast server starts once and its port is reused by every test in
     * this JVM.
     */
    private static int port;
    private Application app;
    private ShadowAppWidgetManager widgets;
    private int id;

    @Before
    public void setUp() throws Exception {
        if (port == 0) port = ForecastServer.start(0);
        app = RuntimeEnvironment.getApplication();
        Preferences.getInstance().putString("KEY_SERVER_URL", "http://127.0.0.1:" + port);
        widgets = shadowOf(getInstance(app));
        // The loading set is static and survives between tests. Clearing it keeps a refresh left
        // over from an earlier test from hiding a new one.
        WidgetState.loadingAddressIds.clear();
    }

    /** A saved place with (unless ageMillis < 0) weather that old: 68 °F, days 77/50 °F, hour i 50+i °F, zone +14 h. */
    private void place(String name, double lat, long ageMillis) {
        // Every place shares longitude 2.35, so latitude alone tells the cache keys apart.
        Address address = new Address(name, lat, 2.35);
        AddressRepository.addAddress(app, address);
        // A negative age saves the place with no weather at all.
        if (ageMillis < 0) return;
        String hours = "", days = "";
        // Builds 12 hourly entries, an hour apart at 50 + i °F, and 12 daily entries, a day apart
        // at 77/50 °F. Each piece starts with a comma, which substring(1) later drops from the
        // first one.
        for (int i = 0; i < 12; i++) {
            hours += ",{'time':" + i * 3600 + ",'temperature':" + (50 + i) + "}";
            days += ",{'time':" + i * 86400 + ",'temperatureMax':77,'temperatureMin':50}";
        }
        // The JSON is written with single quotes for readability, then every quote is turned into
        // a double quote before parsing.
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(("{'offset':'0','timezone':'Pacific/Kiritimati','currently':{'summary':'Clear','icon':'rain',"
                + "'temperature':68,'humidity':0.5},'hourly':{'data':[" + hours.substring(1) + "]},'daily':{'data':["
                + days.substring(1) + "]}}").replace('\'', '"'));
        // The updated time sits ageMillis in the past. The widget compares this age to decide
        // whether to refresh.
        weather.setUpdatedTime(System.currentTimeMillis() - ageMillis);
        AddressRepository.getInstance().saveWeather(app, AddressRepository.getCacheKey(address), weather);
    }

    private void addWidget() {
        // Creating the widget runs the provider's update. idle() lets the views it posts be
        // applied before they are read.
        id = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        idle();
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private View view(int viewId) {
        // Reads the widget's current RemoteViews as an inflated view, so every helper sees the
        // latest update.
        return widgets.getViewFor(id).findViewById(viewId);
    }

    private String text(int viewId) {
        return ((TextView) view(viewId)).getText().toString();
    }

    private boolean visible(int viewId) {
        return view(viewId).getVisibility() == View.VISIBLE;
    }

    private void tap(int viewId) {
        view(viewId).performClick();
        idle();
    }

    /** Runs the WidgetService the widget started (Robolectric only records it); checks it saved new weather. */
    private void runRefresh(String addressId, double lat) throws InterruptedException {
        // Consumes the next recorded service start. It must be WidgetService and carry the
        // expected address id.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());
        assertEquals(addressId, started.getStringExtra("ADDRESS_ID"));
        Robolectric.buildService(WidgetService.class, started).create().startCommand(0, 1);
        // Waits up to 10 s in real time for the service's background load to remove the id from
        // the loading set. The looper is drained after each sleep so main-thread posts run.
        for (long end = System.currentTimeMillis() + 10000; WidgetState.loadingAddressIds.contains(addressId) && System.currentTimeMillis() < end; idle()) {
            Thread.sleep(20);
        }
        // The cache key is rebuilt from latitude and the shared longitude with an empty name,
        // since the key ignores the name.
        WeatherEntity saved = AddressRepository.getInstance().getWeather(app, AddressRepository.getCacheKey(new Address("", lat, 2.35)));
        // The weather just fetched must be less than a minute old.
        assertTrue(System.currentTimeMillis() - saved.getUpdatedTime() < 60000);
    }

    @Test
    public void withoutPlaceShowsEmptyLayoutWhoseTapOpensSettingsAndPickRedraws() {
        addWidget();
        // With no saved place the widget shows its empty layout, which still shows the time.
        assertFalse(text(tv_time_widget_empty).isEmpty());
        tap(ll_widget_empty);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        place("Paris", 48.85, 0);
        place("Oslo", 59.91, 0);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        ListView list = activity.findViewById(lv_setting_places);
        assertEquals(2, list.getAdapter().getCount());
        // Item position 1 is Oslo, the second place saved. Picking it redraws the widget and
        // finishes the settings screen.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("Oslo", text(tv_widget_address_name));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void currentLocationIsNamedAndArrowsCycleTheSavedPlaces() throws Exception {
        // A GPS fix at latitude 50 makes the widget start on the current location, which it
        // refreshes under the CURRENT_ADDRESS id.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50);
        fix.setLongitude(2.35);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        place("Paris", 48.85, 0);
        place("Oslo", 59.91, 0);
        addWidget();
        runRefresh("CURRENT_ADDRESS", 50);
        assertEquals(app.getString(R.string.txt_current_location), text(tv_widget_address_name));
        tap(iv_next_widget);
        assertEquals("Paris", text(tv_widget_address_name));
        // After current location the arrows go to Paris, then Oslo, then wrap back to Paris, not
        // to the current location.
        tap(iv_next_widget);
        tap(iv_next_widget);
        assertEquals("Paris", text(tv_widget_address_name));
    }

    @Test
    public void refreshButtonMissingOrStaleWeatherAndNextPreviousPlacesAndOffline() throws Exception {
        place("Paris", 48.85, 600000);
        addWidget();
        // Weather ten minutes old is not refreshed on its own. The refresh tap starts the service
        // and swaps the icon for the spinning one until the load ends.
        tap(iv_refresh_widget);
        assertTrue(visible(iv_refresh_widget_animation));
        runRefresh("Paris", 48.85);
        assertTrue(visible(iv_refresh_widget));

        place("Oslo", 59.91, -1);
        tap(iv_next_widget);
        // A place with no weather shows "--" and starts a refresh at once.
        assertEquals("--", text(tv_widget_summary));
        assertTrue(visible(iv_refresh_widget_animation));
        runRefresh("Oslo", 59.91);
        assertEquals("Oslo", text(tv_widget_address_name));

        place("Rome", 41.9, 2 * 3600000L);
        // Weather two hours old is refreshed as soon as Rome is shown. runRefresh fails if no
        // service start was recorded.
        tap(iv_next_widget);
        runRefresh("Rome", 41.9);
        tap(iv_next_widget);
        // Next from Rome, the last place, wraps to Paris, and previous goes back to Rome.
        assertEquals("Paris", text(tv_widget_address_name));
        tap(iv_previous_widget);
        assertEquals("Rome", text(tv_widget_address_name));

        // With no active network, a refresh tap shows a toast and starts no service.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(iv_refresh_widget);
        assertEquals(app.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void ongoingNotificationFetchesAStaleForecastFirst() throws Exception {
        place("Paris", 48.85, 3600000);
        // One-hour-old weather makes the ongoing notification ask for a refresh first. Once that
        // is done, the started NotificationService is run again to post the fetched temperature in
        // Celsius.
        Robolectric.buildService(NotificationService.class, new Intent(app, NotificationService.class)).create().startCommand(0, 1);
        runRefresh("Paris", 48.85);
        Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        double fetched = AddressRepository.getInstance().getWeather(app, "KEY_WEATHER_48.8500,2.3500").getCurrently().getTemperature();
        assertEquals("Paris  " + Math.round(WeatherUtils.toCelsius(fetched)) + "°", shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(1122).extras.getString(Notification.EXTRA_TITLE));
    }

    private RemoteViewsFactory factory(Class<? extends RemoteViewsService> service) {
        // The factory reads the widget id from the intent. onDataSetChanged must run before
        // getCount or getViewAt, or the lists would be empty.
        Intent intent = new Intent(app, service).putExtra(EXTRA_APPWIDGET_ID, id);
        RemoteViewsFactory factory = Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
        factory.onDataSetChanged();
        return factory;
    }

    private String item(RemoteViewsFactory factory, String tapAction) {
        if (tapAction != null) {
            // Simulates a list tap by sending the provider the widget id and a named action. The
            // factory is reloaded afterwards so it picks up the new page.
            app.sendBroadcast(new Intent(app, WidgetProvider_4x4.class).putExtra(EXTRA_APPWIDGET_ID, id)
                    .putExtra("com.torvinix.weather.v2.proWIDGET_ACTION", "com.torvinix.weather.v2.proWIDGET_" + tapAction));
            idle();
            factory.onDataSetChanged();
        }
        // Renders only the first row of the current page as "time temperature".
        View view = factory.getViewAt(0).apply(app, null);
        return ((TextView) view.findViewById(tv_widget_item_time)).getText() + " "
                + ((TextView) view.findViewById(tv_widget_item_temperature)).getText();
    }

    @Test
    public void cachedWeatherAndListsInChosenUnitsAndTimeFormatAndListTapShowsNextPage() {
        // The device zone is UTC−12 while the place's zone is +14 h. The date line must follow the
        // place's offset, not the device's.
        app.getSystemService(AlarmManager.class).setTimeZone("Etc/GMT+12");
        place("Paris", 48.85, 0);
        addWidget();
        assertEquals(DateFormatter.formatTime(System.currentTimeMillis(), 14 * 3600000, "EEE, dd/MM/yyyy"), text(tv_widget_date));
        // 68 °F shows as 20 C, the day range as 25 and 10, and humidity 0.5 as 50%. In 24h format
        // the hour type is empty, which leaves the trailing space.
        assertEquals("Paris 20 C 25 10 50% ", text(tv_widget_address_name) + " " + text(tv_widget_temperature) + " "
                + text(tv_widget_temp_unit) + " " + text(tv_widget_temperature_max) + " "
                + text(tv_widget_temperature_min) + " " + text(tv_widget_humidity) + " " + text(tv_widget_hour_type));
        // With one saved place the next arrow is hidden. Fresh weather starts no service.
        assertFalse(visible(iv_next_widget));
        assertNull(shadowOf(app).getNextStartedService());
        RemoteViewsFactory hourly = factory(WidgetHourlyService.class);
        RemoteViewsFactory daily = factory(WidgetDailyService.class);
        // The 12 hours are shown six per page and the 12 days four per page.
        assertEquals("6 4", hourly.getCount() + " " + daily.getCount());
        assertEquals("00:00 10°", item(hourly, null));
        // Day 0 is the epoch day, a Thursday. Its range is 77/50 °F, which is 25/10 °C.
        assertEquals("Thu 25° / 10°", item(daily, null));
        // The next hourly page starts at hour 6: 56 °F gives 13.3 °C, shown as 13°. The next daily
        // page starts at day 4: Thursday plus four days is Monday.
        assertEquals("06:00 13°", item(hourly, "HOURLY_NEXT"));
        assertEquals("Mon 25° / 10°", item(daily, "DAILY_NEXT"));

        Preferences.getInstance().putString("TEMPERATURE_UNIT", "F");
        Preferences.getInstance().putString("TIME_FORMAT", "12h");
        place("Oslo", 59.91, 0);
        WeatherUtils.updateWidgets(app);
        assertEquals("68F", text(tv_widget_temperature) + text(tv_widget_temp_unit));
        assertTrue(text(tv_widget_hour_type).matches("AM|PM"));
        // Another next from the last hourly page wraps to the first, shown now in 12-hour format
        // with Fahrenheit values.
        assertEquals("12 AM 50°", item(hourly, "HOURLY_NEXT"));
        assertEquals("6 AM 56°", item(hourly, "HOURLY_NEXT"));
        tap(iv_next_widget);
        hourly.onDataSetChanged();
        // Switching to Oslo starts its hourly list again from the first page.
        assertEquals("Oslo 12 AM 50°", text(tv_widget_address_name) + " " + item(hourly, null));
    }

    @Test
    public void heightOptionsChooseTheLayout() {
        place("Paris", 48.85, 0);
        addWidget();
        // The expected list heights for widget heights 600, 500, 430 and 400 are 170, 140, 120 and
        // 100.
        int[] listHeights = {170, 140, 120, 100};
        for (int i = 0; i < 4; i++) {
            Bundle options = new Bundle();
            options.putInt(OPTION_APPWIDGET_MAX_WIDTH, 400);
            options.putInt(OPTION_APPWIDGET_MAX_HEIGHT, new int[]{600, 500, 430, 400}[i]);
            app.sendBroadcast(new Intent(ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, WidgetProvider_4x4.class)
                    .putExtra(EXTRA_APPWIDGET_ID, id).putExtra(EXTRA_APPWIDGET_OPTIONS, options));
            idle();
            assertEquals(listHeights[i], view(widget_hourly_list).getLayoutParams().height);
            // the header layout asks for 140dp (1dp = 1px here)
            assertTrue(((View) view(iv_default_background_widget).getParent()).getLayoutParams().height >= 140);
        }
    }
}
