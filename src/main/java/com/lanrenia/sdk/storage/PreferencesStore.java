/*
 * Typed get and put calls over one SharedPreferences file, private to the app and named by the
 * caller; reads return the default when the key is absent.
 */
package com.lanrenia.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class PreferencesStore {

    private final SharedPreferences preferences;

    public PreferencesStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int get(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String get(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void put(String key, int value) {
        // Each put opens its own editor and uses apply, so the value is visible to later gets at
        // once but is written to disk in the background.
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
