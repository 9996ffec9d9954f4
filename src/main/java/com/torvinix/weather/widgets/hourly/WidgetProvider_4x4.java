/*
 * Renders the four-row weather widget: clock, date, location, current conditions, temperatures,
 * rain chance and humidity, plus hourly and daily lists for the address the navigator resolves for
 * each widget. updateWidget picks a layout from the stored height, fills it from the address's
 * weather entity or from placeholders, and starts a fetch when the data is missing or older than
 * half an hour. The buttons are wired to broadcasts that the base onReceive handles.
 * showRefreshState swaps the refresh icon for its animation after a manual refresh.
 */
package com.torvinix.weather.widgets.hourly;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.blankj.utilcode.util.NetworkUtils;
import com.torvinix.weather.activities.SettingActivity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.pro.R;
import com.torvinix.weather.widgets.base.BaseAppWidget;

import java.util.TimeZone;

import unnamed.AddressRepository;
import unnamed.DateFormatter;
import unnamed.IconMapper;
import unnamed.Logger;
import unnamed.WeatherUtils;
import unnamed.WidgetNavigator;
import unnamed.WidgetState;

public class WidgetProvider_4x4 extends BaseAppWidget {


    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x4.class;
    }

    /**
     * Fallback used when no address resolves: the device-local weekday and date, the time in the
     * 12h or 24h pattern chosen by timeFormat, and a tap that opens settings for this widget id.
     */
    public RemoteViews buildEmptyViews(Context mContext, int appWidgetId) {

        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.view_widget_empty);

        views.setTextViewText(R.id.tv_day_widget_empty, WeatherUtils.formatTime(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDatePattern(mContext)));

        if (timeFormat.equals("12h"))
            views.setTextViewText(R.id.tv_time_widget_empty, WeatherUtils.formatTime(System.currentTimeMillis(), "hh:mm a"));
        else
            views.setTextViewText(R.id.tv_time_widget_empty, WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm"));

        Intent settings_intent = new Intent(mContext, SettingActivity.class);
        // Using the widget id as the action keeps each widget's settings intent distinct, since
        // all of them use request code 0.
        settings_intent.setAction(String.valueOf(appWidgetId));
        settings_intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settings_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pending_settings_intent = PendingIntent.getActivity(mContext, 0, settings_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.ll_widget_empty, pending_settings_intent);

        return views;
    }

    /**
     * Checks the largest class first, because a larger height also passes the smaller checks.
     * Example: a stored four-row height of 480 fails 560, passes 468 and gives view_widget_4x4_s8;
     * with nothing stored, the value 1 fails all three and gives view_widget_4x4.
     */
    public int getLayoutId(Context context) {

        if (isExtraLargeHeight(context)
                ) {
            return R.layout.view_widget_4x4_note8;
        }

        if (isLargeHeight(context)
                ) {
            return R.layout.view_widget_4x4_s8;
        }

        if (isSmallHeight(context)) {
            return R.layout.view_widget_4x4_hl;
        }

        return R.layout.view_widget_4x4;
    }

    @Override
    public void showRefreshState(Context context, int appWidgetId) {

        // Sets only the visibility of the refresh icon and its animation, on the layout for the
        // current size, and pushes that to the widget.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (WidgetState.isRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        if (navigator == null) {
            navigator = new WidgetNavigator();
        }

        // When the navigator resolves no address, the empty view is used and none of the buttons
        // below are wired.
        Address address = navigator.getAddress(context, WidgetState.getSelectedAddress(context, appWidgetId), appWidgetId);

        RemoteViews views;

        if (address == null) {
            views = buildEmptyViews(context, appWidgetId);
        } else {
            String string_id = AddressRepository.getAddressId(address);
            boolean request_new_weather = false;

            // May be null; in that case placeholders are shown and a fetch is started.
            WeatherEntity weatherEntity = navigator.getWeather(context, address);
            views = new RemoteViews(context.getPackageName(), getLayoutId(context));

            // Shows device-local time and date first; when weather is present they are overwritten
            // below with the location's time and zone.
            views.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");

            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, WeatherUtils.formatTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, WeatherUtils.formatTime(System.currentTimeMillis(), "a"));
            }

            views.setTextViewText(R.id.tv_widget_date, formatDate(context, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            views.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);

            if (weatherEntity != null) {

                int offset_time = 0;

                try {
                    // The offset is a number of hours as text, converted to milliseconds: 5.5
                    // gives 5.5 × 3,600,000 = 19,800,000. Text that does not parse is logged, and
                    // the offset stays 0.
                    offset_time = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                } catch (Exception ex) {

                    Logger.error(ex);
                }

                views.setTextViewText(R.id.tv_widget_date, formatDate(context, weatherEntity.getTimezone()));
                views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatOffsetTime(offset_time, "HH:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, "");

                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatOffsetTime(offset_time, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatOffsetTime(offset_time, "a"));
                }

                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_summary, getIconResource(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, IconMapper.getBackground(weatherEntity.getCurrently().getIcon()));

                // The entity's values are shown unconverted under F, so conversion happens only
                // for C; each value is rounded, converted, then rounded again. Max and min come
                // from the first daily entry, so that list must not be empty.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
                    views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }

                views.setImageViewBitmap(R.id.iv_background_widget, null);

                // Builds text such as "(type) 25%". The probability is a fraction string
                // multiplied by 100 and truncated, so 0.25 gives 25; a null value counts as "0",
                // and text that does not parse also gives 0.
                StringBuilder chance_rain_string = new StringBuilder("");
                chance_rain_string.append("(");
                chance_rain_string.append(WeatherUtils.translatePrecipType(context, weatherEntity.getCurrently().getPrecipType()));
                chance_rain_string.append(")");

                try {
                    chance_rain_string.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException ex) {
                    chance_rain_string.append(" ").append(0);
                }

                chance_rain_string.append("%");

                views.setTextViewText(R.id.tv_widget_chance_of_rain, chance_rain_string.toString());
                // Humidity is a fraction, so 0.83 becomes 83%.
                views.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");

                // data older than 30 minutes is requested again
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L) {
                    // When offline, the stale data stays on screen and no request is made.
                    if (NetworkUtils.isConnected()) {
                        refreshWeather(context, address);
                    }
                }

                // The list adapters are bound only when weather exists, and the notify makes both
                // lists reload.
                setRemoteAdapters(context, views, appWidgetId);
                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            } else {

                // With no weather yet, a fetch starts unless this address id is already in the
                // loading set; the flag then forces the refresh animation further down.
                if (!WidgetState.loadingAddressIds.contains(string_id)
                        && NetworkUtils.isConnected()
                        ) {
                    refreshWeather(context, address);
                    request_new_weather = true;
                }

                // Placeholders replace the address and summary, and the temperature fields are
                // left blank.
                views.setTextViewText(R.id.tv_widget_address_name, "--");
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getSummaryIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget, IconMapper.getBackground(""));

                views.setTextViewText(R.id.tv_widget_temperature, "");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");

                WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            }

            PendingIntent action_next = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2.proWIDGET_NEXT");
            PendingIntent action_previous = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2.proWIDGET_PREVIOUS");
            PendingIntent action_refresh = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2.proWIDGET_REFRESH");
            PendingIntent pendingHourlyNext = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2.proWIDGET_HOURLY_NEXT");
            PendingIntent pendingDailyNext = createActionIntent(context, appWidgetId, "com.torvinix.weather.v2.proWIDGET_DAILY_NEXT");
            // Tapping the refresh animation sends the action "fake", which matches no branch in
            // onReceive, so taps during a refresh do nothing.
            PendingIntent pendingFake = createActionIntent(context, 11, "fake");

            views.setOnClickPendingIntent(R.id.iv_next_widget, action_next);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, action_previous);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, action_refresh);
            // List rows use these as templates, and onReceive then moves the tapped widget's
            // hourly or daily list forward.
            views.setPendingIntentTemplate(R.id.widget_hourly_list, pendingHourlyNext);
            views.setPendingIntentTemplate(R.id.widget_daily_list, pendingDailyNext);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, pendingFake);

            // addressCount comes from the latest onUpdate; with 0 or 1 saved addresses both arrows
            // are hidden.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            if (WidgetState.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Applied last, so a fetch started just above shows the animation even though
            // WidgetState has not marked the widget as refreshing.
            if (request_new_weather) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // The action holds the widget id to keep the pending intents of different widgets
            // apart, and the extra names the location being shown.
            Intent settings_intent = new Intent(context, SettingActivity.class);
            settings_intent.setAction(String.valueOf(appWidgetId));
            settings_intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            settings_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pending_settings_intent = PendingIntent.getActivity(context, 0, settings_intent, PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.ll_widget, pending_settings_intent);
        }

        // Pushes either the empty view or the filled layout to this widget.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Selects the four-row height key and the four-row thresholds in the size checks.
     */
    @Override
    public int getRowCount() {
        return 4;
    }


}
