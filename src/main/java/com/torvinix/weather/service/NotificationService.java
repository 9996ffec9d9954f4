/*
 * Posts an ongoing notification with the selected place's current temperature and summary. It also
 * holds the static helpers shared with AlarmService and ServiceLockScreen. Each start runs
 * selectedAddress, then fetchFirst, then cachedWeather. When fetchFirst returns true, this run
 * posts nothing and WidgetService starts the service again after its fetch.
 */
package com.torvinix.weather.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.torvinix.weather.MainActivity;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.Currently;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.pro.R;

import java.util.List;

import unnamed.AddressRepository;
import unnamed.Preferences;
import unnamed.WeatherUtils;

public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Address place = selectedAddress(this);
        // fetchFirst runs before the cache read because a true result means the restart will post,
        // so this run skips posting.
        WeatherEntity weather = fetchFirst(this, place, intent) ? null : cachedWeather(this, place);
        if (weather != null && weather.getCurrently() != null) {
            Currently now = weather.getCurrently();
            // Id 1122 differs from AlarmService's 1123, so the current-weather notification and
            // the daily forecast do not replace each other.
            NotificationManagerCompat.from(this).notify(1122, newNotification(this,
                    place.getFormatted_address() + "  " + temperature(now.getTemperature()),
                    WeatherUtils.translateSummary(now.getSummary(), this)).setOngoing(true).build());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The place home shows, else the current location, else the first saved place. */
    public static Address selectedAddress(Context context) {
        String id = Preferences.getInstance().getString("KEY_SELECTED_ADDRESS", "CURRENT_ADDRESS");
        List<Address> saved = AddressRepository.getAddresses(context);
        for (Address address : saved) {
            if (AddressRepository.getAddressId(address).equals(id)) {
                return address;
            }
        }
        Address current = AddressRepository.getCurrentAddress(context);
        // For example, with no saved match, no location fix and two saved places, the result is
        // the first saved place. With no fix and no saved places it is null, which cachedWeather
        // turns into no forecast.
        return current != null || saved.isEmpty() ? current : saved.get(0);
    }

    static WeatherEntity cachedWeather(Context context, Address address) {
        return address == null ? null
                : AddressRepository.getInstance().getWeather(context, AddressRepository.getCacheKey(address));
    }

    /**
     * True when the place's saved forecast is over 30 minutes old: WidgetService then fetches it
     * and starts intent again, marked to post from the cache as it is after that fetch.
     */
    static boolean fetchFirst(Context context, Address place, Intent intent) {
        WeatherEntity saved = cachedWeather(context, place);
        // With no cache there is no fetch, and the caller posts nothing. FETCHED marks the second
        // pass, so a failed fetch cannot start another. For example, a save 20 minutes old is
        // 1,200,000 ms, under 1,800,000, so the result is false; at 45 minutes it is 2,700,000 ms
        // and a fetch starts.
        if (saved == null || intent.hasExtra("FETCHED") || System.currentTimeMillis() - saved.getUpdatedTime() < 1800000L) {
            return false;
        }
        // The copy of intent keeps the caller's extras, such as HOUR_OF_DAY, so the restarted
        // service acts as the first call would have.
        WidgetService.start(context, new Intent(context, WidgetService.class).putExtra("ADDRESS_ID",
                AddressRepository.getAddressId(place)).putExtra("THEN", new Intent(intent).putExtra("FETCHED", true)));
        return true;
    }

    static String temperature(double fahrenheit) {
        return WeatherUtils.degrees(fahrenheit, WeatherUtils.isFahrenheit());
    }

    static NotificationCompat.Builder newNotification(Context context, String title, String text) {
        // From Android 8 on, a notification needs an existing channel, so "weather" is created
        // before every build. Creating it again with the same id keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "weather", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent that opens MainActivity. Newer Android versions demand the explicit
        // immutability flag.
        return new NotificationCompat.Builder(context, "weather")
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
