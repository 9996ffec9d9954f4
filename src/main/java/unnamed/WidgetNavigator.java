/*
 * Resolves which place a home-screen widget shows and steps it through the saved places. The place
 * list is the current location, when there is one, followed by the saved addresses. getAddress and
 * WidgetState.getAddressId resolve a widget's stored selection against that list. move rewrites
 * the selection, drops pending page turns for both lists and redraws the widget by running its
 * provider's onUpdate for that one id.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;
import com.torvinix.weather.widgets.base.BaseAppWidget;

import java.util.ArrayList;
import java.util.List;

public class WidgetNavigator {

    public static List<Address> getPlaces(Context context) {
        List<Address> places = new ArrayList<>();
        Address current = AddressRepository.getCurrentAddress(context);
        // The current location goes first, so index 0 is the current location whenever it is
        // known.
        if (current != null) places.add(current);
        places.addAll(AddressRepository.getAddresses(context));
        return places;
    }

    /** The selected place, else the first one; null when there is none. */
    public Address getAddress(Context context, String selected, int appWidgetId) {
        List<Address> places = getPlaces(context);
        // An unknown or empty selection gives -1, which max turns into 0, the first place.
        return places.isEmpty() ? null : places.get(Math.max(0, indexOf(places, selected)));
    }

    public WeatherEntity getWeather(Context context, Address address) {
        return AddressRepository.getInstance().getWeather(context, AddressRepository.getCacheKey(address));
    }

    public void showNext(Context context, int appWidgetId, Class<?> provider) {
        move(context, appWidgetId, provider, 1);
    }

    public void showPrevious(Context context, int appWidgetId, Class<?> provider) {
        move(context, appWidgetId, provider, -1);
    }

    private void move(Context context, int appWidgetId, Class<?> provider, int step) {
        // Only saved addresses are stepped through; the current location is left out of the cycle.
        List<Address> places = AddressRepository.getAddresses(context);
        if (places.isEmpty()) return;

        // from the current location (not among the saved places) next shows the first, previous the last
        int index = indexOf(places, WidgetState.getAddressId(context, appWidgetId));
        // With 3 places, index 2 and step +1 give (2+1+3) % 3 = 0; index 0 and step -1 give 2;
        // index -1 and step +1 give 0, the first place.
        index = index < 0 && step < 0 ? places.size() - 1 : (index + step + places.size()) % places.size();
        WidgetState.setSelectedAddress(context, appWidgetId, AddressRepository.getAddressId(places.get(index)));

        // a new place starts on the first page of both lists
        WidgetState.hourlyNextIds.remove(String.valueOf(appWidgetId));
        WidgetState.dailyNextIds.remove(String.valueOf(appWidgetId));
        redraw(context, appWidgetId, provider);
    }

    public static void redraw(Context context, int appWidgetId, Class<?> provider) {
        try {
            // The provider needs a no-argument constructor and must be a BaseAppWidget; reflective
            // failures are logged and the widget is not redrawn.
            BaseAppWidget widget = (BaseAppWidget) provider.getDeclaredConstructor().newInstance();
            widget.onUpdate(context, AppWidgetManager.getInstance(context), new int[]{appWidgetId});
        } catch (ReflectiveOperationException ex) {
            Logger.error(ex);
        }
    }

    public static int indexOf(List<Address> places, String addressId) {
        for (int i = 0; i < places.size(); i++) {
            // Matches ignoring case; addressId must be non-null, since the call is made on it.
            if (addressId.equalsIgnoreCase(AddressRepository.getAddressId(places.get(i)))) return i;
        }
        return -1;
    }
}
