/*
 * Reads and writes the default shared preferences of the context held by ActivityTracker, so
 * ActivityTracker.init must have run before any call.
 */
package com.common.common.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.common.ActivityTracker;

/**
 * The app's default preferences.
 */
public class PrefsHelper {
    private static final PrefsHelper instance = new PrefsHelper();

    public static PrefsHelper getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // Looked up on every call rather than cached; writes use apply, so they return before
        // reaching disk.
        return PreferenceManager.getDefaultSharedPreferences(ActivityTracker.getContext());
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
