/*
 * Forwards address reads and weather writes to AddressRepository: the list through its static
 * getter, the save through its instance with the arguments put in context, key, entity order.
 */
package unnamed;

import android.content.Context;

import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;

import java.util.List;

/** The same store as AddressRepository. */
public class AppStorage {

    public static List<Address> getAddressList(Context context) {
        return AddressRepository.getAddresses(context);
    }

    public static void saveWeather(WeatherEntity weatherEntity, String key, Context context) {
        AddressRepository.getInstance().saveWeather(context, key, weatherEntity);
    }
}
