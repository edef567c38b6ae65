/*
 * Wraps the private "app_prefs" SharedPreferences. putBoolean saves with apply(), which updates
 * the in-memory value at once and writes to disk in the background, so a getBoolean right after it
 * already sees the new value.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences (flags such as "isAdsDisabled").
 */
public final class Preferences {
    private final SharedPreferences prefs;

    public Preferences(Context context) {
        this.prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
