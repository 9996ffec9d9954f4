/*
 * Drives the app's side navigation drawer: it links the drawer to the toolbar, turns taps on
 * drawer rows into navigation, dialogs, sharing or locale changes, and keeps four settings toggles
 * in step with stored preferences. Toggle state is read from Preferences or a stored Settings
 * object in setupToggles and read again in onResume. The unlock broadcast, EventBus events and the
 * lock-screen callback also push state back in, and the suppressListeners flag marks those
 * programmatic updates so the lock-screen listener skips them. Flipping the notification toggles
 * schedules or cancels AlarmManager alarms for the daily and ongoing notification services. The
 * host must call setupDrawer before the drawer is used, and the drawer fields it sets are static,
 * so every instance shares them.
 */
package com.torvinix.weather.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;

import com.torvinix.weather.BaseApplication;
import com.torvinix.weather.MainActivity;
import com.torvinix.weather.models.Event;
import com.torvinix.weather.models.Settings;
import com.torvinix.weather.service.AlarmService;
import com.torvinix.weather.service.NotificationService;
import com.torvinix.weather.service.ServiceLockScreen;
import com.torvinix.weather.v2.pro.R;
import com.torvinix.weather.weather.customview.DialogUnitSettings;
import com.torvinix.weather.widgets.widget_guide.AppWidgetsGuideActivity;

