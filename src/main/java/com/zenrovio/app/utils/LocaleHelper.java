/*
 * Saves the chosen language code in private shared preferences and applies it to the default
 * Locale and to the application context's Resources. setLocale writes the preference before
 * touching the configuration.
 */
package com.zenrovio.app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the chosen app language ("en" or "ur") in "fixer_prefs" under "app_language" and applies
 * it to the app's configuration.
 */
public class LocaleHelper {

    private static final String PREFS_NAME = "fixer_prefs";
    private static final String LANGUAGE_KEY = "app_language";

    public static String getLanguage(Context context) {
        // A null context gets "en", the same fallback used when nothing has been saved.
        if (context == null) return "en";
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(LANGUAGE_KEY, "en");
    }

    public static void setLocale(Context context, String language) {
        if (context == null) return;
        // apply() writes to disk later, but SharedPreferences updates its in-memory copy at once,
        // so getLanguage right after this returns the new code.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(LANGUAGE_KEY, language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources res = context.getApplicationContext().getResources();
        // Copies the current configuration so only the locale changes.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
