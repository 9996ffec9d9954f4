/*
 * Holds per-widget state that widget providers and list factories share. It keeps in-memory sets
 * of widget or place ids and a map of pending refreshes, plus each widget's chosen place, stored
 * in Preferences under a key built from the widget id. The synchronized sets and the concurrent
 * map allow access from more than one thread.
 */
package unnamed;

import android.content.Context;

import com.torvinix.weather.models.location.Address;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The sets live as long as the process; each widget's chosen place is kept in Preferences. */
public class WidgetState {

    /** Places a refresh was requested for; kept after a failure so redraws do not ask again. */
    public static final Set<String> loadingAddressIds = Collections.synchronizedSet(new HashSet<>());
    /**
     * Widget ids whose hourly or daily list should turn a page at its next data change;
     * WidgetListFactory removes the id when it does.
     */
    public static final Set<String> hourlyNextIds = Collections.synchronizedSet(new HashSet<>());
    public static final Set<String> dailyNextIds = Collections.synchronizedSet(new HashSet<>());

    // widget id -> address id of the refresh it waits for
    private static final Map<Integer, String> refreshing = new ConcurrentHashMap<>();

    public static boolean isRefreshing(int appWidgetId) {
        return refreshing.containsKey(appWidgetId);
    }

    public static void markRefreshing(int appWidgetId, String addressId) {
        refreshing.put(appWidgetId, addressId);
    }

    public static void clearRefreshing(String addressId) {
        // Frees every widget that waits for this address in one pass.
        refreshing.values().removeIf(addressId::equals);
    }

    public static String getSelectedAddress(Context context, int appWidgetId) {
        // An empty result matches no place, so resolution falls back to the first place.
        return Preferences.getInstance().getString("WIDGET_ADDRESS_" + appWidgetId, "");
    }

    public static void setSelectedAddress(Context context, int appWidgetId, String addressId) {
        Preferences.getInstance().putString("WIDGET_ADDRESS_" + appWidgetId, addressId);
    }

    /** The id of the place the widget shows now; "" when none. */
    public static String getAddressId(Context context, int appWidgetId) {
        // Resolves the same way the list factories do, so a missing or stale selection maps to the
        // first place.
        Address address = new WidgetNavigator().getAddress(context, getSelectedAddress(context, appWidgetId), appWidgetId);
        return address == null ? "" : AddressRepository.getAddressId(address);
    }

    public static void setLargeHeight(Context context, boolean large) {
        Preferences.getInstance().putBoolean("WIDGET_LARGE_HEIGHT", large);
    }
}
