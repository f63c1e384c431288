/*
 * Saves and reads strings in the private "stv_pay" preferences. Each getInstance makes a new
 * wrapper, but all of them open the same named file, so a value saved through one is read back
 * through any other.
 */
package com.lordalia.paylib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The payment SDK's settings, kept in shared preferences.
 */
public class PreferenceUitl {
    private static final String PREFS = "stv_pay";
    private final SharedPreferences prefs;

    private PreferenceUitl(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static PreferenceUitl getInstance(Context context) {
        return new PreferenceUitl(context);
    }

    public void saveString(String key, String value) {
        // apply updates the in-memory values at once, so getString sees them, and writes them to
        // disk in the background.
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
}