import java.util.Calendar;
import java.util.Locale;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import unnamed.ActivityLauncher;
import unnamed.AppSettings;
import unnamed.AppUtils;
import unnamed.BaseFragment;
import unnamed.BuildFlags;
import unnamed.ContextHelper;
import unnamed.HttpClient;
import unnamed.LockScreenCallback;
import unnamed.LockScreenHelper;
import unnamed.NotificationSettingsChecker;
import unnamed.Preferences;
import unnamed.ProManager;
import unnamed.ToastHelper;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener, LockScreenCallback {
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Filled in by the view binding and set back to null by its unbind.
     */
    public View rlGetFullVersion;
    public ToggleButton tgDailyNotification;
    public ToggleButton tgDailyWeatherNews;
    public ToggleButton tgLockScreen;
    public ToggleButton tgOngoingNotification;
    public TextView tvVersion;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    public NavigationDrawerCallbacks callbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    public static ActionBarDrawerToggle drawerToggle;

    /**
     * drawerLayout, drawerToggle and drawerView are static and set by setupDrawer; onClick and
     * onOptionsItemSelected use them without null checks, so setupDrawer must run before either.
     */
    public static DrawerLayout drawerLayout;
    /**
     * Becomes true the first time the user opens the drawer by hand, and is written to AppSettings
     * at that moment.
     */
    public boolean userLearnedDrawer;
    /**
     * The fragment's currently selected item position in the Nav Drawer.
     */
    public int selectedPosition = 1;

    /**
     * The containing activity.
     */
    public MainActivity activity;
    /**
     * Answers whether the app may post notifications; the daily and ongoing toggles check it
     * before acting.
     */
    public NotificationSettingsChecker notificationState;
    public static View drawerView;
    /**
     * Set through setLockScreenCallback and called without a null check whenever the lock-screen
     * toggle stores a new value.
     */
    public LockScreenCallback lockScreenCallback;
    /**
     * Raised around programmatic setChecked calls on the lock-screen toggle. When the lock-screen
     * listener sees it, the listener clears it and returns without acting; the other toggle
     * listeners ignore it.
     */
    public boolean suppressListeners = false;

    /**
     * Pulls the lock-screen and daily-notification toggles back to the stored values when the
     * unlock broadcast arrives. The suppression flag keeps the lock-screen listener from treating
     * this as a user action and is cleared afterwards, as in onResume. The daily-notification
     * listener still runs if its state changes.
     */
    public BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            suppressListeners = true;
            tgLockScreen.setChecked(Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN"));
            tgDailyNotification.setChecked(Preferences.getInstance().getBoolean("KEY_DAILY_NOTIFICATION"));
            suppressListeners = false;
        }
    };


    @Override
    public int getLayoutResource() {
        return R.layout.fragment_navigation_drawer;
    }

    public NavigationDrawerFragment() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Created before setupToggles, which reads it to decide whether the notification toggles
        // respond.
        notificationState = new NotificationSettingsChecker(getContext());
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        userLearnedDrawer = AppSettings.isDrawerLearned();

        // On re-creation, restore the drawer position written by onSaveInstanceState.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }

        activity = (MainActivity) getActivity();
        // Registered on the activity and unregistered in onDestroy; each broadcast re-syncs two
        // toggles through unlockReceiver.
        activity.registerReceiver(unlockReceiver, new IntentFilter("com.torvinix.weather.v2.pro.weather.unlock"));
        setHasOptionsMenu(true);
        // Paired with unregister in onDestroy; Event values arrive in onMessageEvent on the main
        // thread.
        EventBus.getDefault().register(this);
        // Needs the bound toggles and notificationState, so it comes after the lines above.
        setupToggles();
        // The activity reports lock-screen changes back to this fragment through
        // onLockScreenChanged.
        activity.setLockScreenCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-sync every toggle with stored values when the fragment returns. Only the lock-screen
        // listener honours the flag; the daily and ongoing listeners still run when a state
        // changes. For example, a stored daily value of true on an unchecked toggle schedules the
        // three alarms again and stores true.
        suppressListeners = true;
        tgDailyNotification.setChecked(Preferences.getInstance().getBoolean("KEY_DAILY_NOTIFICATION"));
        tgOngoingNotification.setChecked(Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING"));
        tgLockScreen.setChecked(Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN"));
        tgDailyWeatherNews.setChecked(AppSettings.isWeatherNewsOn());
        suppressListeners = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public void onDestroy() {
        // Undoes the receiver and EventBus registrations from initViews; unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        activity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // selectItem checks callbacks for null, so a selection after detach only records the
        // position.
        callbacks = null;
    }

    @Override
    public void onClick(View v) {
        // Every row closes the drawer first, including rows that then open another screen or
        // dialog.
        drawerLayout.closeDrawer(drawerView);
        switch (v.getId()) {
            case R.id.llHome:
                selectItem(1, true);
                break;
            case R.id.llLocation:
                // Position 0 locks the drawer closed before it is selected; position 1 is also the
                // default of selectedPosition.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llShare:
                AppUtils.shareApp(contextRef.get());
                break;
            case R.id.llRate:
                AppUtils.rateApp(contextRef.get(), R.drawable.app_icon);
                break;
            case R.id.llWeatherRadar:
                // The radar opens only when the host is a MainActivity; otherwise the tap just
                // closes the drawer.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openWeatherRadar();
                }
                break;
            case R.id.llMoreApp:
                AppUtils.openMoreApps("sample+studio");
                break;
            case R.id.ll_report_problem:
                AppUtils.reportProblem(contextRef.get());
                break;
            case R.id.ll_unit_settings:
                showUnitSettingsDialog();
                break;
            case R.id.ll_languages_settings:
                // Resolve a country code for the locale. concat subscribes to the SIM/network
                // lookup first and to the IP lookup only after the first one completes. filter
                // drops empty strings, and first takes the first non-empty code, or "US" when both
                // finish without one. The work runs on the io scheduler and the locale is applied
                // on the main thread; an error also applies "US".
                Observable.concat(detectSimCountry(), fetchCountryCodeByIp())
                        .filter(new Predicate<String>() {
                            @Override
                            public boolean test(String country) throws Exception {
                                return !TextUtils.isEmpty(country);
                            }
                        })
                        .first("US")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String countryCode) throws Exception {
                                ContextHelper.setLocale((Activity) contextRef.get(), countryCode);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ContextHelper.setLocale((Activity) contextRef.get(), "US");
                            }
                        });
                break;
            case R.id.ll_weather_widgets:
                ActivityLauncher.start(AppWidgetsGuideActivity.class);
                break;
            case R.id.ll_get_full_version:
                ProManager.getInstance().showUpgrade(contextRef.get());
                break;
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param toolbar      The Toolbar of the activity.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Stores the drawer view, layout and toggle in static fields that onClick, selectItem and
        // onOptionsItemSelected read.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The callback can arrive after the fragment is detached, when getActivity() would
                // return null, so the work is skipped then.
                if (!isAdded()) {
                    return;
                }

                // The first manual open records that the drawer has been learned, both in this
                // field and in AppSettings.
                if (!userLearnedDrawer) {
                    // The user manually opened the drawer; store this flag.
                    userLearnedDrawer = true;
                    AppSettings.setDrawerLearned(true);
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };
        // Without this listener the toggle icon would not follow the drawer sliding, opening or
        // closing.
        this.drawerLayout.addDrawerListener(drawerToggle);
        // Posted to the layout's message queue so it runs after the current setup returns. It
        // disables the slide animation of the toggle icon and syncs the icon with the drawer's
        // open or closed state.
        this.drawerLayout.post(() -> {
            NavigationDrawerFragment.drawerToggle.setDrawerSlideAnimationEnabled(false);
            NavigationDrawerFragment.drawerToggle.syncState();
        });

    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Only the weather-news status event is handled, by re-reading the toggle from
        // AppSettings. Because the stored value then matches the toggle, its listener finds
        // nothing to change.
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED) {
            // The toggle is null once the binding has been cleared.
            if (tgDailyWeatherNews != null) {
                tgDailyWeatherNews.setChecked(AppSettings.isWeatherNewsOn());
            }
        }
    }

    public void hideFullVersionButton() {
        // Hidden only when the build flag is set; otherwise the button keeps its layout
        // visibility.
        if (BuildFlags.HIDE_FULL_VERSION) {
            rlGetFullVersion.setVisibility(View.GONE);
        }
    }

    /**
     * Emits at most one country code from the IP lookup, then completes. A code cached in
     * preferences is emitted as stored, while a fresh one is saved and emitted lower-cased. A
     * failed request ends the stream with no value, so the language chain falls back to "US".
     */
    public Observable<String> fetchCountryCodeByIp() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // Cache check: a non-empty stored code skips the network call.
                    String countryCode = Preferences.getInstance().getString("KEY_COUNTRY_CODE_BY_IP", "");
                    if (!countryCode.isEmpty()) {
                        emitter.onNext(countryCode);
                    } else {
                        try {
                            HttpClient httpClient = new HttpClient();
                            // Plain HTTP GET on a fixed endpoint; the response body is taken as
                            // the country code.
                            countryCode = httpClient.get("http://gsp1.apple.com/pep/gcc");
                            // Only non-empty results are cached, so an empty body leads to another
                            // request on the next lookup.
                            if (countryCode != null && !countryCode.isEmpty()) {
                                Preferences.getInstance().putString("KEY_COUNTRY_CODE_BY_IP", countryCode);
                            }
                            // A null body throws here and lands in the catch below, which
                            // completes without a value. An empty body is emitted and later
                            // dropped by the filter.
                            emitter.onNext(countryCode.toLowerCase());
                        } catch (Exception e) {
                            // lookup failed; complete without a value
                        }
                    }
                } catch (Exception e) {
                    emitter.onNext("");
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Emits the two-letter ISO country lower-cased. It reads the SIM country first and the network
     * country after that, but skips the network on CDMA phones. If neither gives a code it
     * completes empty, so concat moves on to the IP lookup. getContext() must be non-null when
     * this is subscribed on the io scheduler.
     */
    public final Observable<String> detectSimCountry() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    String countryCodeValue = tm.getSimCountryIso();
                    // The length check rejects null, empty or malformed values; for example "DE"
                    // passes and becomes "de".
                    if (countryCodeValue != null && countryCodeValue.length() == 2) {
                        emitter.onNext(countryCodeValue.toLowerCase(Locale.US));
                        emitter.onComplete();
                        return;
                    }

                    // For CDMA phones the network country is not read and nothing is emitted.
                    if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                        emitter.onComplete();
                        return;
                    }

                    countryCodeValue = tm.getNetworkCountryIso();
                    if (countryCodeValue != null && countryCodeValue.length() == 2) {
                        emitter.onNext(countryCodeValue.toLowerCase(Locale.US));
                        emitter.onComplete();
                    } else {
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    // A failure emits an empty string, which the language filter drops.
                    emitter.onNext("");
                }

            }
        });
    }


    public void setupToggles() {
        tvVersion.setText(getResources().getString(R.string.app_version) + " 1.20.03.14");
        // The Settings object stored under KEY_SETTINGS, or a new Settings when nothing is stored.
        Settings settings = (Settings) AppSettings.getObject("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), getContext());
        if (settings == null) {
            settings = new Settings();
        }
        boolean isRemember = Preferences.getInstance().getBoolean("KEY_REMEMBER");
        // With system notifications off, the daily toggle ignores taps. The ongoing toggle is
        // checked to match here, but both branches below set its checked state again.
        if (notificationState.areNotificationsEnabled()) {
            tgDailyNotification.setClickable(true);
            tgOngoingNotification.setChecked(true);
        } else {
            tgDailyNotification.setClickable(false);
            tgOngoingNotification.setChecked(false);
        }
        // KEY_REMEMBER picks where the three initial states come from: the individual preferences,
        // or the fields of the Settings object.
        if (isRemember) {
            tgDailyNotification.setChecked(Preferences.getInstance().getBoolean("KEY_DAILY_NOTIFICATION"));
            tgOngoingNotification.setChecked(Preferences.getInstance().getBoolean("KEY_NOTIFICATION_ONGOING"));
            tgLockScreen.setChecked(Preferences.getInstance().getBoolean("KEY_LOCK_SCREEN"));
        } else {
            tgDailyNotification.setChecked(settings.isDailyNotification);
            tgOngoingNotification.setChecked(settings.isOngoingNotification);
            tgLockScreen.setChecked(settings.isLockScreen);
        }

        // Listeners are attached only after the initial setChecked calls above, so those calls do
        // not trigger them.
        tgLockScreen.setOnCheckedChangeListener((view, isChecked) -> {
            // A programmatic update: consume the flag and do nothing.
            if (suppressListeners) {
                suppressListeners = false;
                return;
            }
            // Unchecking asks for confirmation. Checking with the permission stores true, notifies
            // the callback and starts the lock screen. Without the permission only a request is
            // made, so the toggle stays checked and the stored value is unchanged.
            if (!isChecked) {
                showLockScreenOffDialog();
            } else if (LockScreenHelper.getInstance().hasPermission(contextRef.get())) {
                Preferences.getInstance().putBoolean("KEY_LOCK_SCREEN", true);
                lockScreenCallback.onLockScreenChanged(true, "LOCK_SETTINGS");
                showLockScreenOnMessage();
            } else {
                LockScreenHelper.getInstance().requestPermission(contextRef.get());
            }
        });

        tgDailyNotification.setOnCheckedChangeListener((view, isChecked) -> {
            // With notifications disabled a toast is shown and nothing is scheduled or stored,
            // while the toggle keeps its new position until onResume restores the stored value.
            if (!notificationState.areNotificationsEnabled()) {
                ToastHelper.show(R.string.txt_enable_notification);
            } else {
                if (isChecked) {
                    // Scheduling cancels and re-creates all three daily alarms before true is
                    // stored.
                    scheduleDailyNotifications();
                    Preferences.getInstance().putBoolean("KEY_DAILY_NOTIFICATION", true);
                } else {
                    cancelDailyAlarms();
                    Preferences.getInstance().putBoolean("KEY_DAILY_NOTIFICATION", false);
                }
            }
        });

        tgOngoingNotification.setOnCheckedChangeListener((view, isChecked) -> {
            if (!notificationState.areNotificationsEnabled()) {
                ToastHelper.show(R.string.txt_enable_notification);
            } else {
                if (isChecked) {
                    // Starts a half-hourly repeating alarm and the service at once; unchecking
                    // cancels that alarm and removes the posted notification.
                    startOngoingNotification();
                    Preferences.getInstance().putBoolean("KEY_NOTIFICATION_ONGOING", true);
                } else {
                    cancelOngoingNotification();
                    Preferences.getInstance().putBoolean("KEY_NOTIFICATION_ONGOING", false);
                }
            }
        });


        //weather news settings
        tgDailyWeatherNews.setOnCheckedChangeListener((view, isChecked) -> {
            // Turning on acts only when the stored flag is off, then asks the activity to refresh
            // the news.
            if (isChecked) {
                if (!AppSettings.isWeatherNewsOn()) {
                    AppSettings.setWeatherNewsOn(true);
                    ((MainActivity) getContext()).refreshWeatherNews(false);
                }
            } else {
                // With the activity's skip flag set, news is switched off directly and the flag is
                // cleared, so the next turn-off asks again. Without the flag, the confirmation
                // dialog decides.
                if (AppSettings.isWeatherNewsOn()) {
                    if (((MainActivity) getContext()).skipWeatherNewsConfirm) {
                        AppSettings.setWeatherNewsOn(false);
                        tgDailyWeatherNews.setChecked(false);
                        ((MainActivity) getContext()).skipWeatherNewsConfirm = false;
                    } else {
                        showTurnOffWeatherNewsDialog();
                    }
                }
            }
        });

        // Last step, after every toggle has its state and listener.
        hideFullVersionButton();
    }


    /**
     * The host activity must implement this, as onAttach enforces; selectItem passes it the chosen
     * position.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onDrawerItemSelected(int position);
    }

    public void showTurnOffWeatherNewsDialog() {
        // Re-checks the toggle the user just cleared until the dialog is answered.
        // setChecked(true) runs the listener while news is still on, so the listener does nothing.
        tgDailyWeatherNews.setChecked(true);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title(R.string.lbl_daily_weather_news);
        builder.content(R.string.lbl_confirm_turn_off_weather_news);
        builder.positiveText(R.string.txt_turn_off);
        // Turn off stores false first, so the listener run caused by setChecked(false) finds news
        // already off and does nothing. Keep needs no handler because the toggle is already
        // checked.
        builder.onPositive((dialog, which) -> {
            AppSettings.setWeatherNewsOn(false);
            tgDailyWeatherNews.setChecked(false);
        });
        builder.negativeText(R.string.txt_keep);
        builder.show();
    }


    public final void showUnitSettingsDialog() {
        // Any earlier fragment tagged "dialog" is removed in the same transaction that adds the
        // new one to the back stack.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The transaction is committed by show 500 ms later; this Handler posts to the looper of
        // the calling thread, here the UI thread.
        new Handler().postDelayed(() -> {
            DialogUnitSettings unitSettingsDialog = DialogUnitSettings.newInstance();
            unitSettingsDialog.show(ft, "dialog");
        }, 500);
    }

    public final void showLockScreenOffDialog() {
        // The dialog can't be cancelled, so one of the two button handlers always runs.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(contextRef.get());
        builder.content(R.string.txt_off_lock_screen);
        builder.negativeText(R.string.txt_turn_off);
        // Turn off stops the lock-screen service, stores false and notifies the callback; the
        // toggle is already unchecked.
        builder.onNegative((dialog, which) -> {
            contextRef.get().stopService(new Intent(getActivity(), ServiceLockScreen.class));
            Preferences.getInstance().putBoolean("KEY_LOCK_SCREEN", false);
            lockScreenCallback.onLockScreenChanged(false, "LOCK_SETTINGS");
        });
        builder.positiveText(R.string.txt_keep);
        // Keep re-checks the toggle; the flag makes the lock-screen listener skip that change and
        // clear the flag itself.
        builder.onPositive((dialog, which) -> {
            suppressListeners = true;
            tgLockScreen.setChecked(true);
        });
        builder.cancelable(false);
        builder.show();
    }

    public final void scheduleDailyNotifications() {
        // Existing alarms for the three request codes are cleared before they are set again.
        cancelDailyAlarms();
        // 6AM to show the morning daily notification
        scheduleDailyAlarm(111, 6, 0, 0);

        // 12PM to show the noon daily notification
        scheduleDailyAlarm(112, 12, 0, 0);

        // 6PM to show the evening daily notification
        scheduleDailyAlarm(113, 18, 0, 0);
    }

    public final void cancelDailyAlarms() {
        // The intent and request codes match those of scheduleDailyAlarm. AlarmManager matches
        // PendingIntents by intent equality, which ignores extras, so the missing HOUR_OF_DAY
        // extra does not matter here.
        Intent alarmIntent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        // Delete the morning daily notification
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 111, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);

        // Delete the noon daily notification
        pendingIntent = PendingIntent.getService(getActivity(), 112, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);

        // Delete the evening daily notification
        pendingIntent = PendingIntent.getService(getActivity(), 113, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Sets a daily repeating alarm that starts AlarmService with the hour as an extra. alarmId is
     * the PendingIntent request code. The three intents differ only in extras, so distinct codes
     * keep the alarms separate, and cancelDailyAlarms relies on the same codes.
     */
    public final void scheduleDailyAlarm(int alarmId, int hour, int minute, int second) {
        Intent alarmIntent = new Intent(getActivity(), AlarmService.class);
        alarmIntent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), alarmId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The trigger time is today at the given time, or tomorrow when that is already past, so
        // the alarm does not fire at once. Milliseconds keep their current value: a call at
        // 14:25:37.412 with hour 18 gives 18:00:00.412 today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Repeats every 24 hours from the first trigger; RTC_WAKEUP wakes the device to fire it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public final void showLockScreenOnMessage() {
        ToastHelper.show(R.string.msg_lock_screen_on);
        BaseApplication.startLockScreen(getContext());
    }

    public final void startOngoingNotification() {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), NotificationService.class);
        // Request code 0 with this intent is the key that cancelOngoingNotification reuses to
        // cancel the alarm.
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first trigger is now, and after that the alarm repeats every half hour; the next
        // line also starts the service directly.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        AppUtils.startService(NotificationService.class);
    }

    public final void cancelOngoingNotification() {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(getActivity(), NotificationService.class);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        // Removes the notification with id 1122 from the status bar.
        NotificationManagerCompat.from(getContext()).cancel(1122);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement NavigationDrawerCallbacks; otherwise attaching
            // fails with this message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first; any other item falls through to the
        // default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Records the position for saved state, closes the drawer when asked, and reports the position
     * to the host. The close step is skipped when no drawer is set, and the report when no
     * callbacks are set.
     */
    public void selectItem(int position, boolean closeDrawer) {
        selectedPosition = position;
        if (drawerLayout != null && closeDrawer) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }

    @Override
    public void onLockScreenChanged(boolean isLockScreenEnabled, String fromClassName) {
        // If the state changes, the lock-screen listener consumes the flag; if not, the line after
        // setChecked clears it. Either way the flag ends false and no dialog or permission request
        // follows.
        suppressListeners = true;
        tgLockScreen.setChecked(isLockScreenEnabled);
        suppressListeners = false;
    }

    public void setLockScreenCallback(LockScreenCallback lockScreenCallback) {
        this.lockScreenCallback = lockScreenCallback;
    }
}
