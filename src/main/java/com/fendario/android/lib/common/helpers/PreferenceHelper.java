package com.fendario.android.lib.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed values (Boolean, Integer, Long, String) kept in the app's default shared preferences.
 */
public class PreferenceHelper {

    /**
     * Returns the value stored under key with the type it was stored with, or null when absent.
     */
    public static Object get(Context context, String key) {
        // getAll keeps each stored type, so a value put as Long comes back as Long rather than as
        // a String.
        return prefs(context).getAll().get(key);
    }

    /**
     * Stores value under key with its own type; null removes the key. Other types are stored as
     * their string form.
     */
    public static void set(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Floats and Doubles land here too, so get returns them as Strings.
            editor.putString(key, value.toString());
        }
        // apply makes the change visible to later get calls at once and writes it to disk in the
        // background.
        editor.apply();
    }

    /**
     * All callers share the app's default preference file, so keys must not clash.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
