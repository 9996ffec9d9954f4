/*
 * Keeps the saved places under KEY_ADDRESSES and one weather JSON per place under a coordinate
 * key, all in Preferences through Gson. It also builds the device's current place from the last
 * known location. NotificationService and WidgetService compare getAddressId with stored ids.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.v2.pro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Saved places and the weather cache, both kept in Preferences as JSON. */
public class AddressRepository {

    private static final Gson GSON = new Gson();
    private static final AddressRepository INSTANCE = new AddressRepository();

    public static AddressRepository getInstance() {
        return INSTANCE;
    }

    public WeatherEntity getWeather(Context context, String key) {
        // A missing key reads as null and goes straight to WeatherUtils.parseWeatherEntity, the
        // same parser used for network replies.
        return WeatherUtils.parseWeatherEntity(Preferences.getInstance().getString(key, null));
    }

    public void saveWeather(Context context, String key, WeatherEntity weatherEntity) {
        Preferences.getInstance().putString(key, GSON.toJson(weatherEntity));
    }

    /** By coordinates (about 10 m), so a renamed place keeps its cache and a moved device does not. */
    public static String getCacheKey(Address address) {
        // Locale.US forces a dot as the decimal mark, so the key does not change with the device
        // language. For example, 10.12344 and 20.5 give KEY_WEATHER_10.1234,20.5000.
        return String.format(Locale.US, "KEY_WEATHER_%.4f,%.4f",
                address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
    }

    public static List<Address> getAddresses(Context context) {
        try {
            List<Address> list = GSON.fromJson(Preferences.getInstance().getString("KEY_ADDRESSES", "[]"),
                    new TypeToken<ArrayList<Address>>() {}.getType());
            // Gson gives null for JSON null. That case and a parse error both yield a fresh empty
            // list, so callers can always append to it.
            if (list != null) return list;
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return new ArrayList<>();
    }

    /** A name saved already (ignoring case) is not added twice. */
    public static void addAddress(Context context, Address address) {
        List<Address> list = getAddresses(context);
        for (Address saved : list) {
            // Only names are compared, ignoring case; coordinates play no part.
            if (saved.getFormatted_address().equalsIgnoreCase(address.getFormatted_address())) return;
        }
        list.add(address);
        Preferences.getInstance().putString("KEY_ADDRESSES", GSON.toJson(list));
    }

    public static String getAddressId(Address address) {
        // The current location always gets the fixed id CURRENT_ADDRESS, which is also
        // selectedAddress's default. Saved places are matched by exact name.
        return address.isCurrentAddress ? "CURRENT_ADDRESS" : address.getFormatted_address();
    }

    /** The newest last known fix; null without one or without permission. */
    public static Address getCurrentAddress(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked, and the fix with the latest time wins, whichever
            // provider gave it.
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
            }
            if (best == null) return null;

            // Built fresh on each call and never saved here. Its name comes from the
            // txt_current_location string.
            Address address = new Address(context.getString(R.string.txt_current_location), best.getLatitude(), best.getLongitude());
            address.isCurrentAddress = true;
            return address;
        } catch (SecurityException ex) {
            Logger.error(ex);
            return null;
        }
    }
}
