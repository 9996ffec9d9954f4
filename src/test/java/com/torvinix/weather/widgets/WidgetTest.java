package com.torvinix.weather.widgets;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.torvinix.weather.v2.pro.R.id.*;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.*;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.torvinix.weather.activities.SettingActivity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.service.WidgetService;
import com.torvinix.weather.v2.pro.R;
import com.torvinix.weather.widgets.hourly.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import forecast.ForecastServer;
import unnamed.AddressRepository;
import unnamed.Preferences;
import unnamed.WeatherUtils;
import unnamed.WidgetState;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private static int port;
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        if (port == 0) port = ForecastServer.start(0);
        app = RuntimeEnvironment.getApplication();
        Preferences.getInstance().putString("KEY_SERVER_URL", "http://127.0.0.1:" + port);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        WidgetState.loadingAddressIds.clear();
    }

    /** A saved place with (unless ageMillis < 0) weather that old: 68 °F, days 77/50 °F, hour i 50+i °F. */
    private void place(String name, double lat, long ageMillis) {
        Address address = new Address(name, lat, 2.35);
        AddressRepository.addAddress(app, address);
        if (ageMillis < 0) return;
        StringBuilder hours = new StringBuilder("0"), days = new StringBuilder("0");
        for (int i = 0; i < 12; i++) hours.append(",{\"time\":").append(i * 3600).append(",\"temperature\":").append(50 + i).append("}");
        for (int d = 0; d < 8; d++) days.append(",{\"time\":").append(d * 86400).append(",\"temperatureMax\":77,\"temperatureMin\":50}");
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(("{'offset':'0','currently':{'summary':'Clear','icon':'rain',"
                + "'temperature':68,'humidity':0.5},'hourly':{'data':[" + hours.substring(2) + "]},'daily':{'data':["
                + days.substring(2) + "]}}").replace('\'', '"'));
        weather.setUpdatedTime(System.currentTimeMillis() - ageMillis);
        AddressRepository.getInstance().saveWeather(app, AddressRepository.getCacheKey(address), weather);
    }

    private boolean updatedJustNow(double lat) {
        WeatherEntity saved = AddressRepository.getInstance().getWeather(app, AddressRepository.getCacheKey(new Address("", lat, 2.35)));
        return System.currentTimeMillis() - saved.getUpdatedTime() < 60000;
    }

    private int addWidget() {
        int id = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        idle();
        return id;
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private View view(int widgetId, int viewId) {
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    private boolean visible(int widgetId, int viewId) {
        return view(widgetId, viewId).getVisibility() == View.VISIBLE;
    }

    private void tap(int widgetId, int viewId) {
        view(widgetId, viewId).performClick();
        idle();
    }

    /** What a list item tap sends through the list's template. */
    private void tapList(int widgetId, String action) {
        app.sendBroadcast(new Intent(app, WidgetProvider_4x4.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra("com.torvinix.weather.v2.proWIDGET_ACTION", "com.torvinix.weather.v2.proWIDGET_" + action));
        idle();
    }

    /** Runs the WidgetService the widget started (Robolectric only records the start) to its end. */
    private void runRefresh(String addressId) throws InterruptedException {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());
        assertEquals(addressId, started.getStringExtra("ADDRESS_ID"));
        Robolectric.buildService(WidgetService.class, started).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            idle();
        } while (WidgetState.loadingAddressIds.contains(addressId) && System.currentTimeMillis() < deadline);
    }

    @Test
    public void withoutPlaceShowsEmptyLayoutWhoseTapOpensSettingsAndPickRedraws() {
        int id = addWidget();
        assertFalse(text(id, tv_time_widget_empty).isEmpty());
        tap(id, ll_widget_empty);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        place("Paris", 48.85, 0);
        place("Oslo", 59.91, 0);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        ListView list = activity.findViewById(lv_setting_places);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("Oslo", text(id, tv_widget_address_name));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cachedWeatherInChosenUnitsAndTimeFormat() {
        place("Paris", 48.85, 0);
        int id = addWidget();
        assertEquals("Paris", text(id, tv_widget_address_name));
        assertEquals("20 C 25 10 50%", text(id, tv_widget_temperature) + " " + text(id, tv_widget_temp_unit) + " "
                + text(id, tv_widget_temperature_max) + " " + text(id, tv_widget_temperature_min) + " " + text(id, tv_widget_humidity));
        assertEquals("", text(id, tv_widget_hour_type));
        assertFalse(visible(id, iv_next_widget));
        assertTrue(visible(id, iv_refresh_widget));
        assertNull(shadowOf(app).getNextStartedService());

        Preferences.getInstance().putString("TEMPERATURE_UNIT", "F");
        Preferences.getInstance().putString("TIME_FORMAT", "12h");
        WeatherUtils.updateWidgets(app);
        assertEquals("68 F 77", text(id, tv_widget_temperature) + " " + text(id, tv_widget_temp_unit) + " " + text(id, tv_widget_temperature_max));
        assertTrue(text(id, tv_widget_hour_type).matches("AM|PM"));
    }

    @Test
    public void missingOrStaleWeatherIsFetchedThroughWidgetService() throws Exception {
        place("Paris", 48.85, -1);
        int id = addWidget();
        assertEquals("--", text(id, tv_widget_summary));
        assertTrue(visible(id, iv_refresh_widget_animation));
        runRefresh("Paris");
        assertEquals("Paris", text(id, tv_widget_address_name));
        assertFalse(text(id, tv_widget_temperature).isEmpty());
        assertTrue(visible(id, iv_refresh_widget));
        assertTrue(updatedJustNow(48.85));

        place("Oslo", 59.91, 2 * 3600000L);
        tap(id, iv_next_widget);
        assertEquals("Oslo", text(id, tv_widget_address_name));
        runRefresh("Oslo");
        assertTrue(updatedJustNow(59.91));
    }

    @Test
    public void refreshButtonOnlineAndOffline() throws Exception {
        place("Paris", 48.85, 600000);
        int id = addWidget();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(id, iv_refresh_widget);
        assertEquals(app.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        tap(id, iv_refresh_widget);
        assertTrue(visible(id, iv_refresh_widget_animation));
        runRefresh("Paris");
        assertTrue(visible(id, iv_refresh_widget));
        assertTrue(updatedJustNow(48.85));
    }

    @Test
    public void nextAndPreviousCycleThroughPlaces() {
        place("Paris", 48.85, 0);
        place("Oslo", 59.91, 0);
        place("Rome", 41.9, 0);
        int id = addWidget();
        assertEquals("Paris", text(id, tv_widget_address_name));
        tap(id, iv_next_widget);
        tap(id, iv_next_widget);
        assertEquals("Rome", text(id, tv_widget_address_name));
        tap(id, iv_next_widget);
        assertEquals("Paris", text(id, tv_widget_address_name));
        tap(id, iv_previous_widget);
        assertEquals("Rome", text(id, tv_widget_address_name));
    }

    private RemoteViewsFactory factory(Class<? extends RemoteViewsService> service, int id) {
        Intent intent = new Intent(app, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsFactory factory = Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    private String item(RemoteViewsFactory factory) {
        View view = factory.getViewAt(0).apply(app, null);
        return ((TextView) view.findViewById(tv_widget_item_time)).getText() + " "
                + ((TextView) view.findViewById(tv_widget_item_temperature)).getText();
    }

    @Test
    public void listsShowHoursAndDaysAndTapShowsNextPage() {
        place("Paris", 48.85, 0);
        int id = addWidget();
        RemoteViewsFactory hourly = factory(WidgetHourlyService.class, id);
        RemoteViewsFactory daily = factory(WidgetDailyService.class, id);
        assertEquals(6, hourly.getCount());
        assertEquals("00:00 10°", item(hourly));
        assertEquals(4, daily.getCount());
        assertEquals("Thu 25° / 10°", item(daily));

        tapList(id, "HOURLY_NEXT");
        hourly.onDataSetChanged();
        assertEquals("06:00 13°", item(hourly));
        tapList(id, "DAILY_NEXT");
        daily.onDataSetChanged();
        assertEquals("Mon 25° / 10°", item(daily));
        tapList(id, "HOURLY_NEXT");
        Preferences.getInstance().putString("TEMPERATURE_UNIT", "F");
        Preferences.getInstance().putString("TIME_FORMAT", "12h");
        hourly.onDataSetChanged();
        assertEquals("12 AM 50°", item(hourly));
    }

    @Test
    public void heightOptionsChooseTheLayout() {
        place("Paris", 48.85, 0);
        int id = addWidget();
        int[] heights = {600, 500, 430, 400};
        String[] layouts = {"4x4_note8", "4x4_s8", "4x4_hl", "4x4"};
        for (int i = 0; i < heights.length; i++) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 400);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heights[i]);
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, WidgetProvider_4x4.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
            idle();
            assertEquals(layouts[i], widgets.getViewFor(id).getTag());
        }
    }
}
