/*
 * Posts one forecast notification per alarm start. The intent's HOUR_OF_DAY chooses today or
 * tomorrow. NotificationService supplies the place, the cache freshness check, the unit formatting
 * and the builder. When the cache is stale this run posts nothing and relies on the restart from
 * WidgetService.
 */
package com.torvinix.weather.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.DataDay;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.pro.R;

import java.util.List;

import unnamed.WeatherUtils;

/** Daily alarm (HOUR_OF_DAY 6, 12, 18): today's cached forecast before 18 o'clock, else tomorrow's. */
public class AlarmService extends Service {
    public static final int NOTIFICATION_ID = 1123;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra counts as morning, since the default 6 is below 18.
        boolean evening = intent != null && intent.getIntExtra("HOUR_OF_DAY", 6) >= 18;
        Address place = NotificationService.selectedAddress(this);
        // A true result from fetchFirst means a fetch was started. The restarted intent carries
        // FETCHED and then reaches forecastDay.
        DataDay day = NotificationService.fetchFirst(this, place, intent) ? null
                : forecastDay(NotificationService.cachedWeather(this, place), evening ? 1 : 0);
        if (day != null) {
            String title = getString(evening ? R.string.msg_forecast_tomorrow : R.string.msg_forecast_today,
                    place.getFormatted_address(), NotificationService.temperature(day.getTemperatureMin()),
                    NotificationService.temperature(day.getTemperatureMax()));
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, NotificationService.newNotification(this,
                    title, WeatherUtils.translateSummary(day.getSummary(), this)).setAutoCancel(true).build());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Finds the first day whose 24 hours have not yet ended, then steps daysAhead further. For
     * example, with days at t, t+86400 and t+172800 and now at t+30h, day 0 has ended, so i is 1
     * and evening returns the third day.
     */
    private static DataDay forecastDay(WeatherEntity weather, int daysAhead) {
        if (weather == null || weather.getDaily() == null || weather.getDaily().getData() == null) {
            return null;
        }
        List<DataDay> days = weather.getDaily().getData();
        long now = System.currentTimeMillis() / 1000;
        // Stopping at i + daysAhead below the size keeps the returned index in range. With no such
        // day the result is null and nothing is posted.
        for (int i = 0; i + daysAhead < days.size(); i++) {
            if (days.get(i).getTime() + 24 * 3600 > now) {
                return days.get(i + daysAhead);
            }
        }
        return null;
    }
}
