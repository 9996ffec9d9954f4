/*
 * Typed getters and setters over Preferences for a few flags, plus a Gson reader for JSON kept
 * under any key.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.torvinix.weather.models.Event;

import org.simple.eventbus.EventBus;

import java.lang.reflect.Type;

public class AppSettings {

    public static boolean isDrawerLearned() {
        return Preferences.getInstance().getBoolean("KEY_DRAWER_LEARNED");
    }

    public static void setDrawerLearned(boolean learned) {
        Preferences.getInstance().putBoolean("KEY_DRAWER_LEARNED", learned);
    }

    public static boolean isWeatherNewsOn() {
        return Preferences.getInstance().getBoolean("KEY_WEATHER_NEWS");
    }

    public static void setWeatherNewsOn(boolean on) {
        // Only a real change is stored and posted, so subscribers on the default EventBus never
        // see a repeat for the same value.
        if (on == isWeatherNewsOn()) {
            return;
        }
        Preferences.getInstance().putBoolean("KEY_WEATHER_NEWS", on);
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    public static Object getObject(String key, Type type, Context context) {
        try {
            // A missing key gives null, which Gson turns into null; malformed JSON throws a
            // RuntimeException that is logged and also ends as null.
            return new Gson().fromJson(Preferences.getInstance().getString(key, null), type);
        } catch (RuntimeException e) {
            Logger.error(e);
            return null;
        }
    }
}
