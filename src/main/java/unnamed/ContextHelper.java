/*
 * Applies the stored language tag: wrap returns a context with that locale, and setLocale stores a
 * tag derived from a country code.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.icu.util.ULocale;

import java.util.Locale;

public class ContextHelper {

    public static Context wrap(Context context) {
        String tag = Preferences.getInstance().getString("KEY_LANGUAGE", "");
        if (tag.isEmpty()) {
            return context;
        }
        Locale locale = Locale.forLanguageTag(tag);
        Locale.setDefault(locale); // dates and weekdays are formatted in the default locale
        // Copied, so all other settings stay and only the locale differs.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /** Stores the country's main language ("US" -> en-US, "fr" -> fr-FR), redraws the widgets and recreates the activity. */
    public static void setLocale(Activity activity, String countryCode) {
        String country = countryCode.trim().toUpperCase(Locale.US);
        String language = ULocale.addLikelySubtags(new ULocale("und_" + country)).getLanguage();
        // If the likely-subtags lookup finds no language for the country, English is used.
        if (language.isEmpty() || "und".equals(language)) {
            language = "en";
        }
        Preferences.getInstance().putString("KEY_LANGUAGE", new Locale(language, country).toLanguageTag());
        // With a null activity only the tag is stored; it takes effect when a context is next
        // wrapped.
        if (activity != null) {
            WeatherUtils.updateWidgets(activity);
            activity.recreate();
        }
    }
}
