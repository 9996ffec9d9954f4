/*
 * Keeps one lazily created instance over the private file "weather_prefs", looked up from the
 * application context on every call, so the instance itself holds nothing. Writes use apply:
 * readers see them at once and the disk write happens in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * The app's settings and small stored values, kept in one SharedPreferences file.
 */
public class Preferences {

    private static Preferences instance;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("weather_prefs", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // An absent key reads as false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
