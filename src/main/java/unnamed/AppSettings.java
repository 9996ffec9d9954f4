package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.torvinix.weather.models.Event;

import org.simple.eventbus.EventBus;

import java.lang.reflect.Type;

/**
 * Drawer settings kept in Preferences.
 */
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

    /**
     * Posts WEATHER_NEWS_STATUS_CHANGED only when the stored status really changes.
     */
    public static void setWeatherNewsOn(boolean on) {
        if (on == isWeatherNewsOn()) {
            return;
        }
        Preferences.getInstance().putBoolean("KEY_WEATHER_NEWS", on);
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    /**
     * The JSON stored under key read as type; null when nothing or nothing readable is stored.
     */
    public static Object getObject(String key, Type type, Context context) {
        try {
            return new Gson().fromJson(Preferences.getInstance().getString(key, null), type);
        } catch (RuntimeException e) {
            Logger.error(e);
            return null;
        }
    }
}
