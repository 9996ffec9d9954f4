package com.torvinix.weather.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.service.AlarmService;
import com.torvinix.weather.service.NotificationService;
import com.torvinix.weather.service.ServiceLockScreen;
import com.torvinix.weather.v2.pro.R;
import com.torvinix.weather.widgets.widget_guide.AppWidgetsGuideActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.time.Duration;

import unnamed.AddressRepository;
import unnamed.AppSettings;
import unnamed.Preferences;

/** Every drawer item and toggle, used from the drawer of a running MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final Preferences prefs = Preferences.getInstance();
    private ActivityController<MainActivity> controller;
    private NavigationDrawerFragment drawer;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        drawer = controller.get().navigationDrawerFragment;
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private void click(int id) {
        click(drawer.rootView.findViewById(id)); // every item and toggle, as a tap
    }

    /** Clicks the latest dialog's button that reads text. */
    private void press(int text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        click(app.getString(text).contentEquals(button.getText()) ? button : dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
    }

    private Intent started() {
        return shadowApp.getNextStartedActivity();
    }

    /** A saved place with cached weather (68 °F now, today 50..77 °F) that home cannot refresh. */
    private void savePlaceWithWeather() {
        prefs.putString("KEY_SERVER_URL", "http://127.0.0.1:1");
        Address place = new Address("Lyon", 45.76, 4.84);
        AddressRepository.addAddress(app, place);
        AddressRepository.getInstance().saveWeather(app, AddressRepository.getCacheKey(place), new Gson().fromJson(
                "{currently:{temperature:68,summary:'Clear'},hourly:{data:[]},daily:{data:[{time:"
                        + (System.currentTimeMillis() / 1000 - 3600) + ",temperatureMin:50,temperatureMax:77}]}}",
                WeatherEntity.class));
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void itemsHandOnToOtherApps() {
        start();
        click(R.id.llShare);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.torvinix.weather.v2.pro"));

        click(R.id.llRate);
        press(R.string.nav_rate);
        assertEquals("https://play.google.com/store/apps/details?id=com.torvinix.weather.v2.pro", started().getDataString());

        click(R.id.llMoreApp);
        assertEquals("https://play.google.com/store/search?q=pub:sample+studio", started().getDataString());

        click(R.id.ll_report_problem);
        assertEquals("mailto:", ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void itemsInsideTheApp() {
        savePlaceWithWeather();
        start();
        click(R.id.llWeatherRadar);
        assertTrue(started().getDataString().contains("45.76,4.84"));

        click(R.id.ll_weather_widgets);
        assertEquals(AppWidgetsGuideActivity.class.getName(), started().getComponent().getClassName());

        assertEquals(View.VISIBLE, drawer.rlGetFullVersion.getVisibility());
        click(R.id.ll_get_full_version);
        assertEquals(app.getString(R.string.msg_not_purchased), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        click(R.id.llLocation);
        MainActivity activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LocationFragment);
        click(R.id.llHome);
        assertTrue(activity.homeFragment.isVisible());
    }

    @Test
    public void unitSettingsSaveTheChoice() {
        start();
        click(R.id.ll_unit_settings);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialog");
        View root = dialog.getDialog().getWindow().getDecorView();
        click(root.findViewWithTag("F"));
        assertEquals("F", prefs.getString("TEMPERATURE_UNIT", ""));
    }

    /** Clicks the language item and waits until the activity has been recreated. */
    private MainActivity chooseLanguage() throws InterruptedException {
        MainActivity before = controller.get();
        click(R.id.ll_languages_settings);
        for (long end = System.currentTimeMillis() + 10000; controller.get() == before && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        return controller.get();
    }

    @Test
    public void languageFollowsTheSimCountry() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        start();
        MainActivity recreated = chooseLanguage();
        assertEquals("fr-FR", prefs.getString("KEY_LANGUAGE", ""));
        assertEquals("fr", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void languageWithoutSimAndIpIsUs() throws Exception {
        prefs.putString("KEY_SERVER_URL", "http://127.0.0.1:1");
        start();
        assertNotSame(controller.get(), chooseLanguage());
        assertEquals("en-US", prefs.getString("KEY_LANGUAGE", ""));
    }

    @Test
    public void notificationTogglesWhenAllowed() {
        savePlaceWithWeather();
        start();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        click(drawer.tgDailyNotification);
        assertTrue(prefs.getBoolean("KEY_DAILY_NOTIFICATION"));
        assertEquals(3, alarms.getScheduledAlarms().size());
        Intent noon = shadowOf(alarms.getScheduledAlarms().get(1).operation).getSavedIntent();
        assertEquals(12, noon.getIntExtra("HOUR_OF_DAY", 0));
        Robolectric.buildService(AlarmService.class, noon).create().startCommand(0, 1);
        assertEquals("Lyon today: 10° / 25°", notification(AlarmService.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TITLE));
        click(drawer.tgDailyNotification);
        assertFalse(prefs.getBoolean("KEY_DAILY_NOTIFICATION"));
        assertEquals(0, alarms.getScheduledAlarms().size());

        click(drawer.tgOngoingNotification);
        assertTrue(prefs.getBoolean("KEY_NOTIFICATION_ONGOING"));
        Robolectric.buildService(NotificationService.class, shadowApp.getNextStartedService()).create().startCommand(0, 1);
        assertEquals("Lyon  20°", notification(1122).extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification(1122).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        click(drawer.tgOngoingNotification);
        assertFalse(prefs.getBoolean("KEY_NOTIFICATION_ONGOING"));
        assertNull(notification(1122));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void notificationTogglesRefuseWhenNotAllowed() {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        start();
        assertFalse(drawer.tgDailyNotification.isClickable());
        click(drawer.tgOngoingNotification);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.txt_enable_notification)));
        assertFalse(prefs.getBoolean("KEY_NOTIFICATION_ONGOING"));
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void lockScreenToggleServiceAndDialog() {
        savePlaceWithWeather();
        start();
        ToggleButton toggle = drawer.tgLockScreen;
        click(toggle);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started().getAction());

        ShadowSettings.setCanDrawOverlays(true); // granted, back in the app
        controller.pause().resume();
        click(toggle);
        assertTrue(prefs.getBoolean("KEY_LOCK_SCREEN"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.msg_lock_screen_on)));
        Robolectric.buildService(ServiceLockScreen.class, shadowApp.getNextStartedService()).create().startCommand(0, 1);

        // Screen off: the weather covers the screen; a tap unlocks.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        assertTrue(((TextView) overlay).getText().toString().startsWith("Lyon\n20°\nClear"));
        click(overlay);
        assertFalse(windows.getViews().contains(overlay));

        // The unlock broadcast must not swallow the next change.
        click(toggle);
        press(R.string.txt_keep);
        assertTrue(toggle.isChecked());
        assertTrue(prefs.getBoolean("KEY_LOCK_SCREEN"));

        click(toggle);
        press(R.string.txt_turn_off);
        assertFalse(prefs.getBoolean("KEY_LOCK_SCREEN"));
        assertNotNull(shadowApp.getNextStoppedService());
        click(toggle);
        assertTrue(prefs.getBoolean("KEY_LOCK_SCREEN"));
    }

    @Test
    public void weatherNewsToggleAndDialog() {
        start();
        ToggleButton toggle = drawer.tgDailyWeatherNews;
        click(toggle);
        assertTrue(AppSettings.isWeatherNewsOn());

        click(toggle);
        press(R.string.txt_keep);
        assertTrue(toggle.isChecked());
        assertTrue(AppSettings.isWeatherNewsOn());

        click(toggle);
        press(R.string.txt_turn_off);
        assertFalse(toggle.isChecked());
        assertFalse(AppSettings.isWeatherNewsOn());

        AppSettings.setWeatherNewsOn(true); // changed elsewhere: the bus tells the drawer
        idle();
        assertTrue(toggle.isChecked());
    }

    @Test
    public void openingTheDrawerMarksItLearned() {
        start();
        NavigationDrawerFragment.drawerLayout.openDrawer(Gravity.START, false);
        idle();
        assertTrue(AppSettings.isDrawerLearned());
    }
}
