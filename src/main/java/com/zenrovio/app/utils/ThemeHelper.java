/*
 * Keeps one dark-mode boolean in the private "fixer_prefs" preferences, defaulting to false
 * (light), and turns it into the AppCompat night mode and the system bar colors. setDarkMode
 * stores the choice and applies it at once, and applyTheme reapplies the stored choice.
 * applySystemBars reads the same flag to color the bars.
 */
package com.zenrovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeHelper {

    private static final String PREFS_NAME   = "fixer_prefs";
    private static final String DARK_MODE_KEY = "dark_mode";

    public static void applyTheme(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean isDark = prefs.getBoolean(DARK_MODE_KEY, false);
        if (isDark) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public static boolean isDarkMode(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                      .getBoolean(DARK_MODE_KEY, false);
    }

    public static void setDarkMode(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a following isDarkMode call already sees the new value.
        prefs.edit().putBoolean(DARK_MODE_KEY, enabled).apply();

        if (enabled) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /** Applies status and navigation bar colors for the current theme */
    public static void applySystemBars(android.app.Activity activity) {
        if (activity == null) return;
        android.view.Window window = activity.getWindow();
        boolean isDark = isDarkMode(activity);

        // Without this flag the window does not draw the bar backgrounds, and the colors set below
        // would not show.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(isDark ? android.graphics.Color.parseColor("#121212") : android.graphics.Color.WHITE);
        window.setNavigationBarColor(isDark ? android.graphics.Color.parseColor("#121212") : android.graphics.Color.WHITE);

        android.view.View decorView = window.getDecorView();
        // Only the light-bar bit is toggled, so other visibility flags already on the decor view
        // are kept.
        int flags = decorView.getSystemUiVisibility();

        // Dark status bar icons for light theme; light icons for dark theme
        if (!isDark) {
            flags |= android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);

        // Same for the navigation bar icons
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            android.view.View navDecor = window.getDecorView();
            // This is the same decor view, so rereading its flags keeps the status-bar bit set
            // just above.
            int navFlags = navDecor.getSystemUiVisibility();
            if (!isDark) {
                navFlags |= android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                navFlags &= ~android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            navDecor.setSystemUiVisibility(navFlags);
        }
    }
}
