/*
 * Wraps the app's default SharedPreferences with typed getters and setters keyed by name. Writes
 * use apply, which updates the in-memory values at once and saves to disk in the background. A
 * string missing from the store comes back as emptyDefault.
 */
package com.lorraria.slowmotionvideo.effect;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    private SharedPreferences prefs;
    private
    String emptyDefault = "";

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getIntPref(String key, int defaultValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return prefs.getInt(key, defaultValue);
    }


    public String getStringPref(String key) {
        return prefs.getString(key, emptyDefault);
    }

    public void putStringPref(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBooleanPref(String key, boolean value) {
        return prefs.getBoolean(key, value);
    }

    public void putIntPref(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putBooleanPref(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }



}
