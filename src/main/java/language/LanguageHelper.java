/*
 * Stores a language code in the default shared preferences and builds locale configurations from
 * it. wrapContext saves the code and returns a new context. apply rewrites the current resources
 * in place. getLanguage falls back to the device locale's language when no code is saved.
 */
package language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/** Keeps the chosen UI language ("en" or "hi") in the default preferences and applies it. */
public final class LanguageHelper {
    public static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /** Saves the language and returns the context with its resources in that language. */
    public static Context wrapContext(Context context, String language) {
        // commit writes synchronously, so a getLanguage call right after already returns the new
        // code.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SELECTED_LANGUAGE, language).commit();
        // The configuration is copied, so the passed context's own resources keep their locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }

    /** Puts the saved language on this context's resources. */
    public static void apply(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(getLanguage(context)));
        // This changes the Resources object itself, so everything using it sees the new locale
        // from now on.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
