/*
 * Robolectric tests that click the main activity's navigation drawer items and toggles, then check
 * what follows: the intents started, the dialogs shown, the preferences stored, and the alarms,
 * notifications, services and widgets that result. Every test calls start() first. It seeds one
 * saved place with cached weather and points the server setting where no refresh can succeed, so
 * the cached values stay on screen. After each click the helpers drain the main looper so that
 * posted work runs before any assertion. Started activities and services are read from
 * Robolectric's records one at a time, in the order they were started.
 */
package com.torvinix.weather.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.service.*;
import com.torvinix.weather.v2.pro.R;
import com.torvinix.weather.widgets.hourly.WidgetProvider_4x4;
import com.torvinix.weather.widgets.widget_guide.AppWidgetsGuideActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {
    /**
     * The shared test application. Its shadow records every activity and service start instead of
     * performing it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * The app's preference singleton. Tests write keys into it before starting the activity and
     * read keys back after clicks to see what a toggle stored.
     */
    private final Preferences prefs = Preferences.getInstance();
    private ActivityController<MainActivity> controller;
    private NavigationDrawerFragment drawer;

    /** Starts with a saved place with cached weather (68 °F now, today 50..77 °F) that home cannot refresh. */
    private void start() {
        prefs.putString("KEY_SERVER_URL", "http://127.0.0.1:1");
        Address place = new Address("Lyon", 45.76, 4.84);
        AddressRepository.addAddress(app, place);
        // The daily entry's time is one hour before now, so it falls on today. Gson reads this
        // lenient JSON with unquoted keys. The key from getCacheKey(place) is the same one the
        // notification test later spells out as KEY_WEATHER_45.7600,4.8400.
        AddressRepository.getInstance().saveWeather(app, AddressRepository.getCacheKey(place), new Gson().fromJson(
                "{currently:{temperature:68,summary:'Clear'},hourly:{data:[]},daily:{data:[{time:"
                        + (System.currentTimeMillis() / 1000 - 3600) + ",temperatureMin:50,temperatureMax:77}]}}",
                WeatherEntity.class));
        // setup() takes the activity through create, start and resume. The drawer fragment is read
        // only after that, and idle() then runs whatever those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        drawer = controller.get().navigationDrawerFragment;
        idle();
    }

    @After
    public void tearDown() {
        // This assumes start() ran. A test that never calls it would leave controller null and
        // fail here.
        controller.pause().stop().destroy();
    }

    private static void idle() {
        // Runs every task already due on the main looper. It does not advance the clock; the unit
        // settings test uses idleFor for delayed posts.
        shadowOf(getMainLooper()).idle();
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private void click(int id) {
        // The id is looked up under the drawer's root view, so only views inside the drawer can be
        // clicked this way.
        click(drawer.rootView.findViewById(id));
    }

    /** Clicks the latest dialog's button that reads text. */
    private void press(int text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Clicks the positive button if its text equals the requested string, otherwise the
        // negative one. So press(R.string.txt_keep) still works when "Keep" sits on the negative
        // side.
        click(app.getString(text).contentEquals(button.getText()) ? button : dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
    }

    private Intent started() {
        // Each call consumes the oldest unread started intent. Tests therefore read exactly one
        // intent after each click that starts something.
        return shadowApp.getNextStartedActivity();
    }

    private void flip(View toggle, String key, boolean stored) {
        click(toggle);
        // The stored value is checked right after the click. When a click is refused, as in the
        // not-allowed test, it checks that the preference stayed false.
        assertEquals(stored, prefs.getBoolean(key));
    }

    /** Unchecking asks: "Keep" checks the toggle again, "Turn off" stores off. */
    private void keepThenTurnOff(ToggleButton toggle, String key) {
        click(toggle);
        press(R.string.txt_keep);
        assertTrue(toggle.isChecked() && prefs.getBoolean(key));
        click(toggle);
        press(R.string.txt_turn_off);
        assertFalse(toggle.isChecked() || prefs.getBoolean(key));
    }

    private void run(Class<? extends Service> service, Intent intent) {
        // Robolectric only records startService. This builds the service and calls onStartCommand
        // directly, with flags 0 and start id 1.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private Notification notification(int id) {
        // Returns null when no notification with that id is posted, or after it was cancelled.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void itemsHandOnToOtherApps() {
        start();
        click(R.id.llShare);
        // The started intent is a wrapper that carries the real share intent in EXTRA_INTENT. Its
        // text must contain the store details id of this package.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.torvinix.weather.v2.pro"));

        click(R.id.llRate);
        // Rating asks first; confirming with the nav_rate button starts the store page.
        press(R.string.nav_rate);
        assertEquals("https://play.google.com/store/apps/details?id=com.torvinix.weather.v2.pro", started().getDataString());

        click(R.id.llMoreApp);
        assertEquals("https://play.google.com/store/search?q=pub:sample+studio", started().getDataString());

        click(R.id.ll_report_problem);
        // The problem report also arrives wrapped, with an empty mailto target inside.
        assertEquals("mailto:", ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void itemsInsideTheApp() {
        start();
        click(R.id.llWeatherRadar);
        // The radar link carries the saved place's latitude and longitude, matching the 45.76,
        // 4.84 set in start().
        assertTrue(started().getDataString().contains("45.76,4.84"));

        click(R.id.ll_weather_widgets);
        assertEquals(AppWidgetsGuideActivity.class.getName(), started().getComponent().getClassName());
        // The widget guide message is expected to span exactly four lines.
        assertEquals(4, app.getString(R.string.msg_widget_guide).split("\n").length);

        assertEquals(View.VISIBLE, drawer.rlGetFullVersion.getVisibility());
        click(R.id.ll_get_full_version);
        // In this build the full version item shows the not-purchased message rather than starting
        // a purchase.
        assertEquals(app.getString(R.string.msg_not_purchased), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        click(R.id.llLocation);
        MainActivity activity = controller.get();
        // The location item puts a LocationFragment into the container, and the home item brings
        // the home fragment back.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LocationFragment);
        click(R.id.llHome);
        assertTrue(activity.homeFragment.isVisible());
    }

    @Test
    public void unitSettingsSaveTheChoiceAndRedrawTheWidget() {
        start();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        click(R.id.ll_unit_settings);
        // Advances the looper clock by 500 ms so a delayed showing of the units dialog runs before
        // the fragment is looked up by its "dialog" tag.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialog");
        // The dialog's options are found by view tag. "F" picks Fahrenheit and "12h" picks the
        // twelve-hour clock.
        click(dialog.getDialog().getWindow().getDecorView().findViewWithTag("F"));
        click(dialog.getDialog().getWindow().getDecorView().findViewWithTag("12h"));
        assertEquals("F", prefs.getString("TEMPERATURE_UNIT", ""));
        View widget = widgets.getViewFor(id);
        // The cached 68 °F stays 68 once F is chosen. With 12h the hour type reads AM or PM,
        // giving for example "68FPM".
        assertTrue((((TextView) widget.findViewById(R.id.tv_widget_temperature)).getText() + "" + ((TextView) widget
                .findViewById(R.id.tv_widget_temp_unit)).getText() + ((TextView) widget.findViewById(R.id.tv_widget_hour_type)).getText()).matches("68F(AM|PM)"));

        // The option tagged "true" switches home to the circle layout. The checks that follow
        // confirm the circle view is shown, the home fragment's temperature field is the circle's
        // own view, and the sunrise icon sits left of its text.
        click(dialog.getDialog().getWindow().getDecorView().findViewWithTag("true"));
        MainActivity circle = controller.get();
        assertTrue(circle.findViewById(R.id.subview_weather_circle).isShown());
        assertSame(circle.findViewById(R.id.tvTemperature_weather_circle), circle.homeFragment.tvTemperature);
        assertTrue(circle.findViewById(R.id.iv_sunrise).getRight() < circle.findViewById(R.id.tv_sunrise).getLeft());
    }

    /** Clicks the language item and waits for the recreated activity. */
    private MainActivity chooseLanguage() throws InterruptedException {
        MainActivity before = controller.get();
        click(R.id.ll_languages_settings);
        // Polls in real time for up to 10 s until the controller holds a new activity, draining
        // the looper each pass so work posted from background threads can land. On timeout the old
        // activity is returned, and the no-SIM test's assertNotSame then fails.
        for (long end = System.currentTimeMillis() + 10000; controller.get() == before && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        return controller.get();
    }

    @Test
    public void languageFollowsTheSimCountry() throws Exception {
        // The SIM country must be set before start() so the language choice can read it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        start();
        // After start, the server setting moves to a local forecast server on a free port. The
        // reload after the language change then succeeds and fills home with fresh data.
        prefs.putString("KEY_SERVER_URL", "http://127.0.0.1:" + forecast.ForecastServer.start(0));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        MainActivity activity = chooseLanguage();
        // The widget date starts with the weekday before its first comma. It must be a French
        // short weekday once the language is applied.
        String widgetDay = ((TextView) widgets.getViewFor(id).findViewById(R.id.tv_widget_date)).getText().toString().split(",")[0];
        assertTrue(widgetDay, Arrays.asList(new DateFormatSymbols(Locale.FRENCH).getShortWeekdays()).contains(widgetDay));
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The stored language pairs the SIM country with its language, giving fr-FR.
        assertEquals("fr-FR", prefs.getString("KEY_LANGUAGE", ""));
        HomeFragmentTest.waitFor(() -> activity.homeFragment.weatherEntity != null);
        String weekday = HomeFragmentTest.text(HomeFragmentTest.item(activity.homeFragment.recyclerViewDay, 0).findViewById(R.id.tv_day_of_week));
        assertTrue(weekday, Arrays.asList(new DateFormatSymbols(Locale.FRENCH).getShortWeekdays()).contains(weekday));
    }

    @Test
    public void languageWithoutSimAndIpIsUs() throws Exception {
        // With no SIM country and a server that cannot answer, the choice falls back to en-US.
        start();
        assertNotSame(controller.get(), chooseLanguage());
        assertEquals("en-US", prefs.getString("KEY_LANGUAGE", ""));
    }

    @Test
    public void notificationTogglesWhenAllowed() {
        start();
        // The cached entry is read back by its key, stamped fresh, and saved again. The alarm and
        // notification services then use it instead of fetching.
        WeatherEntity cached = AddressRepository.getInstance().getWeather(app, "KEY_WEATHER_45.7600,4.8400");
        cached.setUpdatedTime(System.currentTimeMillis()); // fresh: the services post it without a fetch
        AddressRepository.getInstance().saveWeather(app, "KEY_WEATHER_45.7600,4.8400", cached);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // 20:xx on the device: today's 6:00, 12:00 and 18:00 are past and must not fire at once.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (44 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24));
        long now = System.currentTimeMillis();
        flip(drawer.tgDailyNotification, "KEY_DAILY_NOTIFICATION", true);
        // Turning the daily toggle on schedules three alarms at 6, 12 and 18. Because local time
        // is 20:xx, each one must lie in the future, that is, tomorrow.
        assertEquals(3, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertTrue(alarm.getTriggerAtMs() >= now);
        }
        // The test expects the second scheduled alarm to carry HOUR_OF_DAY 12 in its saved intent.
        Intent noon = shadowOf(alarms.getScheduledAlarms().get(1).operation).getSavedIntent();
        assertEquals(12, noon.getIntExtra("HOUR_OF_DAY", 0));
        run(AlarmService.class, noon);
        // The title uses the cached daily range in Celsius: 50 °F is 10 °C and 77 °F is 25 °C.
        assertEquals("Lyon today: 10° / 25°", notification(AlarmService.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TITLE));
        flip(drawer.tgDailyNotification, "KEY_DAILY_NOTIFICATION", false);
        // Turning the toggle off cancels all three alarms.
        assertEquals(0, alarms.getScheduledAlarms().size());

        flip(drawer.tgOngoingNotification, "KEY_NOTIFICATION_ONGOING", true);
        run(NotificationService.class, shadowApp.getNextStartedService());
        // 68 °F becomes 20 °C. The title has two spaces between the place and the temperature. The
        // ongoing notification uses id 1122 and must carry FLAG_ONGOING_EVENT.
        assertEquals("Lyon  20°", notification(1122).extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification(1122).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        flip(drawer.tgOngoingNotification, "KEY_NOTIFICATION_ONGOING", false);
        // Switching off removes the ongoing notification and leaves no alarm behind.
        assertNull(notification(1122));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void notificationTogglesRefuseWhenNotAllowed() {
        // Notifications are disabled before start so the drawer sets its toggles up in the
        // refusing state.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        start();
        assertFalse(drawer.tgDailyNotification.isClickable());
        // The ongoing toggle still reacts to a click, but it stores off, shows the
        // enable-notifications toast and starts no service.
        flip(drawer.tgOngoingNotification, "KEY_NOTIFICATION_ONGOING", false);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.txt_enable_notification)));
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void lockScreenToggleServiceAndDialog() {
        start();
        ToggleButton toggle = drawer.tgLockScreen;
        click(toggle);
        // Without overlay permission, the first click opens the system overlay-permission screen
        // instead of storing anything.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started().getAction());

        ShadowSettings.setCanDrawOverlays(true); // granted, back in the app
        // Pausing and resuming makes the fragment see the newly granted permission.
        controller.pause().resume();
        flip(toggle, "KEY_LOCK_SCREEN", true);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.msg_lock_screen_on)));
        run(ServiceLockScreen.class, shadowApp.getNextStartedService());

        // Screen-off makes the running lock screen service add an overlay view. It is taken as the
        // window manager's last added view.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        // The overlay text begins with place, temperature in Celsius and summary on separate
        // lines.
        assertTrue(((TextView) overlay).getText().toString().startsWith("Lyon\n20°\nClear"));
        click(overlay);
        assertFalse(windows.getViews().contains(overlay));

        // The unlock broadcast must not swallow the next change.
        keepThenTurnOff(toggle, "KEY_LOCK_SCREEN");
        // Turning the lock screen off stops its service. Turning it on again must still store
        // true.
        assertNotNull(shadowApp.getNextStoppedService());
        flip(toggle, "KEY_LOCK_SCREEN", true);
    }

    @Test
    public void weatherNewsToggleAndDialog() {
        start();
        ToggleButton toggle = drawer.tgDailyWeatherNews;
        flip(toggle, "KEY_WEATHER_NEWS", true);
        keepThenTurnOff(toggle, "KEY_WEATHER_NEWS");

        AppSettings.setWeatherNewsOn(true); // changed elsewhere: the bus tells the drawer
        idle();
        // A change made through AppSettings elsewhere reaches the drawer toggle after the looper
        // runs.
        assertTrue(toggle.isChecked());
    }

    @Test
    public void openingTheDrawerMarksItLearned() {
        start();
        // The drawer layout is a static field on the fragment. It is opened without animation so
        // one idle() completes the change.
        NavigationDrawerFragment.drawerLayout.openDrawer(Gravity.START, false);
        idle();
        assertTrue(AppSettings.isDrawerLearned());
    }
}
