/*
 * Runs one forecast fetch per start. onStartCommand resolves the place and marks it, a worker
 * thread makes the network call, and finish, posted back to the main thread, caches the result and
 * redraws the widgets. loadingAddressIds is touched only on the main thread.
 */
package com.torvinix.weather.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;

import java.util.List;

import unnamed.AddressRepository;
import unnamed.HttpClient;
import unnamed.Logger;
import unnamed.WeatherUtils;
import unnamed.WidgetNavigator;
import unnamed.WidgetState;

/**
 * Fetches one place's forecast for the widgets (extra "ADDRESS_ID"), caches it and redraws the
 * widgets. A place in WidgetState.loadingAddressIds is not fetched again: it is loading, or its
 * last fetch failed and only the refresh button (which clears the mark) asks again, so redraws
 * cannot loop on a failing server. The service in extra "THEN" (a notification) is started after.
 */
public class WidgetService extends Service {

    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String addressId = intent == null ? null : intent.getStringExtra("ADDRESS_ID");
        List<Address> places = WidgetNavigator.getPlaces(this);
        int index = addressId == null ? -1 : WidgetNavigator.indexOf(places, addressId);
        final Address address = index < 0 ? null : places.get(index);

        // add returns false when the id is already marked. A repeated request is then dropped, but
        // stop still starts THEN.
        if (address == null || !WidgetState.loadingAddressIds.add(addressId)) {
            // An id that is not among the widget places has nothing to fetch, so its refresh mark
            // is cleared here instead of in finish.
            if (addressId != null && address == null) WidgetState.clearRefreshing(addressId);
            stop(intent, startId);
            return START_NOT_STICKY;
        }

        new Thread(() -> {
            WeatherEntity weather = null;
            try {
                // HttpClient sends the path to the server in Preferences
                weather = WeatherUtils.parseWeatherEntity(new HttpClient().get("http://localhost/forecast/app/"
                        + address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng()));
            } catch (Exception ex) {
                Logger.error(ex);
            }
            final WeatherEntity result = weather;
            // Posting to the main looper keeps the cache write, the mark removal and the redraw on
            // the thread that added the mark.
            new Handler(Looper.getMainLooper()).post(() -> finish(addressId, address, result, intent, startId));
        }).start();

        return START_NOT_STICKY;
    }

    private void finish(String addressId, Address address, WeatherEntity weather, Intent intent, int startId) {
        if (weather != null) {
            // This timestamp is what fetchFirst later checks against its 30-minute limit.
            weather.setUpdatedTime(System.currentTimeMillis());
            weather.setAddressFormatted(address.getFormatted_address());
            AddressRepository.getInstance().saveWeather(this, AddressRepository.getCacheKey(address), weather);
            WidgetState.loadingAddressIds.remove(addressId);
        }
        WidgetState.clearRefreshing(addressId);
        WeatherUtils.updateWidgets(this);
        stop(intent, startId);
    }

    private void stop(Intent intent, int startId) {
        // THEN starts before stopSelf on every path, so a waiting notification service always runs
        // once, now with FETCHED set.
        if (intent != null && intent.hasExtra("THEN")) startService(intent.getParcelableExtra("THEN"));
        // stopSelf with this startId stops the service only if no later start has arrived, so
        // overlapping requests are not cut short.
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
